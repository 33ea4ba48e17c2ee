package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's ViewPager of the original build: shows the current item's
 * page, keeps its neighbours, and turns the page on a horizontal swipe.
 */
public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private int currentItem;
    private final SparseArray<Object> items = new SparseArray<>();
    private final int touchSlop;
    private float downX;
    private float downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    /** Drops the old adapter's pages; the new adapter's pages are made by setCurrentItem. */
    public void setAdapter(PagerAdapter adapter) {
        // Unlike the support library's ViewPager, which populates pages for a new adapter on its
        // own, this stub makes none until setCurrentItem is called.
        if (this.adapter != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
        }
        items.clear();
        removeAllViews();
        this.adapter = adapter;
        currentItem = 0;
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** Before the first layout the pages are made later, as the real one's layout pass does. */
    public void setCurrentItem(int item) {
        currentItem = item;
        if (isLaidOut()) {
            populate();
        } else {
            post(this::populate);
        }
    }

    private void populate() {
        if (adapter == null || adapter.getCount() == 0) return;
        currentItem = Math.max(0, Math.min(currentItem, adapter.getCount() - 1));
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (Math.abs(position - currentItem) > 1) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = currentItem - 1; position <= currentItem + 1; position++) {
            if (position >= 0 && position < adapter.getCount() && items.get(position) == null) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Pages are stacked in this FrameLayout and only the current one is visible. The real
            // ViewPager places pages side by side and scrolls between them.
            child.setVisibility(adapter.isViewFromObject(child, items.get(currentItem)) ? VISIBLE : INVISIBLE);
        }
        adapter.setPrimaryItem(this, currentItem, items.get(currentItem));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            return dx > touchSlop && dx > 2 * Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop) setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
        }
        return true;
    }
}
