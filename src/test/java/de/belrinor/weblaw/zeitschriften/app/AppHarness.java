/*
 * Base class for the Robolectric tests. Before each test it clears DatabaseProvider's static
 * instance, drops pending downloads and logs in a test user. After each test it stops the content
 * server if serve started one. Helpers launch MainActivity as the launcher would, write UTF-8
 * files, and run the main looper either once or until a condition holds.
 */
package de.belrinor.weblaw.zeitschriften.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import de.belrinor.weblaw.zeitschriften.app.data.DatabaseProvider;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** Starts the app as the launcher does, with a fresh store and a login, and the server replacement on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected XaverApplication app;
    protected File serverFolder;
    private ContentServer server;

    @Before
    public void freshApp() throws Exception {
        // Reflection clears the static field, because Robolectric keeps the static state of app
        // classes between tests.
        Field helper = DatabaseProvider.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        app = (XaverApplication) RuntimeEnvironment.getApplication();
        app.downloads.pending = null;
        logIn("anna");
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Starts the server replacement on a free port over a new folder and points the settings at it. */
    protected File serve() throws Exception {
        serverFolder = Files.createTempDirectory("server").toFile();
        // Port 0 lets the server pick a free port, which is read back through port().
        server = ContentServer.start(serverFolder, 0);
        app.settings.serverUrl = "http://127.0.0.1:" + server.port();
        // UpdateTask resolves product zips beside this feed URL, so they are served from the same
        // folder.
        app.downloads.feeds.url = app.settings.serverUrl + "/feed.json";
        return serverFolder;
    }

    protected MainActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        // setup() takes the activity through create, start and resume, so it is visible when
        // returned.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    protected static void logIn(String login) {
        UserData.setValue("login", login);
        UserData.setValue("lastLogin", String.valueOf(System.currentTimeMillis()));
    }

    protected static File write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" after 15 seconds. The condition is checked after each idle, and
        // the thread sleeps 20 ms between rounds so background threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
