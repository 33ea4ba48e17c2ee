/*
 * Maps each navigation action to a push or pop on activity.fragmentStack, with the title the title
 * bar then shows. The menu screens go through open, which marks their navigation item before
 * pushing.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.app.Fragment;
import android.text.TextUtils;

import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;
import de.belrinor.weblaw.zeitschriften.app.toc.ProductTocFragment;
import de.belrinor.weblaw.zeitschriften.app.ui.TocFragment;

import java.util.List;

/**
 * Opens the screens of the left pane on the fragment stack.
 */
public final class Navigator {
    private final MainActivity activity;

    public Navigator(MainActivity activity) {
        this.activity = activity;
    }

    public void openHome() {
        // The first call pushes home, which becomes index 0; later calls pop back to it instead of
        // pushing another.
        if (activity.fragmentStack.stack.isEmpty()) {
            activity.fragmentStack.push(new ProductOverviewFragment(), activity.getString(R.string.app_name));
        } else {
            activity.fragmentStack.popToRoot();
        }
    }

    public void openProduct(String productId) {
        activity.fragmentStack.push(ProductTocFragment.newInstance(productId), ProductStore.productTitle(productId));
    }

    /** Opens the TOC of the entries below parent, scrolled to the entry scrollTo, with its breadcrumb trail. */
    public void openToc(String productId, int parent, int scrollTo, List<String> trail) {
        // The title joins the trail with " › ", so [A, B] gives "A › B".
        activity.fragmentStack.push(TocFragment.newInstance(productId, parent, scrollTo, trail), TextUtils.join(" › ", trail));
    }

    private void open(Fragment fragment, int title) {
        // The item is marked before push runs changed(); push marks home itself only when the
        // stack then holds one screen.
        activity.selectNavigationItem(activity.getString(title));
        activity.fragmentStack.push(fragment, activity.getString(title));
    }

    public void openBookmarks() {
        open(new FeedListFragment(), R.string.bookmarks);
    }

    public void openHistory() {
        open(new FeedFragment(), R.string.navigation_history);
    }

    public void openSearch() {
        open(new PageFragment(), R.string.navigation_search);
    }

    public void openSettings() {
        open(new ProductListFragment(), R.string.navigation_settings);
    }
}
