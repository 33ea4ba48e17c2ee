/*
 * Main screen of the app: it hosts a navigation drawer and a stack of fragments, and ties
 * background work (feed refresh, product updates, TOC build, kiosk page build) to what is shown.
 * onCreate fills the drawer, creates the FragmentStack, ContentLoader and Navigator, opens home
 * and starts a feed refresh, then restores any content named in the launching intent's extras.
 * onConfigurationChanged writes those same extra keys before relaunching, so the two methods must
 * agree on them. The fields buildTask, refreshTask and downloadTask hold the running tasks, and
 * the stopped flag set in onStart/onStop holds back action dialogs and the kiosk rebuild after a
 * feed refresh while the activity is not visible.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.a.b;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.belrinor.weblaw.zeitschriften.app.content.ArticleContent;
import de.belrinor.weblaw.zeitschriften.app.content.ActionDialog;
import de.belrinor.weblaw.zeitschriften.app.content.ContentItem;
import de.belrinor.weblaw.zeitschriften.app.content.ContentLoader;
import de.belrinor.weblaw.zeitschriften.app.content.ContentViewFragment;
import de.belrinor.weblaw.zeitschriften.app.content.FeedContent;
import de.belrinor.weblaw.zeitschriften.app.content.StaticContent;
import de.belrinor.weblaw.zeitschriften.app.ui.TocFragment;
import de.belrinor.weblaw.zeitschriften.app.ui.UpdateDialogs;
import de.belrinor.weblaw.zeitschriften.app.data.Downloader;
import de.belrinor.weblaw.zeitschriften.app.data.DatabaseSetup;
import de.belrinor.weblaw.zeitschriften.app.data.FeedStore;
import de.belrinor.weblaw.zeitschriften.app.data.PageDao;
import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;
import de.belrinor.weblaw.zeitschriften.app.data.TocBuilder;
import de.belrinor.weblaw.zeitschriften.app.data.UpdateTable;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;
import de.belrinor.weblaw.zeitschriften.app.sync.BookmarkSync;
import de.belrinor.weblaw.zeitschriften.app.sync.ContentCache;
import de.belrinor.weblaw.zeitschriften.app.gcm.RegistrationIntentService;
import de.belrinor.weblaw.zeitschriften.app.toc.BuildCallback;
import de.belrinor.weblaw.zeitschriften.app.toc.BuildTask;
import de.belrinor.weblaw.zeitschriften.app.toc.ProductTocFragment;
import de.belrinor.weblaw.zeitschriften.app.update.RefreshTask;
import de.belrinor.weblaw.zeitschriften.app.update.UpdateTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the drawer list's item click listener and as the BuildCallback handed to each BuildTask,
 * so build results come back through onProductChanged and onBuildFinished.
 */
public class MainActivity extends android.support.v7.a.f implements ListView.OnItemClickListener, BuildCallback {

    /**
     * Request code that onActivityResult matches to clear downloadTask, rebuild the kiosk page,
     * restart the feed refresh and reset the fragment stack after a login.
     */
    public static final int REQUEST_LOGIN = 100;

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Last task made by createUpdateTask. startRefreshTask starts a product update only while this
     * is null, and a finished login sets it back to null so updates can start again.
     */
    public UpdateTask downloadTask;
    public RefreshTask refreshTask;
    public ContentLoader contentLoader;
    /**
     * Set in onCreate from the layout; it chooses the container that the FragmentStack fills and
     * where getContentFragment looks for the content view.
     */
    public boolean twoPane = false;
    private DrawerLayout drawerLayout;
    public Navigator navigator;
    /**
     * Set when cancelBuildTask cancels a running build. onBuildFinished then calls cancelBuildTask
     * again, and because buildTask is null by then, that second call cancels all downloads
     * instead.
     */
    private boolean restartPending;
    /**
     * Set by onProductChanged and cleared in onBuildFinished; isSelectedProduct reads it.
     */
    private ProductStore.Product selectedProduct;
    public boolean stopped = false;
    /**
     * Drawer entries in display order. The drawer list shows a header at position 0, so entry i
     * sits at list position i + 1 in every lookup below.
     */
    private List<NavItem> navItems = new ArrayList<>();
    private ListView drawerList;
    private b drawerToggle;
    /**
     * Non-null from startBuild until onBuildFinished; while it is set, startBuild starts no second
     * build.
     */
    public BuildTask buildTask;
    public FragmentStack fragmentStack;

