/*
 * Sends unsynced bookmarks from the notes table as one JSON POST on its own thread; when the
 * server answers 200, it stamps them with syncdate. The busy flag in XaverApplication's sync state
 * stops a second call from starting while one runs, and is cleared in finally whatever the
 * outcome.
 */
package de.belrinor.weblaw.zeitschriften.app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belrinor.weblaw.zeitschriften.app.Settings;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.data.DatabaseProvider;
import de.belrinor.weblaw.zeitschriften.app.data.Downloader;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * While a user is logged in, posts the bookmarks changed since their last sync and marks them
 * synced; one sync at a time (sync.busy).
 */
public final class BookmarkSync {

    public static void sync(final Context context) {
        final Settings.Sync state = XaverApplication.getInstance().sync;
        // Returns at once while a sync runs or when nobody is logged in.
        if (state.busy || !XaverApplication.isLoggedIn(context)) return;
        state.busy = true;
        final String url = XaverApplication.getInstance().settings.serverUrl + "/bookmarks";
        new Thread(() -> {
            try {
                send(context, url);
            } catch (IOException | JSONException e) {
                // the notes stay unsynced and go with the next sync
            } finally {
                // Clearing here lets the next sync start even after an error or a failed post.
                state.busy = false;
            }
        }, "BookmarkSync").start();
    }

    private static void send(Context context, String url) throws IOException, JSONException {
        SQLiteDatabase db = DatabaseProvider.getInstance(context).getWritableDatabase();
        // Taken before the notes are read, so a note changed after this moment has a modifydate
        // above its syncdate and is sent again next time.
        long now = System.currentTimeMillis();
        Cursor cursor = db.query("notes", new String[]{"id", "product_id", "pagename", "pagetitle", "note", "modifydate"},
                "syncdate IS NULL OR modifydate > syncdate", null, null, null, "id");
        JSONArray notes = new JSONArray();
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
            notes.put(new JSONObject().put("productId", cursor.getString(1)).put("pageName", cursor.getString(2))
                    .put("title", cursor.getString(3)).put("note", cursor.getString(4)).put("modified", cursor.getLong(5)));
        }
        cursor.close();
        // Nothing changed: no request is made.
        if (ids.isEmpty()) return;
        String body = new JSONObject().put("login", UserData.getValue("login")).put("notes", notes).toString();
        // Any status other than 200 leaves the notes unsynced for the next run.
        if (Downloader.post(url, "application/json", body) != 200) return;
        ContentValues values = new ContentValues();
        values.put("syncdate", now);
        for (String id : ids) {
            // Only the ids read above are stamped, not notes changed while the post was running.
            db.update("notes", values, "id = ?", new String[]{id});
        }
    }
}
