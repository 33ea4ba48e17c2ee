package de.belrinor.weblaw.zeitschriften.app.sync;

import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.data.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files kept in downloadDir: downloads are queued, then started together in the background.
 */
public final class ContentCache {
    private static final ContentCache instance = new ContentCache();
    private final List<String> urls = new ArrayList<>();
    private final List<File> targets = new ArrayList<>();

    public static ContentCache getInstance() {
        return instance;
    }

    /** Queues a download; with onlyIfMissing a file that is already there is not fetched again. */
    public synchronized void enqueue(String url, File target, boolean onlyIfMissing) {
        if (onlyIfMissing && target.exists()) return;
        urls.add(url);
        targets.add(target);
    }

    public synchronized void startDownloads() {
        for (int i = 0; i < urls.size(); i++) {
            Downloader.getInstance().enqueue(urls.get(i), targets.get(i));
        }
        urls.clear();
        targets.clear();
    }

    /** Drops the queue and the files in downloadDir. */
    public static void clear() {
        synchronized (instance) {
            instance.urls.clear();
            instance.targets.clear();
        }
        File[] files = XaverApplication.downloadDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