    /**
     * Builds the chain of parent TOCs that lead to the given page and opens them.
     */
    private void buildProductToc(String productId, int pageId, String anchor) {

        Fragment currentFragment = fragmentStack.top();

        // Returns early while a content view is on top or a drawer entry other than home is
        // checked, so the TOC chain is only built over the home stack.
        if (currentFragment instanceof ContentViewFragment) {
            return;
        }

        if (!isHomeSelected()) {
            return;
        }

        // find the TOC that contains this page
        int pagePosition = TocBuilder.findPageIndex(productId, pageId, anchor);
        // Maps the page's position to the TOC that lists it, so it can be compared with the
        // pageIndex of a TOC that is already open.
        int tocIndex = TocBuilder.findTocIndex(productId, pagePosition);

        if (currentFragment instanceof TocFragment) { // the TOC is already shown, just scroll to the page
            TocFragment tocFragment = (TocFragment) currentFragment;
            // Scrolling happens only when the open TOC is the one holding the page; in every other
            // case control falls through and the whole chain is rebuilt.
            if (tocFragment.pageIndex == tocIndex) {
                int tocPagePosition = TocBuilder.findPageIndex(productId, pageId, anchor);
                tocFragment.scrollToPage(tocPagePosition);
                return;
            }
        }

        // replace any open TOCs
        fragmentStack.popAllOf(TocFragment.class);

        // The loop below reads this list from the outermost parent down to the page's direct
        // parent: each TOC it opens scrolls to the next entry in the list.
        List<Integer> pageParents = TocBuilder.findAncestorPages(productId, pageId, anchor);
        ArrayList<String> titles = new ArrayList<>();

        // With no parents, titles ends up holding only the product title and the loop opens no
        // TOC.
        if (pageParents.size() > 0) {
            // collect titles of all parents
            for (Integer parent : pageParents) {
                String pageTitle = TocBuilder.pageTitle(productId, parent);
                if (pageTitle != null) {
                    // Titles keep the order of pageParents; a parent without a title adds nothing
                    // and shifts later indices.
                    titles.add(pageTitle);
                }
            }
        }

        // product title goes first
        String productTitle = ProductStore.productTitle(productId);
        // With two titled parents A then B, titles become [product, title(A), title(B)]; the first
        // TOC gets trail [product], the second [product, title(A)].
        titles.add(0, productTitle);

        // Starts at -1 so the first pass sees 0; on pass n the trail takes titles[0..n], that is,
        // n + 1 breadcrumb entries.
        int loop = -1;

        for (Integer parent : pageParents) { // one TOC per parent page
            loop++;

            List<String> trail = new ArrayList<>();
            // breadcrumb titles up to this level
            for (int x = 0; x <= loop; x++) {
                String trailItemTitle = titles.get(x);
                trail.add(trailItemTitle);
            }

            // if this is the last, scroll to this page in the list.
            // otherwise scroll to the next level
            int tocPageId;

            // For parents [P1, P2], the P1 TOC scrolls to P2 and the P2 TOC, being the last,
            // scrolls to the page's own position.
            if (loop == pageParents.size() - 1) {
                tocPageId = TocBuilder.findPageIndex(productId, pageId, anchor);
            } else {
                tocPageId = pageParents.get(loop + 1);
            }

            // TOCs are opened in list order, outermost first, each with its own breadcrumb trail.
            navigator.openToc(productId, parent, tocPageId, trail);
        }
    }

    private NavItem getSelectedNavItem() {
        // Turns the checked list position back into a navItems index by removing the header
        // offset.
        return navItems.get(drawerList.getCheckedItemPosition() - 1);
    }

