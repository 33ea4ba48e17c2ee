/*
 * Reads and writes bookmark rows in the notes table of the writable user database from
 * DatabaseProvider, one row per page, looked up by page name. create stamps creation and modify
 * time alike. setComment restamps modifydate, which moves the row to the top of query's order.
 * exists relies on getComment returning null only when no row has that id.
 */
package de.belrinor.weblaw.zeitschriften.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Bookmarks: the notes table of user.sqlite, each with a comment. Id 0 stands for no bookmark.
 */
public final class BookmarkDao {

    private static SQLiteDatabase db(Context context) {
        return DatabaseProvider.getInstance(context).getWritableDatabase();
    }

    /**
     * Wraps the id as the single argument for the "id = ?" selection used by several methods.
     */
    private static String[] id(long bookmarkId) {
        return new String[]{String.valueOf(bookmarkId)};
    }

    /**
     * Matches on page name alone, so if two products share a page name, either row may be
     * returned; 0 when there is none.
     */
    public static long findBookmarkId(Context context, String pageName) {
        Cursor cursor = db(context).query("notes", new String[]{"id"}, "pagename = ?", new String[]{pageName}, null, null, null);
        long id = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return id;
    }

    public static boolean exists(Context context, long bookmarkId) {
        return getComment(context, bookmarkId) != null;
    }

    /** The comment, null when there is no such bookmark. */
    public static String getComment(Context context, long bookmarkId) {
        // IFNULL turns a stored null note into "", so a bookmark without comment still gives a
        // non-null value and exists stays true for it.
        Cursor cursor = db(context).query("notes", new String[]{"IFNULL(note, '')"}, "id = ?", id(bookmarkId), null, null, null);
        String comment = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return comment;
    }

    public static long create(Context context, String productId, String pageName, String title) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("pagename", pageName);
        values.put("pagetitle", title);
        values.put("creationdate", now);
        values.put("modifydate", now);
        // SQLiteDatabase.insert gives the new row id, or -1 when the insert fails.
        return db(context).insert("notes", null, values);
    }

    public static void setComment(Context context, long bookmarkId, String comment) {
        ContentValues values = new ContentValues();
        values.put("note", comment);
        // Restamping modifydate moves the bookmark to the top of the list from query.
        values.put("modifydate", System.currentTimeMillis());
        db(context).update("notes", values, "id = ?", id(bookmarkId));
    }

    public static void delete(Context context, long bookmarkId) {
        db(context).delete("notes", "id = ?", id(bookmarkId));
    }

    /** All bookmarks, last changed first, with product id, page name, title and comment. */
    public static Cursor query(Context context) {
        // The id column is exposed as _id, as CursorAdapter needs; rows changed in the same
        // millisecond are ordered newest id first.
        return db(context).query("notes", new String[]{"id AS _id", "product_id", "pagename", "pagetitle", "note"},
                null, null, null, null, "modifydate DESC, id DESC");
    }
}
