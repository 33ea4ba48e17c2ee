/*
 * A background thread that fetches one product's zip into the download folder and unpacks it over
 * the product's content folder. On success it marks the update record done and stores the new
 * version. The zip is deleted whatever happens. Back on the UI thread it frees the activity's
 * downloadTask slot if it still holds this task. Only after a successful update does it start the
 * index build and then run onDone.
 */
package de.belrinor.weblaw.zeitschriften.app.update;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.data.Downloader;
import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;
import de.belrinor.weblaw.zeitschriften.app.data.UpdateTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads productId.zip and unpacks it into contentPath/productId; then the record gets status 0,
 * the product its version, and the Runnable runs on the UI thread. Clearing active stops it.
 */
public class UpdateTask extends Thread {
    public volatile boolean active = true;
    private final MainActivity activity;
    private final String productId;
    private final Runnable onDone;

    public UpdateTask(MainActivity activity, String productId, Runnable onDone) {
        super("UpdateTask " + productId);
        this.activity = activity;
        this.productId = productId;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        File zip = new File(XaverApplication.downloadDir, productId + ".zip");
        boolean done = false;
        try {
            // The zip is looked up beside the feed document: a feed URL ending in /feed.json and
            // product z give the same path ending in /z.zip.
            String url = new URL(new URL(XaverApplication.getInstance().downloads.feeds.url), productId + ".zip").toString();
            // active is passed to the download as a stop check. It is read again afterwards
            // because it may be cleared after the last byte arrives.
            if (Downloader.download(url, zip, () -> active) && active) {
                unpack(zip, new File(XaverApplication.contentPath, productId));
                done = true;
            }
        } catch (IOException e) {
            // the record keeps status 3, so the update is tried again
        }
        zip.delete();
        UpdateTable.UpdateRecord record = UpdateTable.findByProductId(productId);
        if (done && record != null) {
            record.updateStatus = 0;
            UpdateTable.update(record);
            ProductStore.setVersion(productId, record.newVersion);
        }
        final boolean updated = done;
        activity.runOnUiThread(() -> {
            // A newer task may have taken the slot in the meantime, so the slot is cleared only if
            // it still holds this task.
            if (activity.downloadTask == this) activity.downloadTask = null;
            if (updated) {
                activity.startBuild();
                onDone.run();
            }
        });
    }

    private static void unpack(File zip, File dir) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made for each file, since an archive need not list its
                // directory entries.
                target.getParentFile().mkdirs();
                try (InputStream in = file.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
