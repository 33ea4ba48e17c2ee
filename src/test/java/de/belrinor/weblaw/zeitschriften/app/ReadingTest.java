/*
 * Tests reading in MainActivity's ContentViewFragment: paging and history, feed read marks and
 * sharing, the kiosk page, bookmarks with comments, text size, in-content links and videos. Before
 * each test, content() builds product z and feed f with entries g1 and g2 and starts the activity.
 * The helpers reach the shown content fragment, the shadow of its current WebView and the bookmark
 * dialog.
 */
package de.belrinor.weblaw.zeitschriften.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import de.belrinor.weblaw.zeitschriften.app.content.ContentViewFragment;
import de.belrinor.weblaw.zeitschriften.app.content.VideoViewer;
import de.belrinor.weblaw.zeitschriften.app.data.BookmarkDao;
import de.belrinor.weblaw.zeitschriften.app.data.DataTest;
import de.belrinor.weblaw.zeitschriften.app.data.FeedDao;
import de.belrinor.weblaw.zeitschriften.app.data.FeedStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

public class ReadingTest extends AppHarness {
    /**
     * Set by content() before each test; the kiosk test replaces it with the restarted activity.
     */
    private MainActivity activity;

    @Before
    public void content() throws Exception {
        DataTest.buildProduct("z");
        DataTest.feed("f", "g1", "g2");
        app.downloads.feeds.url = null; // no refresh at the start
        activity = start();
    }

    private ContentViewFragment shown() {
        return activity.getContentFragment();
    }

    private ShadowWebView web() {
        // The shadow records loaded data, URLs, reloads and evaluated JavaScript for the
        // assertions.
        return shadowOf(shown().getCurrentPage().getWebView());
    }

