/*
 * Runs its deletions in doInBackground, off the UI thread. showProgress must be set before
 * execute(), because onPreExecute reads it to show a LoadingDialog whose text depends on whether
 * the product is a feed.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import de.belrinor.weblaw.zeitschriften.app.data.ContentDatabase;
import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;
import de.belrinor.weblaw.zeitschriften.app.data.UpdateTable;

import java.io.File;

/**
 * Removes a product's files, pages, entries and update record and sets its version back to 0.
 */
public class DeleteProductTask extends AsyncTask<Void, Void, Object> {
    public boolean showProgress;
    protected final MainActivity activity;
    protected final ProductStore.Product product;

    public DeleteProductTask(MainActivity activity, ProductStore.Product product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            LoadingDialog.show(activity.getFragmentManager(),
                    activity.getString(product.isFeed() ? R.string.delete_feed : R.string.delete_product, product.title));
        }
    }

    /**
     * Children go first because File.delete fails on a directory that still has entries; listFiles
     * returns null for a plain or missing file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Override
    protected Object doInBackground(Void... ignored) {
        // The directory goes first, then the database rows; every statement matches on productId,
        // and the userdata key is build_ followed by it, such as build_abc for product abc.
        delete(new File(XaverApplication.contentPath, product.productId));
        SQLiteDatabase db = ContentDatabase.getInstance().getDatabase();
        String[] id = {product.productId};
        db.delete("pages", "product_id = ?", id);
        db.delete("feeds", "product_id = ?", id);
        db.delete("userdata", "key = ?", new String[]{"build_" + product.productId});
        UpdateTable.deleteByProductId(product.productId);
        ProductStore.setVersion(product.productId, 0);
        return null;
    }
}
