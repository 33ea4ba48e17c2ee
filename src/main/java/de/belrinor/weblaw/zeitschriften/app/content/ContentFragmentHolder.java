/*
 * Adapts a ViewPager to content pages. Each position gets an inflated content_page view wrapped in
 * a ContentPage whose content the listener makes, and the page is kept in a sparse map only while
 * the pager holds it. The caller sets count, and must set initialized before page changes are
 * reported. setPrimaryItem reports each change of the shown position once and records it in
 * currentPosition, which subclasses and the lookup methods use.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.belrinor.weblaw.zeitschriften.app.R;

/**
 * Pager adapter of the content view: pages come from the listener's createPage; it hears
 * onPageSelected when the shown page changes, once initialized is set.
 */
public class ContentFragmentHolder extends PagerAdapter {
    public int count;
    public boolean initialized;
    /**
     * The value is -1 until the first page is reported, so the first shown position always counts
     * as a change.
     */
    public int currentPosition = -1;
    protected final SparseArray<ContentPage> pages = new SparseArray<>();
    private final LayoutInflater inflater;
    private final ContentPageListener listener;

    public ContentFragmentHolder(LayoutInflater inflater, ContentPageListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != null && ((ContentPage) object).view == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.content_page, container, false);
        container.addView(view);
        ContentPage page = new ContentPage(view);
        pages.put(position, page);
        // The page is stored before createPage runs, so the listener can already find it by
        // position.
        page.content = listener.createPage(position, view);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((ContentPage) object).view);
        pages.remove(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this repeatedly for the same page, and comparing with currentPosition
        // turns that into one callback per change. Pages shown before initialized is set are
        // neither reported nor recorded.
        if (initialized && position != currentPosition) {
            currentPosition = position;
            listener.onPageSelected(position);
        }
    }

    public ContentPage getPage(int position) {
        return pages.get(position);
    }

    public ContentItem getContent(int position) {
        ContentPage page = pages.get(position);
        return page == null ? null : page.content;
    }

    /** Runs the script in every kept page. */
    public void executeJavaScript(String script) {
        // Only pages the pager still holds get the script; pages destroyed earlier do not.
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).getWebView().evaluateJavascript(script, null);
        }
    }

    public WebView getCurrentWebView() {
        return pages.get(currentPosition).getWebView();
    }
}
