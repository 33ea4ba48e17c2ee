package de.belrinor.weblaw.zeitschriften.app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads the pages table, a row per TOC entry (page_id); an article is an entry without anchor.
 */
public final class PageDao {

    private static SQLiteDatabase db() {
        return ContentDatabase.getInstance().getDatabase();
    }

    /** The page's entry without anchor, read with the given projection. */
    public static Cursor findPage(String productId, String[] projection, String pageName) {
        return db().query("pages", projection, "product_id = ? AND name = ? AND anchor IS NULL",
                new String[]{productId, pageName}, null, null, "ord");
    }

    /** The columns with the row id as _id in front, as list adapters need it. */
    public static String[] projection(String[] columns) {
        String[] result = new String[columns.length + 1];
        result[0] = "rowid AS _id";
        System.arraycopy(columns, 0, result, 1, columns.length);
        return result;
    }

    private static String column(String productId, long pageId, String column) {
        Cursor cursor = db().query("pages", new String[]{column}, "product_id = ? AND page_id = ?",
                new String[]{productId, String.valueOf(pageId)}, null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    public static String getPageName(String productId, long pageId) {
        return column(productId, pageId, "name");
    }

    public static String getTitle(String productId, long pageId) {
        return column(productId, pageId, "title");
    }

    /** The article id of the page, -1 when the page is no article. */
    public static long getArticleId(String productId, String pageName) {
        Cursor cursor = db().query("pages", new String[]{"page_id"}, "product_id = ? AND name = ? AND article = 1",
                new String[]{productId, pageName}, null, null, null);
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        return id;
    }

    /** The entries below one parent in TOC order, with the number of their own children last. */
    public static Cursor children(String productId, int parent) {
        return db().rawQuery("SELECT rowid AS _id, page_id, name, title, anchor, (SELECT COUNT(*) FROM pages c"
                        + " WHERE c.product_id = p.product_id AND c.parent = p.page_id) FROM pages p"
                        + " WHERE product_id = ? AND parent = ? ORDER BY ord",
                new String[]{productId, String.valueOf(parent)});
    }

    /** Articles whose title or text holds the given text, with product id, name, title and product title. */
    public static Cursor search(String text) {
        String pattern = "%" + text + "%";
        return db().rawQuery("SELECT p.rowid AS _id, p.product_id, p.name, p.title, r.title AS product FROM pages p"
                + " LEFT JOIN products r ON r.product_id = p.product_id WHERE p.article = 1 AND (p.title LIKE ? OR p.text LIKE ?)"
                + " ORDER BY r.ord, p.ord", new String[]{pattern, pattern});
    }
}
