package com.radaee.reader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PageLayout;

/**
 * Shows a PDF document: scrolls with a drag, zooms with a pinch; a long press selects the word
 * under the finger, a drag extends the selection, and lifting the finger copies the selected text
 * to the clipboard; a cancelled touch ends the selection.
 */
public class PDFLayoutView extends View {
    /** The layout of the document shown, null before a(doc). */
    public PageLayout a_4;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean selecting;

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                a_4.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                a_4.scrollBy(distanceX, distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                selecting = true;
                getParent().requestDisallowInterceptTouchEvent(true); // the drag is the selection's
                a_4.selectWord(e.getX(), e.getY());
            }
        });
    }

    /** Shows the document. */
    public void a(Document doc) {
        if (a_4 != null) a_4.destroy();
        a_4 = new PageLayout(doc, this);
        if (getWidth() > 0) a_4.setSize(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (a_4 != null) a_4.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (a_4 != null && getWidth() > 0) a_4.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (a_4 == null) return false;
        if (selecting) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                a_4.selectTo(event.getX(), event.getY());
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                selecting = false;
                String text = a_4.selectedText();
                if (text != null) {
                    ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("PDF", text));
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                selecting = false;
            }
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) a_4.clearSelection();
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (a_4 != null) a_4.destroy();
        a_4 = null;
        super.onDetachedFromWindow();
    }
}
