/*
 * Turns a request to open a static page, an article or a feed entry into an argument bundle with
 * an action type. It hands that bundle to the content view already shown, or pushes a new one with
 * the given title. loadPage works out the kind of page by looking the name up first among articles
 * and then among feed entries, and does nothing when neither has it.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

import android.os.Bundle;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.data.FeedDao;
import de.belrinor.weblaw.zeitschriften.app.data.PageDao;
import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;

/**
 * Opens content in the content view shown (in two panes the fixed one), else in a new content
 * fragment on the fragment stack.
 */
public final class ContentLoader {
    private final MainActivity activity;

    public ContentLoader(MainActivity activity) {
        this.activity = activity;
    }

    private void load(Bundle bundle, String title) {
        ContentViewFragment shown = activity.getContentFragment();
        // Reusing the shown fragment replaces its content instead of stacking another screen. In
        // one pane its stack entry is retitled; in two panes the title is left as it is.
        if (shown != null) {
            shown.loadArguments(bundle);
            if (!activity.twoPane) activity.fragmentStack.retitle(title);
        } else {
            ContentViewFragment fragment = new ContentViewFragment();
            fragment.setArguments(bundle);
            activity.fragmentStack.push(fragment, title);
        }
    }

    private static Bundle bundle(String actionType, String productId, String anchor) {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION_TYPE", actionType);
        bundle.putString("PRODUCT_ID", productId);
        bundle.putString("ANCHOR", anchor);
        return bundle;
    }

    public void loadStaticPage(String fileName) {
        // Static pages carry no product or anchor, so both keys are stored as null.
        Bundle bundle = bundle("LOAD_STATIC_PAGE", null, null);
        bundle.putString("STATIC_FILE_NAME", fileName);
        load(bundle, StaticContent.getTitle(fileName));
    }

    public void loadArticle(String productId, String pageName, String anchor) {
        Bundle bundle = bundle("LOAD_PRODUCT_PAGE", productId, anchor);
        bundle.putString("PAGE_NAME", pageName);
        load(bundle, ProductStore.productTitle(productId));
    }

    public void loadFeed(String productId, String guid, String anchor) {
        Bundle bundle = bundle("LOAD_FEED_PAGE", productId, anchor);
        bundle.putString("FEED_GUID", guid);
        load(bundle, ProductStore.productTitle(productId));
    }

    /** Shows the page last read, without syncing the TOC to it. */
    public void loadLastContent(String productId, String pageName) {
        loadPage(productId, pageName, true);
    }

    /** Opens a stored page: an article, a feed entry or, without product, a static page. */
    public void loadPage(String productId, String pageName) {
        loadPage(productId, pageName, false);
    }

    private void loadPage(String productId, String pageName, boolean skipSync) {
        Bundle bundle;
        // The cases are checked in this order: no product means a static page, then the article
        // table (where -1 means not found), then the feed table. A name found in both tables opens
        // as an article.
        if (productId == null) {
            bundle = bundle("LOAD_STATIC_PAGE", null, null);
            bundle.putString("STATIC_FILE_NAME", pageName);
        } else if (PageDao.getArticleId(productId, pageName) != -1) {
            bundle = bundle("LOAD_PRODUCT_PAGE", productId, null);
            bundle.putString("PAGE_NAME", pageName);
        } else if (FeedDao.getRow(productId, pageName) != null) {
            bundle = bundle("LOAD_FEED_PAGE", productId, null);
            bundle.putString("FEED_GUID", pageName);
        } else {
            // An unknown page opens nothing and leaves the current view unchanged.
            return;
        }
        // Only pages opened through loadPage carry this flag; the direct loaders leave it unset.
        bundle.putBoolean("SKIP_FIRST_SYNC_TOC", skipSync);
        // The title may be null when a static page has no title element.
        load(bundle, productId == null ? StaticContent.getTitle(pageName) : ProductStore.productTitle(productId));
    }
}
