/*
 * Queries the feeds table of the content database, where one row per product and guid holds an
 * entry. getPosition and getGuid both count rows in ORDER, so each reverses the other while the
 * rows stay the same between calls. save upserts by product and guid and never touches read, which
 * only markRead sets.
 */
package de.belrinor.weblaw.zeitschriften.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The entries of feed products, newest first; a position counts entries in that order.
 */
public final class FeedDao {
    /**
     * guid is exposed as _id, as list adapters need.
     */
    public static final String[] LIST_PROJECTION = {"guid AS _id", "title", "date", "read"};
    /**
     * The guid tiebreak fixes the order of entries with the same date, so positions stay the same
     * between queries.
     */
    private static final String ORDER = "date DESC, guid";

    public static final class FeedRow {
        public String guid;
        public String title;
        public long date;
        public String link;
        public String html;
    }

    private static SQLiteDatabase db() {
        return ContentDatabase.getInstance().getDatabase();
    }

    public static Cursor query(String productId, String[] projection) {
        return db().query("feeds", projection, "product_id = ?", new String[]{productId}, null, null, ORDER);
    }

    public static Cursor query(String productId, String[] projection, String guid) {
        return db().query("feeds", projection, "product_id = ? AND guid = ?", new String[]{productId, guid}, null, null, null);
    }

    /** The position of the entry, -1 when the product has no such entry. */
    public static int getPosition(String productId, String guid) {
        Cursor cursor = query(productId, new String[]{"guid"});
        int position = -1;
        // Scans in list order and stops at the first match, whose cursor index is the position;
        // with guids c, b, a from newest to oldest, "b" gives 1.
        while (position == -1 && cursor.moveToNext()) {
            if (cursor.getString(0).equals(guid)) position = cursor.getPosition();
        }
        cursor.close();
        return position;
    }

    public static String getGuid(String productId, int position) {
        Cursor cursor = query(productId, new String[]{"guid"});
        // moveToPosition fails for a negative or too large position, which gives null.
        String guid = cursor.moveToPosition(position) ? cursor.getString(0) : null;
        cursor.close();
        return guid;
    }

    public static FeedRow getRow(String productId, String guid) {
        Cursor cursor = query(productId, new String[]{"guid", "title", "date", "link", "html"}, guid);
        FeedRow row = null;
        if (cursor.moveToFirst()) {
            row = new FeedRow();
            row.guid = cursor.getString(0);
            row.title = cursor.getString(1);
            row.date = cursor.getLong(2);
            row.link = cursor.getString(3);
            row.html = cursor.getString(4);
        }
        cursor.close();
        return row;
    }

    public static void markRead(String productId, String guid) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        db().update("feeds", values, "product_id = ? AND guid = ?", new String[]{productId, guid});
    }

    /** The entry with this guid of the product, read from the table of the given content type. */
    public static Cursor queryFeeds(String guid, String contentType, String productId) {
        // contentType is used as the table name, so it must name a table that has guid and
        // product_id columns.
        return db().query(contentType, new String[]{"guid"}, "guid = ? AND product_id = ?", new String[]{guid, productId},
                null, null, null);
    }

    /** Stores an entry; an entry that is already stored keeps its read flag. */
    public static void save(String productId, FeedRow row) {
        ContentValues values = new ContentValues();
        values.put("title", row.title);
        values.put("date", row.date);
        values.put("link", row.link);
        values.put("html", row.html);
        // Update comes first; a count of 0 means no row yet, and only then are the key columns
        // added for the insert. Since read is never in values, an existing row keeps its flag and
        // a new one gets the default 0.
        if (db().update("feeds", values, "product_id = ? AND guid = ?", new String[]{productId, row.guid}) == 0) {
            values.put("product_id", productId);
            values.put("guid", row.guid);
            db().insert("feeds", null, values);
        }
    }
}
