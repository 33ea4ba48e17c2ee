package de.belrinor.weblaw.zeitschriften.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.belrinor.weblaw.zeitschriften.app.XaverApplication;

/**
 * Creates the content database with its schema and opens it for ContentDatabase.
 */
public final class DatabaseSetup {
    /**
     * onCreate runs these in order only when the file is first created; with version 1 and an
     * empty onUpgrade, edits here never reach an existing database.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE userdata (key TEXT UNIQUE, value TEXT)",
            "CREATE TABLE updates (id INTEGER PRIMARY KEY AUTOINCREMENT, productid TEXT, newversion INTEGER,"
                    + " newversiondisplay TEXT, filesizetransfer INTEGER, filesizeneeded INTEGER, updateStatus INTEGER)",
            "CREATE TABLE products (product_id TEXT PRIMARY KEY, title TEXT, feed INTEGER, version INTEGER DEFAULT 0,"
                    + " subscribed INTEGER DEFAULT 1, ord INTEGER)",
            // one row per TOC entry; entries with an anchor point into the page of the same name
            "CREATE TABLE pages (product_id TEXT, page_id INTEGER, parent INTEGER, name TEXT, title TEXT, anchor TEXT,"
                    + " ord INTEGER, article INTEGER, text TEXT)",
            "CREATE TABLE feeds (product_id TEXT, guid TEXT, title TEXT, date INTEGER, link TEXT, html TEXT,"
                    + " read INTEGER DEFAULT 0, UNIQUE (product_id, guid))"};

    public static synchronized void ensureReady() {
        Context context = XaverApplication.getInstance();
        // Comparing contexts makes a handle opened for an earlier application instance count as
        // not ready, so it is opened anew.
        if (ContentDatabase.instance == null || ContentDatabase.instance.context != context) {
            ContentDatabase.instance = new ContentDatabase(context, new Helper(context).getWritableDatabase());
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1; raising it would call onUpgrade, which leaves the schema unchanged.
            super(context, "content.sqlite", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : SCHEMA) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