    private AlertDialog bookmarkDialog() {
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        // The dialog is shown via the main looper, so the looper is idled before the latest dialog
        // is fetched.
        shadowOf(activity.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void articlesPageThroughTheProductAndTheHistoryIsWalkedBackAndForth() {
        activity.contentLoader.loadArticle("z", "a", null);
        idle();
        assertTrue(web().getLastLoadDataWithBaseURL().data.contains("Mietrecht heute"));
        assertTrue(web().getLastLoadDataWithBaseURL().baseUrl.endsWith("/content/z/a.html"));
        // Paging to item 1 shows b and records it, so history has 2 rows with b first; column 2
        // holds the page name.
        shown().viewPager.setCurrentItem(1);
        assertEquals("b", shown().getCurrentContent().info.pageName);
        Cursor history = FeedStore.queryHistory(activity, FeedStore.HISTORY_PROJECTION);
        assertTrue(history.moveToFirst() && history.getString(2).equals("b") && history.getCount() == 2);
        history.close();

        activity.contentLoader.loadStaticPage("startup.html");
        idle();
        assertEquals("Willkommen", activity.getActionBar().getTitle());
        Menu menu = new PopupMenu(activity, shown().getView()).getMenu();
        shown().onCreateOptionsMenu(menu, activity.getMenuInflater());
        // After a static page, back is possible and forward is not; back walks b then a, and
        // forward returns to b.
        assertNotNull(menu.findItem(R.id.history_back_possible));
        assertNotNull(menu.findItem(R.id.history_forward_impossible));
        for (String page : new String[]{"b", "a"}) {
            shadowOf(activity).clickMenuItem(R.id.history_back_possible);
            idle();
            assertEquals(page, shown().getCurrentContent().info.pageName);
        }
        shadowOf(activity).clickMenuItem(R.id.history_forward_possible);
        idle();
        assertEquals("b", shown().getCurrentContent().info.pageName);
    }

    @Test
    public void feedEntriesAreMarkedReadAndSharedAsTitleAndLink() {
        activity.navigator.openProduct("f");
        activity.contentLoader.loadFeed("f", "g2", null);
        idle();
        // Opening g2 and paging to g1 marks both entries read, so SUM(read) is 2.
        shown().viewPager.setCurrentItem(0);
        Cursor read = FeedDao.query("f", new String[]{"SUM(read)"});
        assertTrue(read.moveToFirst() && read.getInt(0) == 2);
        read.close();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A feed entry is shared as its title, a blank line, then its link.
        assertEquals("g1\n\nhttp://x/g1", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.contentLoader.loadArticle("z", "a", null);

        idle();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // An article is shared by its title; the text is trimmed because the extra is compared
        // without surrounding whitespace.
        assertEquals("Mietrecht heute", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    }

    @Test
    public void kioskPageIsRebuiltAndStaticPagesKeepTheirTitleOnRestart() {
        // A build is needed before the first build and not after. The kiosk page then loads from
        // the output file's URI and links each feed by title, and reloadStaticPage reloads the
        // WebView once.
        assertTrue(KioskBuilder.isBuildNeeded());
        new KioskBuilder().build();
        assertFalse(KioskBuilder.isBuildNeeded());
        activity.contentLoader.loadStaticPage("kiosk.html");
        idle();
        assertEquals(Uri.fromFile(KioskBuilder.outputFile()).toString(), web().getLastLoadedUrl());
        assertTrue(shown().getCurrentContent().html.contains("<a href=\"content/f/g1.html\">Titel f</a>"));
        activity.reloadStaticPage();
        assertEquals(1, web().getReloadInvocations());

        activity.contentLoader.loadStaticPage("startup.html");
        idle();
        // Asset pages load from android_asset, and after the configuration restart the static
        // page's title "Willkommen" is restored.
        assertEquals("file:///android_asset/startup.html", web().getLastLoadedUrl());
        activity.onConfigurationChanged(new Configuration());
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Willkommen", activity.getActionBar().getTitle());
    }

    @Test
    public void bookmarkIsAddedWithCommentThenDeleted() {
        // Opening bookmarks first puts that list at fragmentStack.get(1), where its row count can
        // be checked after adding and deleting.
        activity.navigator.openBookmarks();
        activity.contentLoader.loadArticle("z", "a", null);
        idle();
        AlertDialog dialog = bookmarkDialog();
        ((EditText) dialog.findViewById(R.id.bookmark)).setText("lesen");
        // The positive button saves the bookmark with its comment; reopening prefills the comment,
        // and the neutral button deletes it, after which findBookmarkId gives 0.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("lesen", BookmarkDao.getComment(activity, BookmarkDao.findBookmarkId(activity, "a")));
        assertEquals("Lesezeichen angelegt", ShadowToast.getTextOfLatestToast());
        FeedListFragment bookmarks = (FeedListFragment) activity.fragmentStack.get(1);
        assertEquals(1, bookmarks.getListAdapter().getCount());

        dialog = bookmarkDialog();
        assertEquals("lesen", ((EditText) dialog.findViewById(R.id.bookmark)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, BookmarkDao.findBookmarkId(activity, "a"));
        assertEquals("Lesezeichen gelöscht", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bookmarks.getListAdapter().getCount());
    }

    @Test
    public void textSizeLinksAnchorsAndVideos() {
        activity.contentLoader.loadArticle("z", "a", null);
        idle();
        // large_sized stores 130 in pref_font_size and applies it with Zoom(130).
        shadowOf(activity).clickMenuItem(R.id.large_sized);
        assertEquals(130, XaverApplication.preferences.getInt("pref_font_size", 0));
        assertEquals("Zoom(130)", web().getLastEvaluatedJavascript());

        View page = shown().getCurrentPage().getWebView();
        // A link to another content file with an anchor loads b, and once the page has finished,
        // the anchor is applied through location.hash.
        web().getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) page,
                Uri.fromFile(new File(XaverApplication.contentPath, "z/b.html")) + "#zwei");
        idle();
        assertEquals("b", shown().getCurrentContent().info.pageName);
        web().getWebViewClient().onPageFinished(null, null);
        assertEquals("location.hash = '#zwei'", web().getLastEvaluatedJavascript());

        // An mp4 link opens VideoViewer with the file name minus its extension as videoId; with no
        // downloaded file, the viewer finishes at once.
        web().getWebViewClient().shouldOverrideUrlLoading(null, "file:///data/videos/intro.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewer.class.getName(), video.getComponent().getClassName());
        assertEquals("intro", video.getStringExtra("videoId"));
        assertTrue(Robolectric.buildActivity(VideoViewer.class, video).setup().get().isFinishing());
    }

    @Test
    public void pendingVideoDownloadPlays() throws Exception {
        // The file is served under pending/ and listed by relative name; refreshFeeds downloads it
        // into downloadDir, after which the viewer stays open.
        write(serve(), "pending/intro.mp4", "v");
        app.downloads.pending = new Settings.Pending();
        app.downloads.pending.baseUrl = app.settings.serverUrl + "/pending";
        app.downloads.pending.files.add(new File("intro.mp4"));
        activity.refreshFeeds();
        await(() -> new File(XaverApplication.downloadDir, "intro.mp4").isFile());
        Intent intent = new Intent(app, VideoViewer.class).putExtra("videoId", "intro");
        assertFalse(Robolectric.buildActivity(VideoViewer.class, intent).setup().get().isFinishing());
    }
}
