/*
 * Wraps HttpURLConnection for the content server. get rejects every status other than 200.
 * download streams into a ".part" file and renames it only when the copy completed. fetch reads
 * the body as UTF-8 text, and post sends a UTF-8 body. Background downloads run on a pool of two
 * threads; their futures are kept in running so cancelAll can interrupt them, and download's
 * active check notices that interrupt between buffers.
 */
package de.belrinor.weblaw.zeitschriften.app.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/**
 * HTTP transfers from and to the content server, and the background downloads that can be
 * cancelled together.
 */
public final class Downloader {
    private static final Downloader instance = new Downloader();
    /**
     * At most two downloads run at once; further ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Copy-on-write, so cancelAll can iterate while enqueue adds from another thread.
     */
    private final List<Future<?>> running = new CopyOnWriteArrayList<>();

    public static Downloader getInstance() {
        return instance;
    }

    /** Downloads in the background. */
    public Future<?> enqueue(final String url, final File target) {
        // Drops finished futures so the list does not grow with every download.
        running.removeIf(Future::isDone);
        Future<?> future = executor.submit(() -> {
            try {
                // The interrupt set by cancel(true) makes active false, and the copy stops at the
                // next buffer.
                download(url, target, () -> !Thread.currentThread().isInterrupted());
            } catch (IOException ignored) {
                // the file stays missing and is asked for again next time
            }
        });
        running.add(future);
        return future;
    }

    /** Stops all background downloads. */
    public void cancelAll() {
        for (Future<?> future : running) {
            future.cancel(true);
        }
        running.clear();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 30 s between reads; a timeout surfaces as an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static HttpURLConnection get(String url) throws IOException {
        HttpURLConnection connection = open(url);
        // getResponseCode sends the request; a 404, for example, becomes an IOException carrying
        // the url and the code.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(url + ": " + connection.getResponseCode());
        }
        return connection;
    }

    /**
     * Copies the URL into the target file while active holds; false when stopped before the end,
     * which leaves the target as it was.
     */
    public static boolean download(String url, File target, BooleanSupplier active) throws IOException {
        HttpURLConnection connection = get(url);
        // Makes any missing folders so the part file can be created next to the target.
        target.getParentFile().mkdirs();
        // Writing to a sibling .part file means the target's name only ever holds a finished
        // download.
        File part = new File(target.getPath() + ".part");
        boolean complete;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            complete = copy(in, out, active);
        }
        // When stopped, or when the rename fails, the part file is removed and the target is left
        // as it was.
        if (complete && part.renameTo(target)) return true;
        part.delete();
        return false;
    }

    private static boolean copy(InputStream in, OutputStream out, BooleanSupplier active) throws IOException {
        byte[] buffer = new byte[16384];
        // read gives -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            // Checked after each read and before writing, so a stop drops at most the one
            // 16384-byte buffer just read.
            if (!active.getAsBoolean()) return false;
            out.write(buffer, 0, n);
        }
        return true;
    }

    public static String fetch(String url) throws IOException {
        HttpURLConnection connection = get(url);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            // Always active, so fetch reads to the end of the body.
            copy(in, out, () -> true);
        }
        // Decodes the whole body as UTF-8, whatever charset the server names.
        return out.toString("UTF-8");
    }

    /** Sends the body and gives the HTTP status. */
    public static int post(String url, String contentType, String body) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Unlike get, the status is returned without being checked; the caller decides what counts
        // as success.
        return connection.getResponseCode();
    }
}
