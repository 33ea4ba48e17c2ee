/*
 * Sets up the app process once at start, in this order: default preferences, the content and
 * download folders under the app's files directory, the parsed settings, and the database. The
 * settings are kept partly in static fields and partly in instance fields of the single instance,
 * which static helpers reach through the instance field. Any failure to read or parse the settings
 * asset stops start-up.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import de.belrinor.weblaw.zeitschriften.app.data.DatabaseSetup;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the settings once and holds the app-wide paths, preferences and typefaces.
 */
public class XaverApplication extends Application {
    private static XaverApplication instance;
    private static Settings.Session session;
    public static SharedPreferences preferences;
    public static File contentPath;
    public static File downloadDir;
    public static File videoDirectory;
    public static Typeface typefaceRead = Typeface.DEFAULT;
    public static Typeface typefaceUnread = Typeface.DEFAULT_BOLD;
    public static boolean restartOnConfigChange;
    public MainActivity mainActivity;
    public boolean sessionLocked;
    public Settings settings;
    public Settings.Config config;
    public Settings.Downloads downloads;
    public Settings.Sync sync;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        contentPath = new File(getFilesDir(), "content");
        downloadDir = new File(getFilesDir(), "downloads");
        videoDirectory = downloadDir; // the videos are pending downloads
        // mkdirs creates each folder if it is missing; its result is not checked.
        contentPath.mkdirs();
        downloadDir.mkdirs();
        try (InputStream in = getAssets().open("settings.json"); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the scanner return the whole stream as one token. An empty
            // asset makes next throw, and the catch below handles that.
            session = Settings.read(scanner.useDelimiter("\\A").next(), this);
        } catch (Exception e) {
            // The error is wrapped as unchecked so that a missing or malformed settings file stops
            // the app instead of letting it run with unset settings.
            throw new IllegalStateException("settings.json", e);
        }
        DatabaseSetup.ensureReady();
    }

    public static XaverApplication getInstance() {
        return instance;
    }

    /** Logged in: a login is stored and its last login time has not been cleared. */
    public static boolean isLoggedIn(Context context) {
        String lastLogin = UserData.getValue("lastLogin");
        // Example: login "user1" with lastLogin "0" counts as logged out, and so does an empty
        // lastLogin. The context argument is not used.
        return !TextUtils.isEmpty(UserData.getValue("login")) && !TextUtils.isEmpty(lastLogin) && !"0".equals(lastLogin);
    }

    public static boolean isKioskLocked(Context context) {
        // This reads the instance set in onCreate, so it must not run before the application has
        // been created.
        return instance.settings.kioskLocked;
    }

    /** The session settings, with the login of the user stored now. */
    public static Settings.Session getSession() {
        // Each call updates the one shared session object in place, so every holder of that object
        // sees the current login.
        session.account.user.login = UserData.getValue("login");
        return session;
    }
}
