/*
 * Tests the update flow end to end through MainActivity. serveAndStart writes the files the
 * activity fetches into the folder from serve(): a feed listing product zfr at version 2 and a
 * feed product news with one entry, zfr's index and page, and a pending file. It then queues a
 * pending download and starts the activity. The first test follows the refresh through to a built
 * product and its message dialog. The second checks an inactive UpdateTask and a refresh that
 * cannot reach its feed. The third deletes a built product and checks that its files, pages and
 * version are gone.
 */
package de.belrinor.weblaw.zeitschriften.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import de.belrinor.weblaw.zeitschriften.app.content.StaticContent;
import de.belrinor.weblaw.zeitschriften.app.data.DataTest;
import de.belrinor.weblaw.zeitschriften.app.data.FeedDao;
import de.belrinor.weblaw.zeitschriften.app.data.PageDao;
import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;
import de.belrinor.weblaw.zeitschriften.app.data.UpdateTable;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;
import de.belrinor.weblaw.zeitschriften.app.sync.ContentCache;
import de.belrinor.weblaw.zeitschriften.app.update.UpdateTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class UpdateTest extends AppHarness {

    private MainActivity serveAndStart() throws Exception {
        File folder = serve();
        write(folder, "feed.json", "{\"products\":[{\"id\":\"zfr\",\"title\":\"ZfR\",\"version\":2},{\"id\":\"news\","
                + "\"title\":\"News\",\"feed\":true,\"entries\":[{\"guid\":\"n1\",\"title\":\"Eins\",\"date\":5}]}]}");
        write(folder, "zfr/index.json", "[{\"id\":1,\"parent\":0,\"name\":\"a\",\"title\":\"A\"}]");
        write(folder, "zfr/a.html", "<p>Text</p>");
        write(folder, "pending/x.txt", "x");
        // A pending download of x.txt, based at the pending folder, is set before start so the
        // first test can wait for x.txt to appear in the download directory.
        app.downloads.pending = new Settings.Pending();
        app.downloads.pending.baseUrl = app.settings.serverUrl + "/pending";
        app.downloads.pending.files.add(new File("x.txt"));
        return start();
    }

    @Test
    public void refreshStoresTheFeedThenTheUpdateIsFetchedAndBuilt() throws Exception {
        MainActivity activity = serveAndStart();
        // Before the refresh, the zfr record holds status 3. After refreshFeeds builds the update
        // it drops to 0.
        await(() -> UpdateTable.exists("zfr") && new File(XaverApplication.downloadDir, "x.txt").isFile());
        assertEquals(3, UpdateTable.findByProductId("zfr").updateStatus);
        assertEquals("Eins", FeedDao.getRow("news", "n1").title);
        assertFalse(UserData.isFeedDownloadDue());
        await(() -> KioskBuilder.outputFile().isFile());

        activity.refreshFeeds();
        // Both conditions are needed: the task must have ended and page a from zfr/index.json must
        // be findable, or the status and version checks could run before the build.
        await(() -> activity.downloadTask == null && PageDao.getArticleId("zfr", "a") != -1);
        assertEquals(0, UpdateTable.findByProductId("zfr").updateStatus);
        assertEquals(2, ProductStore.find("zfr").version);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("„ZfR“ wurde aktualisiert.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // Clearing the content cache empties the download directory, including the x.txt fetched
        // at start.
        ContentCache.clear();
        assertEquals(0, XaverApplication.downloadDir.list().length);
    }

    @Test
    public void failedFetchIsToldAndCancelledUpdateKeepsItsRecord() throws Exception {
        MainActivity activity = serveAndStart();
        await(() -> UpdateTable.exists("zfr"));
        // The callback throws if it runs. With active set to false the task must finish without
        // calling it, leaving the record at status 3 and the version at 0.
        UpdateTask update = new UpdateTask(activity, "zfr", () -> {
            throw new AssertionError("ran");
        });
        update.active = false;
        update.start();
        update.join();
        idle();
        assertEquals(3, UpdateTable.findByProductId("zfr").updateStatus);
        assertEquals(0, ProductStore.find("zfr").version);

        // With feed.json gone the refresh fails, and the text passed to startRefreshTask is what
        // appears as a toast.
        new File(serverFolder, "feed.json").delete();
        activity.startRefreshTask("Keine Verbindung");
        await(() -> "Keine Verbindung".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deletingAProductRemovesItsContentAndShowsTheDefaultPage() throws Exception {
        // The version is set to 4 so that the reset to 0 after deletion is visible.
        DataTest.buildProduct("z");
        ProductStore.setVersion("z", 4);
        MainActivity activity = start();
        // Article a is loaded first so the current content is an article, not the kiosk page, when
        // the deletion starts.
        activity.contentLoader.loadArticle("z", "a", null);
        idle();
        activity.deleteProduct("z", null);
        assertEquals("Produkt „Titel z“ wird gelöscht …",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        await(() -> activity.getCurrentContent() instanceof StaticContent);
        assertEquals("kiosk", activity.getCurrentContent().info.pageName);
        assertFalse(new File(XaverApplication.contentPath, "z").exists());
        assertEquals(-1, PageDao.getArticleId("z", "a"));
        // Once the deletion has finished, no LoadingDialog fragment remains.
        assertNull(activity.getFragmentManager().findFragmentByTag("LoadingDialog"));
        assertEquals(0, ProductStore.find("z").version);
    }
}
