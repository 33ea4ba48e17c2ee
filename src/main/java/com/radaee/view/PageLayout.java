/*
 * Places the pages of a document in a vertical stack, and keeps scroll, zoom, rendered bitmaps and
 * the text selection consistent with it. Page positions in tops are measured at zoom 1 and
 * multiplied by zoom on use, so zooming never rebuilds them; setSize recomputes them and drops all
 * rendering. draw starts a PageTask for each visible page on the RenderThread, adds PageTiles
 * while zoom is above 1, and releases pages that leave the view. toPage turns view points into
 * page units for TextSelection.
 */
package com.radaee.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.radaee.pdf.Document;

/**
 * Lays the pages one below the other, fitted to the view's width and zoomed by 1 to 3; rendered
 * whole through PageTask, and in strips through PageTiles while zoomed in.
 */
public final class PageLayout {
    private static final float MAX_ZOOM = 3;
    private final Document doc;
    private final View view;
    private final RenderThread thread;
    private final PageTask[] tasks;
    private final PageTiles[] tiles;
    private final Paint white = new Paint();
    /**
     * tops[i] is the y of page i at zoom 1 and tops[doc.b] the height of the whole stack; doc.b +
     * 1 entries let tops[i + 1] exist for every page.
     */
    private float[] tops;
    /**
     * Pixels per page unit at zoom 1; it is set by setSize.
     */
    private float fitScale;
    private float zoom = 1;
    private int width;
    private int height;
    /**
     * Offsets in pixels at the current zoom, kept in bounds by scrollBy.
     */
    private float scrollX;
    private float scrollY;
    private TextSelection selection;
    private int selectionPage;
    /**
     * The long-press point as toPage returned it; selectTo extends the selection from here.
     */
    private float[] selectionStart;

