/*
 * Checks what the launcher intent produces. With an expired login, MainActivity finishes and
 * starts LoginSplashActivity with the LOGIN command. After logIn, a new MainActivity shows the
 * product overview, the refresh toast and six drawer rows with their titles, icons and checked
 * position.
 */
package de.belrinor.weblaw.zeitschriften.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrinor.weblaw.zeitschriften.app.data.UserData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityStartTest extends AppHarness {

    @Test
    public void launcherOpensTheLoginScreenThenHomeWithDrawerAndRefreshToast() {
        UserData.setValue("lastLogin", "0");
        MainActivity expired = start();
        // An expired login finishes the activity immediately, and the login screen is the next
        // started intent.
        assertTrue(expired.isFinishing());
        Intent login = shadowOf(expired).getNextStartedActivity();
        assertEquals(LoginSplashActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LOGIN", login.getStringExtra("COMMAND"));
        // Records "anna" as logged in, whose name then heads the drawer.
        logIn("anna");
        MainActivity activity = start();

        assertFalse(activity.isFinishing());
        assertTrue(activity.getActionBar().isShowing());
        assertEquals("Zeitschriften", activity.getActionBar().getTitle());
        assertTrue(activity.fragmentStack.top() instanceof ProductOverviewFragment);
        assertEquals("Inhalte werden aktualisiert …", ShadowToast.getTextOfLatestToast());

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Row 0 is the login header without an icon, hence 0 in icons and the skipped icon check;
        // rows 1 to 5 are navigation entries.
        String[] titles = {"Angemeldet als anna", "Start", "Lesezeichen", "Verlauf", "Suche", "Einstellungen"};
        int[] icons = {0, R.drawable.ic_tab_home, R.drawable.ic_tab_important, R.drawable.ic_tab_history,
                R.drawable.ic_tab_search, R.drawable.ic_settings};
        assertEquals(titles.length, drawer.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.nav_title)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.nav_icon);
            // getCreatedFromResId reports which resource the drawable was inflated from, so icons
            // are compared by resource ID.
            if (icons[i] != 0) assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Start, row 1, is the checked row right after launch.
        assertEquals(1, drawer.getCheckedItemPosition());
    }
}
