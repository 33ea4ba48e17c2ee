/*
 * Robolectric tests for the PDF viewer, run on the harness's fresh app. The pdf helper builds a
 * one-page document with PDFBox. article installs that document as page a of product z and opens
 * it in MainActivity. open loads a file into a Document. The other tests drive the viewer's parts
 * directly: tile splitting and rendering on a RenderThread, page tasks and PageLayout redraws, and
 * word-wise text selection. Work on the render thread is waited for with await, which keeps idling
 * the main looper.
 */
package com.radaee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.reader.PDFLayoutView;

import de.belrinor.weblaw.zeitschriften.app.AppHarness;
import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.R;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.content.PdfPagerAdapter;
import de.belrinor.weblaw.zeitschriften.app.data.DataTest;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PdfTest extends AppHarness {

    /** A 100 x 250 page with "Hallo Welt" at (10, 200) in 20 pt, protected by a password if one is given. */
    static File pdf(File file, String password) throws Exception {
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            // PDF coordinates start at the bottom left, so the baseline at y 200 lies 50 points
            // below the top of the 250-high page. The touch tests aim at 45 from the top, which is
            // inside the glyphs.
            PDPage page = new PDPage(new PDRectangle(100, 250));
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 20);
                text.newLineAtOffset(10, 200);
                text.showText("Hallo Welt");
                text.endText();
            }
            // The password passed in becomes the user password, so opening the file needs it.
            if (password != null) doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            doc.save(file);
        }
        return file;
    }

    static Document open(File file) {
        Document doc = new Document();
        // Fails the calling test unless the call on the path returns 0.
        assertEquals(0, doc.a(file.getPath()));
        return doc;
    }

    private MainActivity article(String pdfText) throws Exception {
        DataTest.buildProduct("z");
        File file = new File(XaverApplication.contentPath, "z/a.pdf");
        // When text is given, the file holds that text instead of a PDF; the error test uses this.
        if (pdfText == null) pdf(file, null);
        else write(file.getParentFile(), "a.pdf", pdfText);
        MainActivity activity = start();
        activity.contentLoader.loadArticle("z", "a", null);
        idle();
        return activity;
    }

    @Test
    public void articlePdfIsShownSwitchedToHtmlAndHoldsSwipesWhenZoomed() throws Exception {
        MainActivity activity = article(null);
        PdfPagerAdapter pages = (PdfPagerAdapter) activity.getContentFragment().getPagerAdapter();
        assertTrue(pages.isPdfShown());
        // After zooming in, the pager must not take a horizontal move of 500 pixels, so the
        // gesture reaches the PDF view instead of turning the page.
        pages.getPdfView().layout.zoomBy(2, 0, 0);
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500, 0, 0);
        assertFalse(activity.getContentFragment().viewPager.onInterceptTouchEvent(move));
        shadowOf(activity).clickMenuItem(R.id.switch_content_to_html);
        assertFalse(pages.isPdfShown());
        // Switching to HTML must be remembered as showPDFView false.
        assertFalse(XaverApplication.preferences.getBoolean("showPDFView", true));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void longPressThenDragSelectsInsideThePagerAndCopiesTheText() throws Exception {
        MainActivity activity = article(null);
        PDFLayoutView pdfView = ((PdfPagerAdapter) activity.getContentFragment().getPagerAdapter()).getPdfView();
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        pdfView.getLocationInWindow(at);
        // The page is 100 points wide, so scale turns page points into view pixels, assuming the
        // page fills the view's width.
        float scale = pdfView.getWidth() / 100f;
        float y = at[1] + 45 * scale;
        // These events go through the decor view in window coordinates, so the pager sees them
        // before the PDF view does. x 15 lies in Hallo and x 70 in Welt.
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 15 * scale, y);
        // Idling for a second, longer than the platform's long-press timeout, turns the down event
        // into a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(window, MotionEvent.ACTION_MOVE, at[0] + 70 * scale, y);
        touch(window, MotionEvent.ACTION_UP, at[0] + 70 * scale, y);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hallo Welt", clipboard.getPrimaryClip().getItemAt(0).getText());

        // Here the view gets events in its own coordinates. After a long press that ends in
        // CANCEL, the next down must leave no selected text.
        touch(pdfView, MotionEvent.ACTION_DOWN, 15 * scale, 45 * scale);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(pdfView, MotionEvent.ACTION_CANCEL, 15 * scale, 45 * scale);
        touch(pdfView, MotionEvent.ACTION_DOWN, 15 * scale, 45 * scale);
        assertNull(pdfView.layout.selectedText());
    }

    @Test
    public void pdfErrorsAreToldByTheirCode() throws Exception {
        // A path with no file must give -10.
        assertEquals(-10, new Document().a("/missing.pdf"));
        article("no pdf");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("PDF ist beschädigt oder hat ein falsches Format"));
        // Once the same article has a user password, a new activity must show the password toast.
        pdf(new File(XaverApplication.contentPath, "z/a.pdf"), "geheim");
        start().contentLoader.loadArticle("z", "a", null);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("PDF ist Passwortgeschützt"));
    }

    @Test
    public void tilesSplitThePageAndDrawOnceRendered() throws Exception {
        Document doc = open(pdf(new File(app.getCacheDir(), "t.pdf"), null));
        PageTiles tiles = new PageTiles(doc, 0, 40, Bitmap.Config.ARGB_8888);
        // With 40 as the third argument, the page must split into 2 tiles, the second of size 60.
        // y 250 maps to tile 0 and y 0 to tile 1.
        assertEquals(2, tiles.tiles.length);
        assertEquals(60, tiles.tiles[1].size);
        assertEquals(0, tiles.indexAt(0, 250));
        assertEquals(1, tiles.indexAt(0, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 250, Bitmap.Config.ARGB_8888));
        assertTrue(tiles.draw(canvas, 0, 250, 100, 0, 0, 0, 1));

        RenderThread thread = new RenderThread(new Handler(Looper.getMainLooper()));
        thread.start();
        thread.queueTileRender(tiles, 0);
        await(() -> tiles.tiles[0].state == PageTiles.Tile.RENDERED);
        assertTrue(tiles.draw(canvas, 0, 250, 100, 200, 0, 0, 1));
        int[] pixels = new int[40 * 40];
        tiles.tiles[0].bitmap.getPixels(pixels, 0, 40, 0, 0, 40, 40);
        // Some pixel in the rendered tile's 40 by 40 corner must be non-white, which shows the
        // text was drawn.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p != Color.WHITE));

        PageTiles.Tile rendered = tiles.tiles[0];
        thread.recycleTile(tiles, 0);
        // Recycling sets the tile to IDLE at once, while its bitmap is released later, which the
        // await waits for.
        assertEquals(PageTiles.Tile.IDLE, tiles.tiles[0].state);
        await(() -> rendered.bitmap == null);
        PageTiles.Tile queued = tiles.tiles[1];
        synchronized (doc) { // the worker waits for the page size until the tile is recycled
            thread.queueTileRender(tiles, 1);
            thread.recycleTile(tiles, 1);
        }
        // A render queued and then recycled while the worker is held must end with the tile
        // detached from its page, in IDLE_RECYCLE and without a bitmap.
        await(() -> queued.page == null && queued.state == PageTiles.Tile.IDLE_RECYCLE);
        assertNull(queued.bitmap);
        thread.destroy();
    }

    @Test
    public void pageTasksRenderOnceAndCancelledOnesAreDropped() throws Exception {
        Document doc = open(pdf(new File(app.getCacheDir(), "t.pdf"), null));
        List<Integer> results = new ArrayList<>();
        RenderThread thread = new RenderThread(new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 0) results.add(msg.what);
            }
        });
        thread.start();
        PageTask task = new PageTask(doc, 0, 1);
        thread.queueTask(task);
        // Queuing the same task twice must still produce a single result message.
        thread.queueTask(task);
        await(() -> task.status == 1 && results.size() == 1);
        // With 1 as the last argument, the bitmap matches the page's 100-point width.
        assertEquals(100, task.bitmap.getWidth());
        thread.cancelTask(task);
        // Cancelling a finished task keeps its status at 1, but its bitmap is released afterwards.
        assertEquals(1, task.status);
        await(() -> task.bitmap == null);

        View view = new View(app);
        PageLayout layout = new PageLayout(doc, view);
        layout.setSize(100, 250);
        shadowOf(view).clearWasInvalidated();
        layout.draw(new Canvas(Bitmap.createBitmap(100, 250, Bitmap.Config.ARGB_8888)));
        // The view must be invalidated once the render started by draw completes.
        await(() -> shadowOf(view).wasInvalidated());
        layout.destroy();

        File square = new File(app.getCacheDir(), "s.pdf");
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage(new PDRectangle(200, 200)));
            pdf.save(square);
        }
        layout = new PageLayout(open(square), view);
        // A 200-point square shown at 105 by 105 and zoomed twice is drawn with no assertion; the
        // test only needs it not to throw.
        layout.setSize(105, 105);
        layout.zoomBy(2, 0, 0);
        layout.draw(new Canvas(Bitmap.createBitmap(105, 105, Bitmap.Config.ARGB_8888)));
        layout.destroy();

        PageTask cancelled = new PageTask(doc, 0, 1);
        cancelled.queued = true;
        thread.cancelTask(cancelled);
        // A task marked queued but never handed to the thread must end with status -1.
        assertEquals(-1, cancelled.status);
        thread.destroy();
    }

    @Test
    public void selectionGrowsToWholeWordsWithTextAndHandles() throws Exception {
        Document doc = open(pdf(new File(app.getCacheDir(), "t.pdf"), null));
        TextSelection selection = new TextSelection(doc.a(0));
        assertNull(selection.getText());
        // Selecting a single point inside Hallo, in page coordinates with y 205 just above the
        // baseline, grows to the whole word.
        selection.select(15, 205, 15, 205);
        assertEquals("Hallo", selection.getText());
        selection.select(70, 205, 15, 205);
        assertEquals("Hallo Welt", selection.getText());
        // Dragging from x 70 back to x 15 marks the selection as reversed.
        assertTrue(selection.reversed);
        int[] start = selection.getStartHandle(1, 250, 0, 0);
        int[] end = selection.getEndHandle(1, 250, 0, 0);
        // Because the drag was reversed, the start handle lies right of the end handle. Its second
        // value must stay below 50, the baseline's distance from the top of the page.
        assertTrue(start[0] > end[0] && start[1] < 50 && start[3] > start[1]);
        selection.drawHighlight(new Canvas(Bitmap.createBitmap(100, 250, Bitmap.Config.ARGB_8888)), 1, 250, 0, 0);
    }
}
