/*
 * Holds one shared handle on the content database. getInstance first calls
 * DatabaseSetup.ensureReady, which creates or replaces instance, so callers get a handle opened
 * for the current application context.
 */
package de.belrinor.weblaw.zeitschriften.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The content database (content.sqlite), created and opened by DatabaseSetup.
 */
public final class ContentDatabase {
    static ContentDatabase instance;
    final Context context;
    private final SQLiteDatabase database;

    ContentDatabase(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    public static ContentDatabase getInstance() {
        DatabaseSetup.ensureReady();
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
