/*
 * The launch runs through up to three activities: MainActivity, then LoginSplashActivity if
 * MainActivity finished, then a fresh MainActivity if the login was accepted. Whichever activity
 * ends up shown is drawn into a bitmap and its visible texts are printed. NATIVE graphics mode
 * lets the drawing produce real pixels for the PNG.
 */
package de.belrinor.weblaw.zeitschriften.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import server.ContentServer;

/**
 * Starts the app as the launcher does, with the server replacement on the settings' port, writes
 * target/screen.png (the login screen: target/login.png) and prints what the screen shows. With
 * -Dlogin=... -Dpassword=... it logs in there first. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try {
            // A BindException means port 8765 is taken; the run assumes a server is already there
            // and continues.
            ContentServer.start(new File("stubs/server/content"), 8765);
        } catch (BindException alreadyRunning) {
            System.out.println("server replacement already running on port 8765");
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        if (activity.isFinishing()) { // the login check opened the login screen
            activity = Robolectric.buildActivity(LoginSplashActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            // Clears older toasts so the loop below waits only for the login's own answer.
            ShadowToast.reset();
            if (System.getProperty("login") != null) {
                ((EditText) activity.findViewById(R.id.login_name)).setText(System.getProperty("login"));
                ((EditText) activity.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
                activity.findViewById(R.id.login_button).performClick();
                // Polls every 50 ms, idling the main looper so posted results run, until the
                // screen finishes (accepted) or a toast appears (refused); there is no timeout.
                while (!activity.isFinishing() && ShadowToast.getTextOfLatestToast() == null) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // An accepted login started MainActivity, which is built from that intent.
                if (activity.isFinishing()) {
                    activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
                }
            }
        }
        // The file name depends on which activity ended up shown.
        String file = activity instanceof MainActivity ? "target/screen.png" : "target/login.png";
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        System.out.println("Title: " + activity.getActionBar().getTitle());
        print(screen);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The login screen has no left_drawer, so findViewById gives null there.
        if (drawer != null) {
            System.out.println("Drawer: " + ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.nav_title)).getText());
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the tree depth-first and prints each visible TextView with non-empty text; a hidden
     * view returns at once, so its whole subtree is skipped.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
