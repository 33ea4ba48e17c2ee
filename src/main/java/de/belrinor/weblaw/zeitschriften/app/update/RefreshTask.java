/*
 * Runs off the UI thread. It downloads the document at the feed URL from the application's
 * download settings, parses it as JSON and hands it to store. store first saves the product list
 * as the subscriptions. It then writes each feed product's entries through FeedDao, and for other
 * products it creates or updates an UpdateTable record when a higher version is offered. The feed
 * download time is saved only after store returns; an IO or JSON error leaves it unchanged.
 */
package de.belrinor.weblaw.zeitschriften.app.update;

import android.os.AsyncTask;
import android.widget.Toast;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.data.Downloader;
import de.belrinor.weblaw.zeitschriften.app.data.FeedDao;
import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;
import de.belrinor.weblaw.zeitschriften.app.data.UpdateTable;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the feed document and stores its products, feed entries and an update record (status 3)
 * for each newer version. A failed fetch shows failureMessage, if any.
 */
public class RefreshTask extends AsyncTask<Void, Void, Object> {
    protected final MainActivity activity;
    private final String failureMessage;

    public RefreshTask(MainActivity activity, String failureMessage, boolean showProgress) {
        this.activity = activity;
        this.failureMessage = failureMessage;
    }

    @Override
    protected Object doInBackground(Void... ignored) {
        try {
            store(new JSONObject(Downloader.fetch(
                    XaverApplication.getInstance().downloads.feeds.url)));
            UserData.saveFeedDownloadTime();
        } catch (IOException | JSONException e) {
            if (failureMessage != null) {
                // The toast is posted with runOnUiThread because doInBackground does not run on
                // the UI thread.
                activity.runOnUiThread(() -> Toast.makeText(activity, failureMessage, Toast.LENGTH_LONG).show());
            }
        }
        return null;
    }

    static void store(JSONObject document) throws JSONException {
        JSONArray items = document.getJSONArray("products");
        List<ProductStore.Product> products = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            products.add(new ProductStore.Product(item.getString("id"), item.getString("title"), item.optBoolean("feed")));
        }
        // The first pass reads every product's id and title before anything is saved, so a product
        // lacking either throws before the subscriptions change.
        ProductStore.saveSubscriptions(products);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String productId = item.getString("id");
            if (item.optBoolean("feed")) {
                JSONArray entries = item.getJSONArray("entries");
                for (int j = 0; j < entries.length(); j++) {
                    JSONObject entry = entries.getJSONObject(j);
                    FeedDao.FeedRow row = new FeedDao.FeedRow();
                    row.guid = entry.getString("guid");
                    row.title = entry.getString("title");
                    row.date = entry.getLong("date");
                    // optString gives an empty string for a missing link or html.
                    row.link = entry.optString("link");
                    row.html = entry.optString("html");
                    FeedDao.save(productId, row);
                }
            } else {
                int version = item.getInt("version");
                UpdateTable.UpdateRecord record = UpdateTable.findByProductId(productId);
                // Example: installed version 4, offered version 5 and no record give a new record
                // with newVersionDisplay "5" when versionDisplay is absent. A record already set
                // to version 5 is left alone and keeps its status. An offer of 6 rewrites that
                // record.
                if (version > ProductStore.find(productId).version && (record == null || record.newVersion != version)) {
                    boolean insert = record == null;
                    if (insert) record = new UpdateTable.UpdateRecord();
                    record.productId = productId;
                    record.newVersion = version;
                    record.newVersionDisplay = item.optString("versionDisplay", String.valueOf(version));
                    // Missing sizes become 0.
                    record.fileSizeTransfer = item.optLong("sizeTransfer");
                    record.fileSizeNeeded = item.optLong("sizeNeeded");
                    record.updateStatus = 3;
                    if (insert) UpdateTable.insert(record);
                    else UpdateTable.update(record);
                }
            }
        }
    }
}
