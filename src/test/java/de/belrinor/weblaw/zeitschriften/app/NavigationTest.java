/*
 * Robolectric tests of MainActivity navigation: drawer entries, the home and back keys, options
 * menus, drilling into a product's table of contents, two-pane syncing, list screens, the login
 * state in settings and restarting after a configuration change. Screens are observed through
 * activity.fragmentStack, where top() is the visible fragment and stack holds every stacked one.
 * The package-private static helpers click list rows, reach a list fragment's ListView and build
 * an options menu, so each assertion can read the current screen without touching the action bar.
 */
package de.belrinor.weblaw.zeitschriften.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.belrinor.weblaw.zeitschriften.app.content.ContentViewFragment;
import de.belrinor.weblaw.zeitschriften.app.data.BookmarkDao;
import de.belrinor.weblaw.zeitschriften.app.data.DataTest;
import de.belrinor.weblaw.zeitschriften.app.data.FeedStore;
import de.belrinor.weblaw.zeitschriften.app.toc.ProductTocFragment;
import de.belrinor.weblaw.zeitschriften.app.ui.TocFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppHarness {

    /**
     * performItemClick needs a row view; getView with a null convertView builds a fresh one. The
     * position is passed as the id as well, so listeners that read either one see the same number.
     */
    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Throws ClassCastException if the fragment is not a list screen.
     */
    static ListView list(Fragment fragment) {
        return ((ListFragment) fragment).getListView();
    }

    static Menu menu(MainActivity activity) {
        // A PopupMenu supplies an empty Menu for the activity to fill, so the items the current
        // screen offers can be checked directly.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity activity = start();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        Class<?>[] screens = {ProductOverviewFragment.class, FeedListFragment.class, FeedFragment.class, PageFragment.class,
                ProductListFragment.class};
        String[] titles = {"Zeitschriften", "Lesezeichen", "Verlauf", "Suche", "Einstellungen"};
        // Goes from 5 down to 1 so the last click returns to Start. Each other entry sits on top
        // of home, giving a stack size of 2, while Start resets it to 1. For example, i = 3 opens
        // FeedFragment titled "Verlauf" with row 3 checked.
        for (int i = 5; i >= 1; i--) {
            click(drawer, i);
            assertTrue(screens[i - 1].isInstance(activity.fragmentStack.top()));
            assertEquals(i == 1 ? 1 : 2, activity.fragmentStack.stack.size());
            assertEquals(i, drawer.getCheckedItemPosition());
            assertEquals(titles[i - 1], activity.getActionBar().getTitle());
        }
    }

    @Test
    public void homeButtonTogglesTheDrawerAtHomeAndGoesBackAbove() {
        MainActivity activity = start();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // At home, the home button opens the drawer and a second press closes it.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(drawerLayout.isDrawerOpen());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(drawerLayout.isDrawerOpen());

        activity.navigator.openBookmarks();
        // Above home, the home button pops back to a single fragment instead of opening the
        // drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(1, activity.fragmentStack.stack.size());
        assertFalse(drawerLayout.isDrawerOpen());

        activity.navigator.openHistory();
        // Back returns to home first; only a second back at home finishes the activity.
        activity.onBackPressed();
        assertEquals(1, activity.fragmentStack.stack.size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overviewMenusAndTheirActions() {
        MainActivity activity = start();
        Menu menu = menu(activity);
        assertNotNull(menu.findItem(R.id.action_refresh));
        // The overview is already home, so it has refresh but no home action.
        assertNull(menu.findItem(R.id.action_home));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        PageFragment search = (PageFragment) activity.fragmentStack.top();
        // The search screen adds a reset item that clears the search text, and action_home returns
        // to a one-entry stack.
        assertNotNull(menu(activity).findItem(R.id.action_reset_search));
        EditText text = (EditText) search.getView().findViewById(R.id.search_text);
        text.setText("Recht");
        shadowOf(activity).clickMenuItem(R.id.action_reset_search);
        assertEquals("", text.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_home);
        assertEquals(1, activity.fragmentStack.stack.size());

        activity.navigator.openBookmarks();
        assertNotNull(menu(activity).findItem(R.id.action_home));
        // Clears the launch toast so the assertion sees only the one from this refresh click.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals("Inhalte werden aktualisiert …", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productOpensItsTocLevelsAndArticles() throws Exception {
        DataTest.buildProduct("z");
        MainActivity activity = start();
        // Row 0 of the overview opens product z's TOC; two more row-0 clicks go down to pageIndex
        // 2, whose title joins the levels with "›". Row 1 at that level is article b.
        click(list(activity.fragmentStack.top()), 0);
        assertTrue(activity.fragmentStack.top() instanceof ProductTocFragment);
        click(list(activity.fragmentStack.top()), 0);
        click(list(activity.fragmentStack.top()), 0);
        assertEquals(2, ((TocFragment) activity.fragmentStack.top()).pageIndex);
        assertEquals("Titel z › Heft › Teil", activity.getActionBar().getTitle());
        click(list(activity.fragmentStack.top()), 1);
        // Lets queued main-looper work, such as loading the page, run before the content is read.
        idle();
        ContentViewFragment content = (ContentViewFragment) activity.fragmentStack.top();
        assertEquals("b", content.getCurrentContent().info.pageName);
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void shownContentSyncsTocChainAndFeedList() throws Exception {
        DataTest.buildProduct("z");
        FeedStore.addToHistory(app, "z", "a", "Artikel A");
        MainActivity activity = start();
        assertTrue(activity.twoPane);
        // In two-pane mode, start shows the newest history entry "a" on a single-entry stack.
        assertEquals("a", activity.getCurrentContent().info.pageName);
        assertEquals(1, activity.fragmentStack.stack.size());
        // Loading b builds its TOC chain, so the stack grows to 4 with the level holding b on top.
        activity.contentLoader.loadArticle("z", "b", "zwei");
        assertEquals(4, activity.fragmentStack.stack.size());
        assertEquals("Titel z › Heft › Teil", activity.getActionBar().getTitle());
        assertEquals(2, ((TocFragment) activity.fragmentStack.top()).pageIndex);

        DataTest.feed("f", "g1", "g2");
        // In the feed list, the shown entry g1 gets the selected colour and a normal face, while
        // the unread g2 is bold.
        activity.contentLoader.loadFeed("f", "g1", null);
        ListView feed = list(activity.fragmentStack.top());
        TextView shown = (TextView) feed.getAdapter().getView(0, null, feed).findViewById(R.id.item_title);
        TextView unread = (TextView) feed.getAdapter().getView(1, null, feed).findViewById(R.id.item_title);
        assertEquals(activity.getColor(R.color.article_selected), shown.getCurrentTextColor());
        assertEquals(Typeface.DEFAULT, shown.getTypeface());
        assertEquals(Typeface.DEFAULT_BOLD, unread.getTypeface());
    }

    @Test
    public void listScreensRefreshAndOpenTheirPages() throws Exception {
        DataTest.buildProduct("z");
        MainActivity activity = start();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Row 2 is bookmarks; refreshFeedFragment reloads the list so the new bookmark appears as
        // row 0.
        click(drawer, 2);
        BookmarkDao.create(activity, "z", "a", "Artikel A");
        activity.refreshFeedFragment();
        click(list(activity.fragmentStack.top()), 0);
        idle();
        assertEquals("a", activity.getCurrentContent().info.pageName);

        // Row 3 is history, reloaded through refreshCurrentFragment after the entry is added.
        click(drawer, 3);
        FeedStore.addToHistory(activity, "z", "b", "Artikel B");
        activity.refreshCurrentFragment();
        click(list(activity.fragmentStack.top()), 0);
        idle();
        assertEquals("b", activity.getCurrentContent().info.pageName);

        // Row 4 is search; "Mietrecht" matches article a, whose text contains "Mietrecht heute".
        click(drawer, 4);
        ((EditText) activity.fragmentStack.top().getView().findViewById(R.id.search_text)).setText("Mietrecht");
        click(list(activity.fragmentStack.top()), 0);
        idle();
        assertEquals("a", activity.getCurrentContent().info.pageName);
    }

    @Test
    public void settingsShowLoginStateWithLogOutAndLogIn() {
        MainActivity activity = start();
        activity.navigator.openSettings();
        ListView list = list(activity.fragmentStack.top());
        assertEquals("Angemeldet als anna", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.product_title)).getText().toString());
        // The button in row 0 logs out; the drawer stays on Einstellungen (row 5) and the rebuilt
        // row offers "Anmelden".
        list.getAdapter().getView(0, null, list).findViewById(R.id.product_update).performClick();
        assertFalse(XaverApplication.isLoggedIn(activity));
        assertEquals(5, ((ListView) activity.findViewById(R.id.left_drawer)).getCheckedItemPosition());
        Button logIn = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.product_update);
        assertEquals("Anmelden", logIn.getText().toString());
        logIn.performClick();
        // Logging in from settings starts the login screen for a result with REQUEST_LOGIN.
        assertEquals(MainActivity.REQUEST_LOGIN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void configurationChangeRestartsOnTheSameScreen() {
        MainActivity activity = start();
        click((ListView) activity.findViewById(R.id.left_drawer), 3);
        // A configuration change finishes the activity and starts a new one whose intent reopens
        // the history screen, FeedFragment.
        activity.onConfigurationChanged(new Configuration());
        assertTrue(activity.isFinishing());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        assertTrue(restarted.fragmentStack.top() instanceof FeedFragment);
    }
}