    public PageLayout(Document doc, final View view) {
        this.doc = doc;
        this.view = view;
        tasks = new PageTask[doc.b];
        tiles = new PageTiles[doc.b];
        tops = new float[doc.b + 1];
        white.setColor(Color.WHITE);
        // The handler runs on the main looper, so invalidate happens on the UI thread whichever
        // thread sends the messages.
        thread = new RenderThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 0: a page is rendered; the 100 ms ping redraws while strips may have been rendered
                if (msg.what == 0 || (msg.what == 100 && zoom > 1)) view.invalidate();
            }
        });
        thread.start();
    }

    /** The zoom factor, 1 when the pages fit the width. */
    public float getZoom() {
        return zoom;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Starting at 1 keeps fitScale finite when there are no pages or every doc.b(i) is 0.
        // Example: width 1080 and doc.b values 600 and 540 give fitScale 1080 / 600 = 1.8.
        float widest = 1;
        for (int i = 0; i < doc.b; i++) {
            widest = Math.max(widest, doc.b(i));
        }
        fitScale = width / widest;
        for (int i = 0; i < doc.b; i++) {
            tops[i + 1] = tops[i] + doc.c(i) * fitScale;
            // Each bitmap was rendered at the previous fitScale, so every page is released and
            // rendered again on the next draw.
            release(i);
        }
        // Clamps the scroll to the new bounds and redraws.
        scrollBy(0, 0);
    }

    private float scale() {
        return fitScale * zoom;
    }

    /** Zooms by the factor around the focus point of the view. */
    public void zoomBy(float factor, float focusX, float focusY) {
        float old = zoom;
        // Example: zoom 2.5 and factor 1.5 give 3.75, clamped to 3; when the clamp leaves zoom
        // unchanged, zoom / old is 1 and the scroll stays.
        zoom = Math.max(1, Math.min(MAX_ZOOM, zoom * factor));
        // Keeps the point under the focus fixed: at zoom 1 with scrollX 0 and focusX 100, factor 2
        // gives scrollX (0 + 100) * 2 - 100 = 100, so layout x 200 shows at view x 100 again.
        scrollX = (scrollX + focusX) * zoom / old - focusX;
        scrollY = (scrollY + focusY) * zoom / old - focusY;
        scrollBy(0, 0);
    }

    public void scrollBy(float dx, float dy) {
        // The upper bound goes negative when the content is smaller than the view (always for
        // scrollX at zoom 1); Math.max then pins the scroll at 0.
        scrollX = Math.max(0, Math.min(scrollX + dx, width * zoom - width));
        scrollY = Math.max(0, Math.min(scrollY + dy, tops[doc.b] * zoom - height));
        view.invalidate();
    }

    public void draw(Canvas canvas) {
        float scale = scale();
        for (int i = 0; i < doc.b; i++) {
            // tops is at zoom 1, so it is multiplied by zoom before the scroll is subtracted.
            float top = tops[i] * zoom - scrollY;
            float bottom = tops[i + 1] * zoom - scrollY;
            if (bottom <= 0 || top >= height) {
                // A page out of view gives up its task and tiles, so it keeps no rendering while
                // hidden.
                release(i);
                continue;
            }
            float left = -scrollX;
            RectF page = new RectF(left, top, left + doc.b(i) * scale, bottom);
            canvas.drawRect(page, white);
            if (tasks[i] == null) {
                // The task renders at fitScale, not at the zoomed scale; drawBitmap stretches its
                // bitmap over the zoomed rectangle, and while zoom > 1 the tiles drawn over it are
                // sharper.
                tasks[i] = new PageTask(doc, i, fitScale);
                thread.queueTask(tasks[i]);
            }
            // Until the task has a bitmap only the white rectangle shows; the handler's invalidate
            // brings a later draw.
            if (tasks[i].bitmap != null) canvas.drawBitmap(tasks[i].bitmap, null, page, null);
            if (zoom > 1) {
                drawTiles(canvas, i, left, top, scale);
            } else {
                releaseTiles(i);
            }
            if (selection != null && selectionPage == i) selection.drawHighlight(canvas, scale, doc.c(i), (int) left, (int) top);
        }
    }

    private void drawTiles(Canvas canvas, int pageNo, float left, float top, float scale) {
        float pageWidth = doc.b(pageNo);
        float pageHeight = doc.c(pageNo);
        // A tile edge is the shorter page side in pixels at the current scale, so any zoom change
        // alters tileSize and replaces the PageTiles.
        int tileSize = (int) (Math.min(pageWidth, pageHeight) * scale);
        if (tiles[pageNo] == null || tiles[pageNo].tileSize != tileSize) {
            releaseTiles(pageNo);
            tiles[pageNo] = new PageTiles(doc, pageNo, tileSize, Bitmap.Config.ARGB_8888);
        }
        PageTiles pageTiles = tiles[pageNo];
        // the visible part of the page in page units, y up
        float visibleLeft = Math.max(0, -left / scale);
        float visibleRight = Math.min(pageWidth, (width - left) / scale);
        // Page units run y up, so the view's top maps to pageHeight minus the part scrolled off.
        // Example: scale 2, pageHeight 800 and top -200 give visibleTop 800 - 100 = 700.
        float visibleTop = pageHeight - Math.max(0, -top / scale);
        float visibleBottom = pageHeight - Math.min(pageHeight, (height - top) / scale);
        // Tiles from the index at the top-left visible corner through the one at the bottom-right
        // are queued; all others are recycled.
        int first = pageTiles.indexAt(visibleLeft, visibleTop);
        int last = pageTiles.indexAt(visibleRight, visibleBottom);
        for (int k = 0; k < pageTiles.tiles.length; k++) {
            if (k >= first && k <= last) {
                thread.queueTileRender(pageTiles, k);
            } else {
                thread.recycleTile(pageTiles, k);
            }
        }
        // The view position of the visible part's top-left corner: left plus its page x, and top
        // plus its distance below the page's top edge.
        pageTiles.draw(canvas, visibleLeft, visibleTop, visibleRight, visibleBottom, (int) (left + visibleLeft * scale),
                (int) (top + (pageHeight - visibleTop) * scale), scale);
    }

    private void release(int pageNo) {
        if (tasks[pageNo] != null) {
            thread.cancelTask(tasks[pageNo]);
            tasks[pageNo] = null;
        }
        releaseTiles(pageNo);
    }

    private void releaseTiles(int pageNo) {
        if (tiles[pageNo] != null) {
            for (int k = 0; k < tiles[pageNo].tiles.length; k++) {
                thread.recycleTile(tiles[pageNo], k);
            }
            tiles[pageNo] = null;
        }
    }

    /** The page under a view point and the point in that page's units (y up); null off the pages. */
    private float[] toPage(float x, float y) {
        float layoutY = y + scrollY;
        for (int i = 0; i < doc.b; i++) {
            if (layoutY >= tops[i] * zoom && layoutY < tops[i + 1] * zoom) {
                // Example: zoom 1, fitScale 2, tops[0] 0, doc.c(0) 800, no scroll and a touch at
                // (100, 300) give page 0, x 50 and y 800 - 150 = 650.
                return new float[]{i, (x + scrollX) / scale(), doc.c(i) - (layoutY - tops[i] * zoom) / scale()};
            }
        }
        return null;
    }

    /** Selects the word under the view point. */
    public void selectWord(float x, float y) {
        // Closing the previous TextSelection first keeps at most one open.
        clearSelection();
        float[] point = toPage(x, y);
        if (point == null) return;
        selectionPage = (int) point[0];
        selectionStart = point;
        selection = new TextSelection(doc.a(selectionPage));
        // Start and end are both the press point.
        selection.select(point[1], point[2], point[1], point[2]);
        view.invalidate();
    }

    /** Extends the selection from where it started to the view point, on the same page. */
    public void selectTo(float x, float y) {
        float[] point = toPage(x, y);
        // Moves off the pages or onto another page leave the last selection as it was.
        if (selection == null || point == null || (int) point[0] != selectionPage) return;
        selection.select(selectionStart[1], selectionStart[2], point[1], point[2]);
        view.invalidate();
    }

    public String selectedText() {
        // null when nothing is selected; PDFLayoutView then copies nothing.
        return selection == null ? null : selection.getText();
    }

    public void clearSelection() {
        if (selection != null) {
            selection.close();
            selection = null;
            view.invalidate();
        }
    }

    /** Releases every page and stops the render thread. */
    public void destroy() {
        clearSelection();
        for (int i = 0; i < doc.b; i++) {
            release(i);
        }
        thread.destroy();
    }
}
