/*
 * Tests the storage layer over the app's databases and preferences, and provides seeding helpers
 * that UpdateTest also uses. product saves a one-item subscription list. feed adds a feed product
 * with dated entries. buildProduct writes index.json and two HTML pages, then runs BuildTask to
 * fill the page tables. The tests cover user values and key hashing, update records, products and
 * subscriptions, the page tree with anchors and search, feed order and read flags, and history
 * with bookmarks.
 */
package de.belrinor.weblaw.zeitschriften.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import de.belrinor.weblaw.zeitschriften.app.AppHarness;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.toc.BuildCallback;
import de.belrinor.weblaw.zeitschriften.app.toc.BuildTask;
import de.belrinor.weblaw.zeitschriften.app.util.Hasher;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class DataTest extends AppHarness {

    /**
     * Saving a list of one replaces the subscriptions. After two calls only the later product is
     * subscribed, though both stay stored, as the products test checks.
     */
    static void product(String id, boolean feed) {
        ProductStore.saveSubscriptions(Arrays.asList(new ProductStore.Product(id, "Titel " + id, feed)));
    }

    /** Stores a feed product with entries newest first, each titled by its guid with link http://x/guid. */
    public static void feed(String id, String... guids) {
        product(id, true);
        for (int i = 0; i < guids.length; i++) {
            FeedDao.FeedRow row = new FeedDao.FeedRow();
            row.guid = guids[i];
            row.title = guids[i];
            row.link = "http://x/" + guids[i];
            row.html = "<p>" + guids[i] + "</p>";
            // Dates fall by one per guid (1000, 999, 998 …), so the first guid passed is the
            // newest and takes position 0.
            row.date = 1000 - i;
            FeedDao.save(id, row);
        }
    }

    /** Unpacks a product: issue 1 > part 2 > articles a (3) and b (4), and an entry (5) for the anchor zwei in b. */
    public static void buildProduct(String id) throws Exception {
        product(id, false);
        File dir = new File(XaverApplication.contentPath, id);
        write(dir, "index.json", "[{\"id\":1,\"parent\":0,\"name\":\"heft\",\"title\":\"Heft\"},"
                + "{\"id\":2,\"parent\":1,\"name\":\"teil\",\"title\":\"Teil\"},"
                + "{\"id\":3,\"parent\":2,\"name\":\"a\",\"title\":\"Artikel A\"},"
                + "{\"id\":4,\"parent\":2,\"name\":\"b\",\"title\":\"Artikel B\"},"
                + "{\"id\":5,\"parent\":2,\"name\":\"b\",\"title\":\"B, Teil II\",\"anchor\":\"zwei\"}]");
        write(dir, "a.html", "<html><body><p>Mietrecht heute</p></body></html>");
        write(dir, "b.html", "<html><body><p id=\"zwei\">Vertragsrecht</p></body></html>");
        // Runnable::run as the executor runs the task's work on the calling thread, so the built
        // page rows are there once buildProduct returns. The callbacks do nothing.
        new BuildTask(null, new BuildCallback() {
            public void onBuildFinished() {
            }

            public void onProductChanged(ProductStore.Product product) {
            }
        }).executeOnExecutor(Runnable::run);
    }

    @Test
    public void userDataKeepsSecureKeysInPreferencesAndReplacesValues() {
        // Checks values from the app's loaded configuration: the large font size, the feed URL and
        // a content path under the files directory.
        assertEquals(130, app.config.fontSizes.large.value);
        assertEquals("http://127.0.0.1:8765/feed.json", app.downloads.feeds.url);
        assertEquals(new File(app.getFilesDir(), "content"), XaverApplication.contentPath);
        // The password lands in the preferences and login does not. The second login value
        // replaces the first, so berta is read back.
        UserData.setValue("password", "geheim");
        UserData.setValue("login", "anna");
        UserData.setValue("login", "berta");
        assertEquals("geheim", XaverApplication.preferences.getString("password", null));
        assertNull(XaverApplication.preferences.getString("login", null));
        assertEquals("berta", UserData.getValue("login"));
        assertTrue(UserData.hasSavedCredentials());
        // clearCredentials leaves login readable but makes hasSavedCredentials false.
        UserData.clearCredentials();
        assertEquals("berta", UserData.getValue("login"));
        assertFalse(UserData.hasSavedCredentials());

        // An upper-case TRUE reads as true, while an absent key reads as false.
        UserData.setValue("flag", "TRUE");
        assertTrue(UserData.getBoolean("flag"));
        assertFalse(UserData.getBoolean("missing"));
        // A feed download is due until saveFeedDownloadTime records one.
        assertTrue(UserData.isFeedDownloadDue());
        UserData.saveFeedDownloadTime();
        assertFalse(UserData.isFeedDownloadDue());

        // plain is taken before userSpecificHash is switched on, so it is the upper-case hash of k
        // alone. With the switch on, the stored login is appended first: k plus berta is hashed as
        // kberta.
        String plain = UserData.hashKey("k");
        XaverApplication.getSession().settings.userSpecificHash = true;
        assertEquals(new Hasher().hash("kberta").toUpperCase(), UserData.hashKey("k"));
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", new Hasher().hash("abc").toUpperCase());
        assertEquals(new Hasher().hash("k").toUpperCase(), plain);
    }

    @Test
    public void updateRecordsAreMatchedByProductId() {
        product("p1", false);
        // allHaveRecords is false while the subscribed p1 has no update record.
        assertFalse(UpdateTable.allHaveRecords());
        UpdateTable.UpdateRecord record = new UpdateTable.UpdateRecord();
        record.productId = "p1";
        record.newVersion = 2;
        record.updateStatus = 3;
        assertTrue(UpdateTable.insert(record) > 0);
        record.updateStatus = 0;
        // The id is changed to 999, yet the stored row still gets status 0 and no second row
        // appears, so update finds the row by productId.
        record.id = 999;
        UpdateTable.update(record);
        assertEquals(0, UpdateTable.findByProductId("p1").updateStatus);
        assertEquals(1, UpdateTable.getAll().size());
        assertTrue(UpdateTable.exists("p1") && UpdateTable.allHaveRecords());
        UpdateTable.deleteByProductId("p1");
        assertNull(UpdateTable.findByProductId("p1"));
    }

    @Test
    public void productsKeepTheirVersionAndOnlyListedOnesAreSubscribed() {
        product("p1", false);
        // The version set here survives the following saveSubscriptions, which only retitles p1 to
        // Neu.
        ProductStore.setVersion("p1", 4);
        ProductStore.saveSubscriptions(Arrays.asList(new ProductStore.Product("p2", "Feed", true),
                new ProductStore.Product("p1", "Neu", false)));
        // This call leaves p2 as the sole subscription while p1 stays stored: getAll gives 2,
        // getSubscriptions 1.
        product("p2", true);
        assertEquals(4, ProductStore.find("p1").version);
        assertEquals("Neu", ProductStore.productTitle("p1"));
        assertEquals(2, ProductStore.getAll().size());
        assertEquals("p2", ProductStore.getSubscriptions().get(0).productId);
        assertEquals(1, ProductStore.getSubscriptions().size());
        assertTrue(ProductStore.find("p2").isFeed());
        assertNull(ProductStore.find("none"));
    }

    @Test
    public void pagesFormATreeWithArticlesAnchorsAndAncestors() throws Exception {
        buildProduct("z");
        // Only pages 3 (a) and 4 (b) are articles. heft is a container, so its lookup gives -1.
        // Entry 5 shares the name b and does not displace page 4.
        assertEquals(Arrays.asList(3L, 4L), ArticleDao.getArticleIds("z", 3));
        assertEquals(4, PageDao.getArticleId("z", "b"));
        assertEquals(-1, PageDao.getArticleId("z", "heft"));
        assertEquals("Artikel B", PageDao.getTitle("z", 4));
        // Column 2 is read, so the cursor carries a column after the two names passed to
        // projection, and it holds page id 4.
        Cursor page = PageDao.findPage("z", PageDao.projection(new String[]{"name", "page_id"}), "b");
        assertTrue(page.moveToFirst());
        assertEquals(4, page.getLong(2));
        page.close();

        // Anchor zwei in page 4 selects entry 5. An anchor that matches nothing falls back to the
        // article page itself, 4.
        assertEquals(5, TocBuilder.findPageIndex("z", 4, "zwei"));
        assertEquals(4, TocBuilder.findPageIndex("z", 4, "none"));
        assertEquals(2, TocBuilder.findTocIndex("z", 5));
        assertEquals(Arrays.asList(0, 1, 2), TocBuilder.findAncestorPages("z", 4, "zwei"));
        assertEquals(Arrays.asList(0), TocBuilder.findAncestorPages("z", 1, null));
        assertEquals("Heft", TocBuilder.pageTitle("z", 1));

        // Search matches the body text of a.html. Only one page contains Mietrecht, and column 2
        // holds its name a.
        Cursor found = PageDao.search("Mietrecht");
        assertTrue(found.moveToFirst());
        assertEquals("a", found.getString(2));
        assertEquals(1, found.getCount());
        found.close();
    }

    @Test
    public void feedEntriesAreNewestFirstAndKeepTheirReadFlag() {
        feed("f", "g3", "g2", "g1");
        // With guids g3, g2, g1, g3 has date 1000 and position 0, and g1 sits at position 2. An
        // unknown guid gives -1.
        assertEquals(0, FeedDao.getPosition("f", "g3"));
        assertEquals("g1", FeedDao.getGuid("f", 2));
        assertEquals(-1, FeedDao.getPosition("f", "none"));
        // The row is read back after markRead, so saving it with a new title still shows read 1 in
        // column 3 alongside the new title.
        FeedDao.markRead("f", "g2");
        FeedDao.FeedRow again = FeedDao.getRow("f", "g2");
        again.title = "Neu";
        FeedDao.save("f", again);
        Cursor rows = FeedDao.query("f", FeedDao.LIST_PROJECTION, "g2");
        assertTrue(rows.moveToFirst());
        assertEquals("Neu", rows.getString(1));
        assertEquals(1, rows.getInt(3));
        rows.close();
        Cursor byGuid = FeedDao.queryFeeds("g2", "feeds", "f");
        assertTrue(byGuid.moveToFirst());
        assertEquals("g2", byGuid.getString(0));
        byGuid.close();
    }

    @Test
    public void historyIsNewestFirstAndBookmarksCarryComments() throws Exception {
        FeedStore.addToHistory(app, "p", "alt", "Alt");
        // The sleep keeps the two history entries from sharing a time, so newest-first order
        // reliably puts neu first.
        Thread.sleep(2);
        FeedStore.addToHistory(app, "p", "neu", "Neu");
        Cursor last = FeedStore.queryLast(app, FeedStore.DEFAULT_ORDER);
        assertTrue(last.moveToFirst());
        assertEquals("p", last.getString(1));
        assertEquals("neu", last.getString(2));
        last.close();
        assertEquals(2, FeedStore.queryHistory(app, FeedStore.HISTORY_PROJECTION).getCount());

        long id = BookmarkDao.create(app, "p", "seite", "Seite");
        assertEquals(id, BookmarkDao.findBookmarkId(app, "seite"));
        // A new bookmark's comment reads as an empty string.
        assertEquals("", BookmarkDao.getComment(app, id));
        BookmarkDao.setComment(app, id, "wichtig");
        assertEquals("wichtig", BookmarkDao.getComment(app, id));
        BookmarkDao.delete(app, id);
        assertFalse(BookmarkDao.exists(app, id));
        // Once the bookmark is deleted, looking up its name gives 0.
        assertEquals(0, BookmarkDao.findBookmarkId(app, "seite"));
    }
}
