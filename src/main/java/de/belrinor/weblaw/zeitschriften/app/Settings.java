/*
 * Parses the JSON text of the settings file into plain holder objects. read writes a Settings, a
 * Config, a Downloads and a fresh Sync straight into the given application, and returns a Session
 * for the caller to keep. The nested types are mutable holders with public fields, except Session,
 * whose login flag can only be set here. The feed and pending URLs are the server URL with a
 * relative part appended.
 */
package de.belrinor.weblaw.zeitschriften.app;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The app's settings, read once from assets/settings.json by XaverApplication. Every URL is built
 * from the one server URL in that file.
 */
public final class Settings {
    public static final class Entry {
        public String page;
    }

    public static final class Ui {
        public boolean showTitle;
    }

    public static final class Push {
        public boolean enabled;
    }

    public String serverUrl;
    /**
     * The supplier always hands out the same Entry built in read, so a change to its page is seen
     * by every later caller.
     */
    public Supplier<Entry> defaults;
    public final Entry startup = new Entry();
    public final Ui ui = new Ui();
    public final Push push = new Push();
    public boolean kioskLocked;

    public static final class Config {
        public final Features features = new Features();
        public final FontSizes fontSizes = new FontSizes();
    }

    public static final class Features {
        public boolean share;
        public boolean textSize;
        public boolean history;
    }

    public static final class FontSizes {
        public final FontSize small = new FontSize();
        public final FontSize normal = new FontSize();
        public final FontSize large = new FontSize();
    }

    public static final class FontSize {
        public int value;
    }

    public static final class Downloads {
        public Pending pending;
        public final Feeds feeds = new Feeds();
    }

    public static final class Pending {
        public String baseUrl;
        public final List<File> files = new ArrayList<>();
    }

    public static final class Feeds {
        public String url;
    }

    public static final class Sync {
        /**
         * The field is volatile so that a change made on one thread is seen by reads on other
         * threads.
         */
        public volatile boolean busy;
    }

    public static final class Session {
        /**
         * The field is private, so only read in the outer class sets it; other code reads it
         * through isLoginRequired.
         */
        private boolean loginRequired;
        public final Options settings = new Options();
        public final Configuration configuration = new Configuration();
        public final Account account = new Account();

        public boolean isLoginRequired() {
            return loginRequired;
        }
    }

    public static final class Options {
        public long loginValidity;
        public boolean userSpecificHash;
    }

    public static final class Configuration {
        public final FeedOptions feed = new FeedOptions();
    }

    public static final class FeedOptions {
        public final Download download = new Download();
    }

    public static final class Download {
        public long intervalSeconds;
    }

    public static final class Account {
        public final User user = new User();
    }

    public static final class User {
        /**
         * read does not fill this field; it stays null until XaverApplication.getSession copies in
         * the stored login.
         */
        public String login;
    }

    /** Fills the application's settings objects from the JSON text of settings.json. */
    static Session read(String text, XaverApplication app) throws JSONException {
        JSONObject root = new JSONObject(text);
        Settings settings = new Settings();
        // Each getX call throws JSONException when its key is missing or has the wrong type; of
        // the objects only pending is optional.
        settings.serverUrl = root.getString("serverUrl");
        JSONObject json = root.getJSONObject("settings");
        final Entry defaultEntry = new Entry();
        defaultEntry.page = json.getString("defaultPage");
        settings.defaults = () -> defaultEntry;
        settings.startup.page = json.getString("startupPage");
        settings.ui.showTitle = json.getBoolean("showTitle");
        settings.push.enabled = json.getBoolean("pushEnabled");
        settings.kioskLocked = json.getBoolean("kioskLocked");
        XaverApplication.restartOnConfigChange = json.getBoolean("restartOnConfigChange");
        app.sessionLocked = json.getBoolean("sessionLocked");
        // app.settings is assigned before the config, downloads and session sections are parsed. A
        // JSONException in those sections leaves app with settings set but config or downloads
        // still unset.
        app.settings = settings;

        json = root.getJSONObject("config");
        Config config = new Config();
        config.features.share = json.getBoolean("share");
        config.features.textSize = json.getBoolean("textSize");
        config.features.history = json.getBoolean("history");
        JSONObject sizes = json.getJSONObject("fontSizes");
        config.fontSizes.small.value = sizes.getInt("small");
        config.fontSizes.normal.value = sizes.getInt("normal");
        config.fontSizes.large.value = sizes.getInt("large");
        app.config = config;

        json = root.getJSONObject("downloads");
        Downloads downloads = new Downloads();
        // This is plain concatenation with no separator: a server URL "S/" and a feeds value
        // "f.xml" give "S/f.xml". One of the two parts must therefore carry the slash.
        downloads.feeds.url = settings.serverUrl + json.getString("feeds");
        // Without a pending object, downloads.pending stays null, so readers must check for it.
        // The file entries are kept as bare path Files and are not resolved against any directory.
        JSONObject pending = json.optJSONObject("pending");
        if (pending != null) {
            downloads.pending = new Pending();
            downloads.pending.baseUrl = settings.serverUrl + pending.getString("baseUrl");
            JSONArray files = pending.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                downloads.pending.files.add(new File(files.getString(i)));
            }
        }
        app.downloads = downloads;
        // The Sync object is new on each read, so busy starts false.
        app.sync = new Sync();

        json = root.getJSONObject("session");
        Session session = new Session();
        session.loginRequired = json.getBoolean("loginRequired");
        session.settings.loginValidity = json.getLong("loginValidity");
        session.settings.userSpecificHash = json.getBoolean("userSpecificHash");
        session.configuration.feed.download.intervalSeconds = json.getLong("feedIntervalSeconds");
        return session;
    }
}
