package de.belrinor.weblaw.zeitschriften.app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the tree of a product's TOC entries (parent 0 is the top level).
 */
public final class TocBuilder {

    private static int find(String column, String productId, String selection, String... args) {
        Cursor cursor = ContentDatabase.getInstance().getDatabase().rawQuery(
                "SELECT " + column + " FROM pages WHERE product_id = ? AND " + selection, withProduct(productId, args));
        int value = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return value;
    }

    private static String[] withProduct(String productId, String[] args) {
        String[] all = new String[args.length + 1];
        all[0] = productId;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    /** The entry that shows the page: the page's entry for the anchor where there is one. */
    public static int findPageIndex(String productId, int pageId, String anchor) {
        if (anchor != null) {
            int entry = find("page_id", productId, "anchor = ? AND name = (SELECT name FROM pages WHERE product_id = ? AND page_id = ?)",
                    anchor, productId, String.valueOf(pageId));
            if (entry != -1) return entry;
        }
        return pageId;
    }

    /** The TOC (the parent) that holds the entry; -1 when there is no such entry. */
    public static int findTocIndex(String productId, int entry) {
        return find("parent", productId, "page_id = ?", String.valueOf(entry));
    }

    /** The parents of the page's entry from the top level (0) down to its own parent. */
    public static List<Integer> findAncestorPages(String productId, int pageId, String anchor) {
        List<Integer> parents = new ArrayList<>();
        int parent = findTocIndex(productId, findPageIndex(productId, pageId, anchor));
        while (parent >= 0) {
            parents.add(0, parent);
            parent = parent == 0 ? -1 : findTocIndex(productId, parent);
        }
        return parents;
    }

    public static String pageTitle(String productId, int pageId) {
        return PageDao.getTitle(productId, pageId);
    }
}
