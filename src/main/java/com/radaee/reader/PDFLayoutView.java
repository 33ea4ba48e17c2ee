/*
 * Drives a PageLayout from touch input. Each event reaches onTouchEvent, which hands it to the
 * pinch detector (calling zoomBy) and the gesture detector (calling scrollBy, or selectWord on a
 * long press, which sets selecting). While selecting is true the detectors get nothing: moves call
 * selectTo and the lift copies selectedText. Until open has run, touches return false and nothing
 * is drawn.
 */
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
    /** The layout of the document shown, null before open(doc). */
    public PageLayout layout;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Set by a long press and reset by the next ACTION_UP or ACTION_CANCEL; it decides whether
     * onTouchEvent feeds the detectors.
     */
    private boolean selecting;

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                layout.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                layout.scrollBy(distanceX, distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                selecting = true;
                getParent().requestDisallowInterceptTouchEvent(true); // the drag is the selection's
                layout.selectWord(e.getX(), e.getY());
            }
        });
    }

    /** Shows the document. */
    public void open(Document doc) {
        // The previous layout is destroyed first, so its render thread stops before the new layout
        // replaces it.
        if (layout != null) layout.destroy();
        layout = new PageLayout(doc, this);
        // Before the first layout pass the width is 0; onSizeChanged then sets the size instead.
        if (getWidth() > 0) layout.setSize(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layout != null) layout.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layout != null && getWidth() > 0) layout.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layout == null) return false;
        if (selecting) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                layout.selectTo(event.getX(), event.getY());
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // The highlight stays after the lift; only the next ACTION_DOWN outside a
                // selection gesture clears it.
                selecting = false;
                String text = layout.selectedText();
                if (text != null) {
                    ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("PDF", text));
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                selecting = false;
            }
            // Consuming every event of the gesture keeps the drag from scrolling or zooming the
            // pages while text is selected.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) layout.clearSelection();
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true, above all for ACTION_DOWN, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (layout != null) layout.destroy();
        // With the field null, later touches return false and onDraw skips, and a later open does
        // not destroy this layout a second time.
        layout = null;
        super.onDetachedFromWindow();
    }
}
