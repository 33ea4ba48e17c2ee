/*
 * Robolectric tests of logging in, covering the login screen's answers to empty, refused and
 * accepted credentials, MainActivity's handling of login results, and the bookmark sync and push
 * registration that follow a login. Each test changes state inherited from AppHarness and then
 * drives the screens through it. Setting "lastLogin" to "0" makes the stored login count as
 * expired. The local helpers type credentials into the form and count the files the served
 * directory has received, so the tests can wait for uploads.
 */
package de.belrinor.weblaw.zeitschriften.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.belrinor.weblaw.zeitschriften.app.data.BookmarkDao;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;
import de.belrinor.weblaw.zeitschriften.app.gcm.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class LoginTest extends AppHarness {

    /**
     * Fills both fields and clicks the button; the form answers either with a toast or by
     * finishing the activity, and callers check for one or the other.
     */
    private static void enter(Activity screen, String login, String password) {
        ((EditText) screen.findViewById(R.id.login_name)).setText(login);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login_button).performClick();
    }

    /**
     * File.list returns null when the directory doesn't exist yet, so this returns 0 before the
     * first upload and waits can start early.
     */
    private static int posts(File dir) {
        String[] files = dir.list();
        return files == null ? 0 : files.length;
    }

    @Test
    public void loginIsRefusedWhenEmptyOrNotAcceptedAndStoredWhenAccepted() throws Exception {
        // An expired login makes MainActivity redirect to this screen, so the test starts from the
        // logged-out state.
        UserData.setValue("lastLogin", "0");
        LoginSplashActivity screen = Robolectric.buildActivity(LoginSplashActivity.class,
                new Intent().putExtra("COMMAND", "LOGIN")).setup().get();
        // An empty password is refused at once with a toast, which is why no await is needed here.
        enter(screen, "anna", "");
        assertEquals("Bitte Benutzername und Passwort eingeben.", ShadowToast.getTextOfLatestToast());
        // Points the server URL at a local port where the request fails, so the next attempt gets
        // the failure toast and the screen stays open.
        app.settings.serverUrl = "http://127.0.0.1:9";
        enter(screen, "anna", "geheim");
        await(() -> "Anmeldung fehlgeschlagen.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // Once serve() runs, the login is accepted: the screen finishes, starts MainActivity,
        // stores the password and sets the logged-in flag.
        serve();
        enter(screen, "bert", "geheim");
        await(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("geheim", UserData.getValue("password"));
        assertTrue(UserData.getBoolean("userHasAlreadyLoggedIn") && XaverApplication.isLoggedIn(app));
        // A freshly started MainActivity shows the new user's name in the drawer header.
        ListView drawer = (ListView) start().findViewById(R.id.left_drawer);
        assertEquals("Angemeldet als bert", header(drawer));
    }

    /**
     * Row 0 of the drawer holds the login header, "Angemeldet als <name>".
     */
    private static String header(ListView drawer) {
        return ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.nav_title)).getText().toString();
    }

    @Test
    public void expiredLoginPassesOnlyALockedSession() {
        UserData.setValue("lastLogin", "0");
        // With the login expired, a locked session alone keeps MainActivity from finishing and
        // redirecting to login.
        app.sessionLocked = true;
        assertFalse(start().isFinishing());
    }

    @Test
    public void loginResultShowsTheLoginAndTheStartupPageAndOtherResultsCloseNewUsers() {
        new File(KioskBuilder.outputFile(), "blocked").mkdirs(); // keeps the kiosk build needed
        MainActivity activity = start();
        logIn("bert");
        // Simulates the login screen returning RESULT_OK: the activity loads the startup page,
        // refreshes the drawer header and checks row 1.
        activity.onActivityResult(MainActivity.REQUEST_LOGIN, Activity.RESULT_OK, null);
        idle();
        assertEquals("startup", activity.getCurrentContent().info.pageName);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals("Angemeldet als bert", header(drawer));
        assertEquals(1, drawer.getCheckedItemPosition());
        // Any other request code (7 here) with RESULT_OK makes the activity finish.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changedBookmarksAreSyncedOnceAndThePushTokenIsRegistered() throws Exception {
        // Uploads land under posts/ of the directory serve() returns; the bookmark exists before
        // start so that there is something to sync.
        File posts = new File(serve(), "posts");
        BookmarkDao.create(app, "z", "a", "A");
        MainActivity activity = start();
        UserData.setValue("lastLogin", "0");
        // The first home click opens the drawer, which starts a sync; while the login is expired,
        // nothing is posted.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        await(() -> !app.sync.busy);
        assertEquals(0, posts(new File(posts, "bookmarks")));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        logIn("anna");
        // Two open/close rounds after logging in: the count must reach 1 and stay at 1, so an
        // unchanged bookmark is sent only once.
        for (int i = 0; i < 2; i++) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
            await(() -> !app.sync.busy && posts(new File(posts, "bookmarks")) == 1);
            shadowOf(activity).clickMenuItem(android.R.id.home);
        }
        // Logging in also queued the push registration service; running it by hand posts exactly
        // one request under posts/push.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        await(() -> posts(new File(posts, "push")) == 1);
    }
}
