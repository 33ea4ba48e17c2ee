/*
 * Renders one page into a bitmap while PageLayout draws whatever bitmap has been published. render
 * checks status before and after the slow drawing step, so a task cancelled in the meantime
 * (status -1) recycles its bitmap instead of publishing it. destroy frees the page and the bitmap.
 */
package com.radaee.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

/**
 * Renders one whole page into a bitmap at a given scale on the render thread. status: 0 queued,
 * -1 cancelled, 1 rendered.
 */
public final class PageTask {
    boolean queued;
    int status;
    Page page;
    final Document doc;
    final int pageNo;
    final float scale;
    Bitmap bitmap;

    PageTask(Document doc, int pageNo, float scale) {
        this.doc = doc;
        this.pageNo = pageNo;
        this.scale = scale;
    }

    final void render() {
        // A task cancelled while still queued does no work.
        if (status == -1) return;
        page = doc.a(pageNo);
        float height = doc.c(pageNo) * scale;
        // Math.max(1, …) keeps both sides at least 1, since Bitmap.createBitmap rejects a width or
        // height of 0.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, (int) (doc.b(pageNo) * scale)), Math.max(1, (int) height),
                Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Matrix matrix = new Matrix(scale, -scale, 0, height);
        page.a(bmp, matrix);
        matrix.a();
        if (status == -1) {
            bmp.recycle();
        } else {
            bitmap = bmp;
            status = 1;
        }
    }

    final void destroy() {
        if (page != null) page.a();
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
    }
}
