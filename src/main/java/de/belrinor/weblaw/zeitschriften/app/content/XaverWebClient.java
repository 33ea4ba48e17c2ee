/*
 * Decides inside the web view which file links it handles itself and which it leaves to the view.
 * An .mp4 starts VideoViewer with the file name minus its extension. An .html file in a folder
 * directly inside XaverApplication.contentPath is loaded through the content loader, with that
 * folder as the product id. Any other .html goes to loadStaticPage. After each load,
 * onPageFinished reads content, the item now shown, to apply the zoom and jump to its anchor.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;

import java.io.File;

/**
 * Opens links: a video (.mp4) in VideoViewer, an article or a static page through the content
 * loader. A loaded page gets the stored text size and is scrolled to the anchor.
 */
public class XaverWebClient extends WebViewClient {
    /**
     * Set from outside to the item now shown; while it is null the same-page check never matches
     * and no anchor jump is made.
     */
    public ContentItem content;
    private final MainActivity activity;
    private final XaverWebView webView;

    public XaverWebClient(MainActivity activity, XaverWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Links that are not file links, or that have no path, return false, so the web view loads
        // them itself.
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) return false;
        File file = new File(uri.getPath());
        String name = file.getName();
        if (name.endsWith(".mp4")) {
            Intent intent = new Intent(activity, VideoViewer.class);
            // 4 is the length of ".mp4": a link to intro.mp4 gives the videoId "intro".
            intent.putExtra("videoId", name.substring(0, name.length() - 4));
            activity.startActivity(intent);
            return true;
        }
        if (!name.endsWith(".html")) return false;
        // 5 is the length of ".html": "a12.html" gives the page name "a12".
        String pageName = name.substring(0, name.length() - 5);
        File productDir = file.getParentFile();
        // Only a file whose folder sits directly in contentPath counts as product content; the
        // folder's name is then taken as the product id.
        if (productDir != null && XaverApplication.contentPath.equals(productDir.getParentFile())) {
            String productId = productDir.getName();
            // an anchor in the page shown is left to the web view
            if (content != null && productId.equals(content.info.productId) && pageName.equals(content.info.pageName)) {
                return false;
            }
            // A fragment goes to loadArticle so the article can be scrolled to its target; without
            // one the whole page is loaded.
            if (uri.getFragment() != null) {
                activity.contentLoader.loadArticle(productId, pageName, uri.getFragment());
            } else {
                activity.contentLoader.loadPage(productId, pageName);
            }
        } else {
            activity.contentLoader.loadStaticPage(name);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 0 is the value when nothing is stored, and it leaves the page at its own size.
        int fontSize = XaverApplication.preferences.getInt("pref_font_size", 0);
        if (fontSize > 0) webView.evaluateJavascript("Zoom(" + fontSize + ")", null);
        if (content != null && content.info.anchor != null) {
            // Setting location.hash makes the page scroll to the element named by the stored
            // anchor after every load.
            webView.evaluateJavascript("location.hash = '#" + content.info.anchor + "'", null);
        }
    }
}
