/*
 * Maps rows of the products table to Product objects, always sorted by ord, a product's index in
 * the last list saved. saveSubscriptions rewrites that list in one transaction. It first clears
 * subscribed on every row, then upserts each given product with subscribed 1 and its index as ord.
 * Products left out stay in the table with their version but drop out of getSubscriptions. In the
 * shown code only setVersion writes version.
 */
package de.belrinor.weblaw.zeitschriften.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of the feed document; version is the one installed, subscribed marks those listed.
 */
public final class ProductStore {
    /**
     * The order of these columns matches the indexes read in query.
     */
    private static final String[] COLUMNS = {"product_id", "title", "feed", "version"};

    public static final class Product {
        public String productId;
        public String title;
        public int version;
        /**
         * Stored as 1 or 0 in the feed column.
         */
        private boolean feed;

        public Product(String productId, String title, boolean feed) {
            this.productId = productId;
            this.title = title;
            this.feed = feed;
        }

        public boolean isFeed() {
            return feed;
        }
    }

    private static List<Product> query(String selection, String[] args) {
        Cursor cursor = ContentDatabase.getInstance().getDatabase().query("products", COLUMNS, selection, args, null, null, "ord");
        List<Product> products = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Only a feed value of exactly 1 reads as a feed product.
            Product product = new Product(cursor.getString(0), cursor.getString(1), cursor.getInt(2) == 1);
            // version defaults to 0 in the schema, and the inserts here leave it out, so a product
            // never installed reads 0.
            product.version = cursor.getInt(3);
            products.add(product);
        }
        cursor.close();
        return products;
    }

    public static Product find(String productId) {
        List<Product> products = query("product_id = ?", new String[]{productId});
        // product_id is the primary key, so the list holds at most one product.
        return products.isEmpty() ? null : products.get(0);
    }

    public static List<Product> getAll() {
        return query(null, null);
    }

    public static List<Product> getSubscriptions() {
        return query("subscribed = 1", null);
    }

    public static String productTitle(String productId) {
        Product product = find(productId);
        return product == null ? null : product.title;
    }

    /** Stores the feed document's products in order; others are unsubscribed, versions kept. */
    public static void saveSubscriptions(List<Product> products) {
        SQLiteDatabase db = ContentDatabase.getInstance().getDatabase();
        db.beginTransaction();
        try {
            ContentValues unsubscribed = new ContentValues();
            unsubscribed.put("subscribed", 0);
            // First every product is unsubscribed; the loop then subscribes those in the list
            // again.
            db.update("products", unsubscribed, null, null);
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                ContentValues values = new ContentValues();
                values.put("title", product.title);
                values.put("feed", product.feed ? 1 : 0);
                values.put("subscribed", 1);
                // The list index becomes ord: the third product gets 2.
                values.put("ord", i);
                // Update comes first; a count of 0 means a new product, which is inserted with its
                // key and the default version 0.
                if (db.update("products", values, "product_id = ?", new String[]{product.productId}) == 0) {
                    values.put("product_id", product.productId);
                    db.insert("products", null, values);
                }
            }
            // Without this mark, endTransaction rolls back, so a failure partway leaves the
            // previous list in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void setVersion(String productId, int version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        ContentDatabase.getInstance().getDatabase().update("products", values, "product_id = ?", new String[]{productId});
    }
}
