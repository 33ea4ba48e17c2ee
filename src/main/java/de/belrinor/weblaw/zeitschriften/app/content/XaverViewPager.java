/*
 * A ViewPager that stops taking over touch gestures while a zoomed PDF is shown, so the PDF view
 * receives the drags.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.radaee.reader.PDFLayoutView;

public class XaverViewPager extends ViewPager {

    public XaverViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public XaverViewPager(final Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (getAdapter() instanceof PdfPagerAdapter) {
            PdfPagerAdapter pdfPagerAdapter = ((PdfPagerAdapter) getAdapter());
            if (pdfPagerAdapter.isPdfShown()) {
                PDFLayoutView pdfView;
                // The zoom is read only when the adapter has a PDF view with a layout. A zoom
                // above 1.0, such as 1.5, returns false so the pager does not swipe. A zoom of 1.0
                // leaves normal paging.
                boolean isZoomed = pdfPagerAdapter.hasPdfView() &&
                        (pdfView = pdfPagerAdapter.getPdfView()).layout != null &&
                        pdfView.layout.getZoom() > 1.0;
                if (isZoomed) return false;
            }

        }
        return super.onInterceptTouchEvent(ev);
    }

}
