/*
 * Walks every product in ProductStore on a background thread. For each product whose index.json
 * has a new modification time, it rewrites that product's rows in the pages table inside one
 * database transaction. The time is stored in UserData under build_ plus the product id only after
 * the commit, so a build that fails or is interrupted runs again next time. Each rebuilt product
 * reaches the callback through onProgressUpdate, and the callback gets onBuildFinished once,
 * whether the task ends normally or is cancelled.
 */
package de.belrinor.weblaw.zeitschriften.app.toc;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.data.ContentDatabase;
import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Indexes each product's index.json (TOC entries) into the pages table, with each page's text for
 * the search; again only when the index file has changed.
 */
public class BuildTask extends AsyncTask<Void, ProductStore.Product, Void> {
    private final BuildCallback callback;

    public BuildTask(MainActivity activity, BuildCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... ignored) {
        for (ProductStore.Product product : ProductStore.getAll()) {
            // Cancellation is checked only between products, so a product already being indexed
            // finishes its transaction.
            if (isCancelled()) break;
            try {
                if (build(product.productId)) publishProgress(product);
            } catch (IOException | JSONException e) {
                // a broken index leaves the product's pages as they were
            }
        }
        return null;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Indexes one product; false when it has no index or the index is unchanged. */
    static boolean build(String productId) throws IOException, JSONException {
        File dir = new File(XaverApplication.contentPath, productId);
        File index = new File(dir, "index.json");
        // File.lastModified gives 0 for a missing file, but the isFile test below returns false
        // before that stamp could be stored.
        String stamp = String.valueOf(index.lastModified());
        if (!index.isFile() || stamp.equals(UserData.getValue("build_" + productId))) return false;
        JSONArray entries = new JSONArray(read(index));
        SQLiteDatabase db = ContentDatabase.getInstance().getDatabase();
        db.beginTransaction();
        try {
            // Old rows go first. If a later entry throws, endTransaction runs without
            // setTransactionSuccessful and rolls this delete back too.
            db.delete("pages", "product_id = ?", new String[]{productId});
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                String name = entry.getString("name");
                String anchor = entry.optString("anchor", null);
                File html = new File(dir, name + ".html");
                ContentValues values = new ContentValues();
                values.put("product_id", productId);
                values.put("page_id", entry.getInt("id"));
                values.put("parent", entry.optInt("parent", 0));
                values.put("name", name);
                values.put("title", entry.getString("title"));
                values.put("anchor", anchor);
                // ord keeps the entry's position in index.json, so the file's order is preserved.
                values.put("ord", i);
                // Example: an entry named a without an anchor, with a.pdf but no a.html in the
                // product folder, gets article 1 and text null. An entry with an anchor is never
                // an article.
                values.put("article", anchor == null && (html.isFile() || new File(dir, name + ".pdf").isFile()) ? 1 : 0);
                // Every tag is replaced by a space, so <p>Hallo</p> is stored as " Hallo ".
                values.put("text", html.isFile() ? read(html).replaceAll("<[^>]*>", " ") : null);
                db.insert("pages", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        UserData.setValue("build_" + productId, stamp);
        return true;
    }

    @Override
    protected void onProgressUpdate(ProductStore.Product... products) {
        callback.onProductChanged(products[0]);
    }

    @Override
    protected void onPostExecute(Void ignored) {
        callback.onBuildFinished();
    }

    @Override
    protected void onCancelled(Void ignored) {
        callback.onBuildFinished();
    }
}
