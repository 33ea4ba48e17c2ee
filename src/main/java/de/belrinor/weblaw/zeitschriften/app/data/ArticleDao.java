package de.belrinor.weblaw.zeitschriften.app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a product, for paging through them.
 */
public final class ArticleDao {

    /** The article ids of the product of the given article, in TOC order. */
    public static List<Long> getArticleIds(String productId, long articleId) {
        Cursor cursor = ContentDatabase.getInstance().getDatabase().query("pages", new String[]{"page_id"},
                "product_id = ? AND article = 1", new String[]{productId}, null, null, "ord");
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }
}