    private boolean isHomeSelected() {
        NavItem home = getSelectedNavItem();
        // The home entry is found by its localized title, so this depends on that string matching
        // the one given to the home NavItem in onCreate.
        return home.title.equals(getString(R.string.navigation_home));
    }

    @SuppressWarnings("unchecked")
    private void updateDrawerAdapter() {
        // The drawer header shows the stored login value when logged in and the logged-out text
        // otherwise.
        boolean loggedIn = XaverApplication.isLoggedIn(this);
        String user = loggedIn ? UserData.getValue("login") : getString(R.string.logged_out);
        NavAdapter adapter = new NavAdapter(this, navItems, user, loggedIn);
        drawerList.setAdapter(adapter);
        for (NavItem navItem : navItems) {
            // setAdapter clears the check, so the selected item is checked again
            if (navItem.selected) drawerList.setItemChecked(navItems.indexOf(navItem) + 1, true);
        }
    }

    private void openLoginScreen() {
        Intent intent = new Intent(this, LoginSplashActivity.class);
        intent.putExtra("COMMAND", "LOGIN");
        startActivity(intent);
        finish();
    }

    private void cancelBuildTask() {

        // ensureReady runs before any cancelling. This method is called from onDestroy and from
        // onBuildFinished when restartPending is set.
        DatabaseSetup.ensureReady();

        // A running build is cancelled and flagged so that onBuildFinished comes back here; with
        // no build running, the downloader's queued work is cancelled instead.
        if (isBuildRunning()) {
            buildTask.cancel(true);
            restartPending = true;
        } else {
            Downloader.getInstance().cancelAll();
        }
    }

    @Override
    public void onProductChanged(ProductStore.Product newProduct) {
        // BuildCallback hook: the product is kept for isSelectedProduct and the visible fragment
        // is redrawn on the UI thread.
        selectedProduct = newProduct;
        refreshCurrentFragment();
    }

    public final void openContentPage(ContentItem contentItem) {
        // Only opens the TOC chain for the item's page; the long article id is narrowed to int to
        // match buildProductToc.
        buildProductToc(contentItem.info.productId, (int) contentItem.info.articleId, contentItem.info.anchor);
    }

    /**
     * Shows an action dialog unless the activity is stopped.
     */
    public void showDialogFragment(ActionDialog dialog) {
        // The stopped check keeps the dialog's fragment transaction from being committed after
        // onStop, when the framework may already have saved the activity state.
        if (!stopped) {
            dialog.show(getFragmentManager(), ActionDialog.DIALOG_TAG);
        }
    }

