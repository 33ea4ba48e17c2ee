/*
 * Reads and adds rows of the history table in the user database from DatabaseProvider. queryLast
 * gives at most one row, the first in the order passed in, and queryHistory lists every row in
 * DEFAULT_ORDER. addToHistory inserts a page only if no row has the same product and page name.
 */
package de.belrinor.weblaw.zeitschriften.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The reading history in user.sqlite, newest first.
 */
public final class FeedStore {
    /**
     * id breaks ties, so rows added in the same millisecond still come newest first.
     */
    public static final String DEFAULT_ORDER = "date DESC, id DESC";
    public static final String[] HISTORY_PROJECTION = {"id AS _id", "product_id", "pagename", "pagetitle", "date"};

    public static Cursor queryLast(Context context, String orderBy) {
        // The limit "1" keeps only the first row of the given order.
        return DatabaseProvider.getInstance(context).getReadableDatabase()
                .query("history", HISTORY_PROJECTION, null, null, null, null, orderBy, "1");
    }

    public static Cursor queryHistory(Context context, String[] projection) {
        return DatabaseProvider.getInstance(context).getReadableDatabase()
                .query("history", projection, null, null, null, null, DEFAULT_ORDER);
    }

    /** Adds a page to the history; a page already in it keeps its place. */
    public static void addToHistory(Context context, String productId, String pageName, String title) {
        SQLiteDatabase db = DatabaseProvider.getInstance(context).getWritableDatabase();
        // A null product id becomes "", and IFNULL does the same to the stored column, so pages
        // without product are still found as duplicates.
        String[] page = {productId == null ? "" : productId, pageName};
        // A page seen before is not inserted again, so it keeps the date, and thus the place, of
        // its first visit.
        if (DatabaseUtils.queryNumEntries(db, "history", "IFNULL(product_id, '') = ? AND pagename = ?", page) > 0) return;
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("pagename", pageName);
        values.put("pagetitle", title);
        values.put("date", System.currentTimeMillis());
        db.insert("history", null, values);
    }
}