    public void deleteProduct(final String productId, final Runnable onDone) {

        final ProductStore.Product product = ProductStore.find(productId);
        // The message depends on whether the product is a feed, with the product title filled into
        // the string.
        int message = product.isFeed() ? R.string.delete_feed : R.string.delete_product;
        // The loading dialog shown here is hidden as the last step of onPostExecute.
        LoadingDialog.show(getFragmentManager(), getString(message, product.title));

        DeleteProductTask deleteProductTask = new DeleteProductTask(this, product) {

            @Override
            protected void onPostExecute(Object ignore) {
                // If the content on screen belongs to the deleted product, the default static page
                // replaces it before the kiosk page is rebuilt.
                ContentItem currentContent = getCurrentContent();
                if (currentContent != null && currentContent.info.productId != null && currentContent.info.productId.equals(product.productId)) {
                    XaverApplication app = XaverApplication.getInstance();
                    contentLoader.loadStaticPage(app.settings.defaults.get().page);
                }
                buildKioskAsync();

                // onDone runs before the loading dialog is hidden and may be null.
                if (onDone != null) {
                    onDone.run();
                }
                LoadingDialog.hide(getFragmentManager());
            }
        };

        deleteProductTask.showProgress = true;
        // The thread-pool executor lets the deletion run alongside the other AsyncTasks started
        // here instead of waiting in the default serial queue.
        deleteProductTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isSelectedProduct(String productId) {
        // False when no product has been selected yet.
        return selectedProduct != null && selectedProduct.productId.equals(productId);
    }

    @SuppressWarnings("ConstantConditions")
    public void setActionBarTitle(String title) {
        // The title is set only when the showTitle setting is on and the title is not the empty
        // string; a null title passes this check.
        if (XaverApplication.getInstance().settings.ui.showTitle && !"".equals(title)) {
            d().a().a(title);
        }
    }

    public UpdateTask createUpdateTask(final String productId) {
        // The new task is stored in downloadTask before it is returned, which is the field
        // startRefreshTask checks before starting another update.
        downloadTask = new UpdateTask(this, productId, new Runnable() {

            @Override
            public void run() {
                UpdateDialogs.show(MainActivity.this, productId);
            }
        });
        return downloadTask;
    }

    public void refreshFeeds() {
        // Posted through runOnUiThread so the toast can be shown from whichever thread calls
        // refreshFeeds.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getBaseContext(), R.string.feeds_refreshing, Toast.LENGTH_LONG).show();
            }
        });
        // Each of these starts only when its own checks pass: login and feed URL for the refresh,
        // no running task and at least one product for the build.
        startRefreshTask(null);
        startBuild();
        XaverApplication app = XaverApplication.getInstance();
        if (app.downloads.pending != null) {
            String baseUrl = app.downloads.pending.baseUrl;
            // Only each file's name is used: with base URL B and file x.zip, the URL is B/x.zip
            // and the target is x.zip in the download directory.
            for (File file : app.downloads.pending.files) {
                String url = baseUrl + "/" + file.getName();
                File target = new File(XaverApplication.downloadDir, file.getName());
                ContentCache.getInstance().enqueue(url, target, true);
            }
            // Downloads are started once, after every pending file has been queued.
            ContentCache.getInstance().startDownloads();
        }
    }

    /**
     * Checks the navigation item with the given title and unchecks all others.
     */
    public void selectNavigationItem(String title) {
        // Each entry's checked state and selected flag are kept equal, so updateDrawerAdapter and
        // onConfigurationChanged can read the selection back from navItems.
        for (NavItem navItem : navItems) {
            // select matching title
            boolean select = navItem.title.equals(title);
            drawerList.setItemChecked(navItems.indexOf(navItem) + 1, select); // add one for the adapter header
            navItem.selected = select;
            ((NavAdapter) drawerList.getAdapter()).notifyDataSetChanged();
        }
        invalidateOptionsMenu();
    }

    public final void buildKioskAsync() {
        // The title bar is refreshed on every call, even when no kiosk build is needed.
        fragmentStack.getTitleBar().refresh();
        if (KioskBuilder.isBuildNeeded()) {
            // The kiosk page is built on a background thread, and reloadStaticPage is posted back
            // to the UI thread because it touches the web view.
            new Thread("BuildKioskThread") {

                @Override
                public void run() {
                    new KioskBuilder().build();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            reloadStaticPage();
                        }
                    });
                }
            }.start();
        }
    }

    public void showProductInOverview(String productId) {
        // try to find the product list
        ProductTocFragment productsFragment = null;
        // Takes the first ProductTocFragment in the stack's order, if there is one.
        for (Fragment fragment : fragmentStack.stack) {
            if (fragment instanceof ProductTocFragment) {
                productsFragment = (ProductTocFragment) fragment;
                break;
            }
        }
        // refresh the product list if it already shows this product, otherwise open the product
        if (isHomeSelected()) {
            if (productsFragment != null) {
                // A product list for a different product is popped and the new product opened; a
                // list with no product id or with the same one is refreshed instead. With home not
                // selected, nothing happens.
                if (productsFragment.productId != null && !productsFragment.productId.equals(productId)) {
                    fragmentStack.pop();
                } else {
                    productsFragment.refresh();
                    return;
                }
            }
            navigator.openProduct(productId);
        }
    }

    public void startRefreshTask(String failureMessage) {
        // only when a feed URL is known, no sync is running and the user is logged in
        if (XaverApplication.getInstance().downloads.feeds.url != null && !XaverApplication.getInstance().sync.busy && XaverApplication.isLoggedIn(this)) {

            // The failure message is passed into the task. After it finishes, the kiosk page is
            // rebuilt only if the activity is still visible.
            refreshTask = new RefreshTask(this, failureMessage, false) {

                @Override
                protected void onPostExecute(Object nothing) { // this callback is executed in UI thread
                    if (!stopped) {
                        buildKioskAsync();
                    }
                }
            };

            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // start product updates with status 3
            List<UpdateTable.UpdateRecord> products = UpdateTable.getAll();
            for (UpdateTable.UpdateRecord update : products) {
                if (update.updateStatus == 3) {
                    if (downloadTask == null) {
                        createUpdateTask(update.productId).start();
                    }
                }
            }
        }
    }

    /**
     * Checks if the build task is running.
     *
     * @return true if a build is running otherwise false.
     */
    public boolean isBuildRunning() {
        // Only the RUNNING status counts; a task that is pending or finished reports false.
        return buildTask != null && buildTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    public boolean isRefreshRunning() {
        return refreshTask != null && refreshTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    public void refreshCurrentFragment() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                drawerList.invalidateViews(); // redraw the drawer items
                Fragment currentFragment = fragmentStack.top();

                // Fragments no longer attached to the activity are skipped. Each other fragment
                // type is refreshed in its own way, and TOC fragments are left as they are.
                if (currentFragment != null && currentFragment.getActivity() != null) {
                    if (currentFragment instanceof ProductOverviewFragment) {
                        ((ProductOverviewFragment) currentFragment).refresh();
                    } else if (currentFragment instanceof TocFragment) {
                        // nothing to refresh
                    } else if (currentFragment instanceof ProductListFragment) {
                        ((ProductAdapter) ((ProductListFragment) currentFragment).getListAdapter()).notifyDataSetChanged();
                    } else if (currentFragment instanceof ProductTocFragment) {
                        // nothing to refresh
                    } else if (currentFragment instanceof PageFragment) {
                        ((PageFragment) currentFragment).refresh();
                    } else if (currentFragment instanceof FeedFragment) {
                        ((FeedFragment) currentFragment).refresh();
                    }
                }
            }
        });
    }

    /**
     * Refreshes the first feed list fragment on the stack, if any.
     */
    public void refreshFeedFragment() {

        // Walks the stack from index 0 and refreshes only the first FeedListFragment it finds.
        for (int i = 0; i < fragmentStack.stack.size(); i++) {
            if (fragmentStack.get(i) instanceof FeedListFragment) {
                FeedListFragment fragment = (FeedListFragment) fragmentStack.get(i);
                fragment.refresh();
                break;
            }
        }
    }

    public void onLoginStateChanged() {

        // When logged in, the stored last login and credentials are cleared. When logged out, the
        // refresh, the build and the update task are stopped and the cache is cleared before the
        // login screen replaces this activity.
        if (XaverApplication.isLoggedIn(this)) {
            UserData.clearLastLogin();
            UserData.clearCredentials();
        } else {

            if (isRefreshRunning()) {
                refreshTask.cancel(true);
            }

            cancelBuild();

            if (downloadTask != null) {
                downloadTask.active = false;
            }
            ContentCache.getInstance();
            ContentCache.clear();
            openLoginScreen();
        }

        // The drawer header and the visible fragment are updated in both cases.
        updateDrawerAdapter();
        refreshCurrentFragment();
    }

    /**
     * A callback from the BuildTask.
     */
    @Override
    public void onBuildFinished() {
        // Clearing buildTask lets startBuild run again. selectedProduct is reset, and a build
        // cancelled by cancelBuildTask triggers its follow-up call here.
        buildTask = null;
        selectedProduct = null;
        refreshCurrentFragment();
        if (restartPending) {
            cancelBuildTask();
        }
    }

    public void startBuild() {

        // Starts nothing while a task is held, or when no product is stored.
        if (buildTask == null) {
            UserData.isFeedDownloadDue();
            if (!ProductStore.getAll().isEmpty()) {
                buildTask = new BuildTask(this, this);
                buildTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void cancelBuild() {
        // Unlike cancelBuildTask, this sets no restartPending flag and cancels no downloads.
        if (isBuildRunning()) {
            buildTask.cancel(true);
        }
    }

    /**
     * Returns the current content if any.
     */
    public ContentItem getCurrentContent() {
        ContentViewFragment contentFragment = getContentFragment();
        return contentFragment != null ? contentFragment.getCurrentContent() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a login, the stack returns to its root and the startup page is loaded when the
        // kiosk page still needs building. Any other result closes the activity if the user has
        // never logged in.
        switch (requestCode) {
            case REQUEST_LOGIN:
                downloadTask = null;
                buildKioskAsync();
                startRefreshTask(null);
                updateDrawerAdapter();
                fragmentStack.popToRoot();
                if (KioskBuilder.isBuildNeeded()) {
                    XaverApplication app = XaverApplication.getInstance();
                    contentLoader.loadStaticPage(app.settings.startup.page);
                }
                break;
            default :
                if (!UserData.getBoolean("userHasAlreadyLoggedIn")) {
                    this.finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Pops while the history holds more than one entry; with only one entry left, the default
        // back behaviour applies.
        if (fragmentStack.history.size() > 1) {
            fragmentStack.pop();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity is relaunched with its own intent, plus extras naming the checked drawer
        // entry and the shown content, which onCreate reads back. The caption falls back to the
        // first entry when none is selected.
        if (XaverApplication.restartOnConfigChange) {
            finish();
            Intent intent = getIntent();
            Bundle extras = new Bundle();

            String caption = navItems.get(0).title;
            for (NavItem navItem : navItems) {
                if (navItem.selected) {
                    caption = navItem.title;
                    break;
                }
            }
            extras.putString("SELECTED_NAVIGATION_CAPTION", caption);

            // Each kind of content stores its page key under its own extra. PRODUCT_ID and ANCHOR
            // are added only when one of the three kinds matched.
            ContentItem currentContent = getCurrentContent();
            String actionType = null;
            if (currentContent instanceof ArticleContent) {
                actionType = "LOAD_PRODUCT_PAGE";
                // info.pageName carries the page name or feed GUID; a static page gives its file name.
                extras.putString("PAGE_NAME", currentContent.info.pageName);
            } else if (currentContent instanceof FeedContent) {
                actionType = "LOAD_FEED_PAGE";
                extras.putString("FEED_GUID", currentContent.info.pageName);
            } else if (currentContent instanceof StaticContent) {
                actionType = "LOAD_STATIC_PAGE";
                extras.putString("STATIC_FILE_NAME", ((StaticContent) currentContent).getFileName());
            }

            if (actionType != null) {
                extras.putString("ACTION_TYPE", actionType);
                extras.putString("PRODUCT_ID", currentContent.info.productId);
                extras.putString("ANCHOR", currentContent.info.anchor);
            }

            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.content_overview);

        ((XaverApplication) getApplication()).mainActivity = this;

        View rightPane = findViewById(R.id.fragment_container);
        // twoPane is true when the layout has no fragment_container; the stack then uses
        // left_pane_frameLayout and the content view is found by its fragment id.
        twoPane = rightPane == null;

        android.support.v7.a.a actionBar = d().a();
        actionBar.a(true);
        actionBar.a();

        // Home needs no action of its own because onItemClick already pops to the root before
        // calling the listener. The order of these five entries fixes the positions used by
        // getSelectedNavItem and onItemClick.
        this.navItems.add(new NavItem(getString(R.string.navigation_home), R.drawable.ic_tab_home, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nothing to do
            }
        }));

        this.navItems.add(new NavItem(getString(R.string.bookmarks), R.drawable.ic_tab_important, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.openBookmarks();
            }
        }));
        this.navItems.add(new NavItem(getString(R.string.navigation_history), R.drawable.ic_tab_history, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.openHistory();
            }
        }));
        this.navItems.add(new NavItem(getString(R.string.navigation_search), R.drawable.ic_tab_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.openSearch();
            }
        }));
        this.navItems.add(new NavItem(getString(R.string.navigation_settings), R.drawable.ic_settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.openSettings();
            }
        }));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerList = (ListView) findViewById(R.id.left_drawer);

        this.drawerToggle = new b(this, drawerLayout) {

            @Override
            public void a() {
                BookmarkSync.sync(MainActivity.this);
            }

            @Override
            public void b() {
            }
        };
        drawerLayout.setDrawerListener(this.drawerToggle);

        drawerList.setOnItemClickListener(this);
        // The adapter is set before any entry is checked; later calls check the selected entry
        // again after the adapter is replaced.
        updateDrawerAdapter();

        int contentLayout = twoPane ? R.id.left_pane_frameLayout : R.id.fragment_container;
        // The stack gets the container chosen by twoPane, plus the drawer and its toggle.
        fragmentStack = new FragmentStack(this, contentLayout, drawerLayout, this.drawerToggle);

        // Both are created before openHome and refreshFeeds, which use them.
        contentLoader = new ContentLoader(this);
        navigator = new Navigator(this);

        // register for push messages when Play Services are available
        if (XaverApplication.getInstance().settings.push.enabled) {
            com.google.android.gms.common.a.a();
            int status = com.google.android.gms.common.a.a(this);
            boolean valid = status == 0;
            if (!valid) {
                if (com.google.android.gms.common.a.a(status)) {
                    com.google.android.gms.common.a.a(this, status).show();
                } else {
                    finish();
                }
            }
            // The registration service is started only after the availability check has succeeded.
            if (valid) {
                Intent cloudServiceIntent = new Intent(this, RegistrationIntentService.class);
                startService(cloudServiceIntent);
            }
        }

        this.drawerToggle.c();

        // Home is opened first so that any restored section or content is pushed on top of it.
        navigator.openHome();
        refreshFeeds();

        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            // The caption chooses which drawer section to reopen; the home caption matches no
            // branch and leaves home open.
            String caption = extras.getString("SELECTED_NAVIGATION_CAPTION");
            if (caption.equals(getString(R.string.bookmarks))) {
                navigator.openBookmarks();
            } else if (caption.equals(getString(R.string.navigation_history))) {
                navigator.openHistory();
            } else if (caption.equals(getString(R.string.navigation_search))) {
                navigator.openSearch();
            } else if (caption.equals(getString(R.string.navigation_settings))) {
                navigator.openSettings();
            }

            String actionType = extras.getString("ACTION_TYPE");
            String productId = extras.getString("PRODUCT_ID");
            String pageName = extras.getString("PAGE_NAME");
            String anchor = extras.getString("ANCHOR");

            if (actionType != null) {
                if (actionType.equals("LOAD_PRODUCT_PAGE")) {
                    if (caption.equals(getString(R.string.navigation_home))) {
                        // The TOC chain is rebuilt only when home was the selected section, but
                        // the article itself is loaded in every case.
                        Cursor cursor = PageDao.findPage(productId, PageDao.projection(ArticleContent.PROJECTION), pageName);
                        if (cursor.moveToFirst()) {
                            long pageId = cursor.getLong(2); // column 2 is page_id
                            buildProductToc(productId, (int) pageId, anchor);
                        }
                        cursor.close();
                    }
                    contentLoader.loadArticle(productId, pageName, anchor);
                } else if (actionType.equals("LOAD_FEED_PAGE")) {
                    if (caption.equals(getString(R.string.navigation_home))) {
                        showProductInOverview(productId);
                    }
                    String feedId = extras.getString("FEED_GUID");
                    contentLoader.loadFeed(productId, feedId, anchor);
                } else if (actionType.equals("LOAD_STATIC_PAGE")) {
                    String fileName = extras.getString("STATIC_FILE_NAME");
                    contentLoader.loadStaticPage(fileName);
                }
            }
        } else {
            // On a fresh start in two-pane mode, the last feed entry in DEFAULT_ORDER is reopened
            // (column 1 is the product id, column 2 the page name), or the default page when there
            // is none; otherwise nothing is loaded here.
            if (twoPane) {
                Cursor cursor = FeedStore.queryLast(getApplicationContext(), FeedStore.DEFAULT_ORDER);
                if (cursor.moveToFirst()) {
                    String productId = cursor.getString(1);
                    String pageName = cursor.getString(2);
                    contentLoader.loadLastContent(productId, pageName);
                } else { // otherwise show the default page
                    XaverApplication app = XaverApplication.getInstance();
                    Settings.Entry entry = app.settings.defaults.get();
                    contentLoader.loadStaticPage(entry.page);
                }
                cursor.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create main menu "actions"
        if (fragmentStack.stack.size() != 0) {
            Fragment currentFragment = fragmentStack.top();

            // if home option is selected
            if (isHomeSelected() &&
                !(currentFragment instanceof TocFragment) &&
                !(currentFragment instanceof ProductTocFragment) &&
                !(currentFragment instanceof ContentViewFragment)) {
                getMenuInflater().inflate(R.menu.overview_home_actions, menu);
            } else if (getSelectedNavItem().title.equals(getString(R.string.navigation_search))) {
                getMenuInflater().inflate(R.menu.overview_search_actions, menu);
            } else {
                getMenuInflater().inflate(R.menu.overview_actions, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running build, or the queued downloads if no build is running.
        cancelBuildTask();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // update the main content by replacing fragments
        fragmentStack.popToRoot();
        NavItem menuItem = navItems.get(position - 1);
        menuItem.listener.onClick(view);
        drawerLayout.a(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the home button toggles the drawer while its indicator is enabled
        boolean handledByToggle = false;
        if (item != null && item.getItemId() == android.R.id.home && drawerToggle.a) {
            drawerToggle.d();
            handledByToggle = true;
        }

        if (!handledByToggle) {

            // Other actions are handled here: home pops one fragment, the search action resets to
            // the root before opening search, and refresh restarts the feed refresh and the build.
            int id = item.getItemId();
            if (id == android.R.id.home) {
                fragmentStack.pop();
            } else if (id == R.id.action_home) {
                fragmentStack.popToRoot();
            } else if (id == R.id.action_search) {
                fragmentStack.popToRoot();
                navigator.openSearch();
            } else if (id == R.id.action_reset_search) {
                fragmentStack.resetSearch();
            } else if (id == R.id.action_refresh) {
                refreshFeeds();
            }

            drawerLayout.a();
            drawerList.invalidateViews();
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        // The login screen replaces this activity when the login can be renewed and neither the
        // session nor the kiosk is locked.
        if (UserData.isLoginRenewable(this) && !((XaverApplication) getApplication()).sessionLocked && !XaverApplication.isKioskLocked(this)) {
            openLoginScreen();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Reloads the shown static page if it is the kiosk page.
     */
    public final void reloadStaticPage() {
        ContentItem content = getCurrentContent();
        // The page is reloaded only when the shown static file has the same name as the kiosk
        // output file.
        if (content != null && content instanceof StaticContent) {
            String newFileName = KioskBuilder.outputFile().getName();
            if (((StaticContent) content).getFileName().equals(newFileName)) {
                getContentFragment().getCurrentPage().getWebView().reload();
            }
        }
    }

    /**
     * Returns the content view fragment, if shown.
     */
    public ContentViewFragment getContentFragment() {
        ContentViewFragment contentFragment;
        // In two-pane mode the content view has a fixed fragment id; otherwise it counts only when
        // it is on top of the stack, and null is returned for anything else.
        if (twoPane) {
            contentFragment = (ContentViewFragment) getFragmentManager().findFragmentById(R.id.content_view_fragment);
        } else {
            Fragment fragment = fragmentStack.top();
            if (fragment instanceof ContentViewFragment) {
                contentFragment = (ContentViewFragment) fragment;
            } else {
                contentFragment = null;
            }
        }
        return contentFragment;
    }
}
