/*
 * A WebView with JavaScript enabled that passes the current content item to its own web client. An
 * optional gesture detector sees touches before the WebView does.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;

/**
 * Zeigt HTML-Inhalte mit JavaScript an.
 */
public final class XaverWebView extends WebView {
    public static final String TAG = XaverWebView.class
            .getSimpleName();
    private GestureDetector gestureDetector;
    private XaverWebClient client;

    /**
     * The context must be a MainActivity, since it is cast for the web client. This constructor is
     * the one that installs the client and enables JavaScript.
     */
    public XaverWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainActivity mainActivity = (MainActivity) context;
        client = new XaverWebClient(mainActivity, this);
        setWebViewClient(client);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    /**
     * Only calls the superclass, so no web client is set here.
     */
    public XaverWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent mv) {
        if (gestureDetector != null) {
            // When the detector consumes an event, the WebView's own handling is skipped, because
            // the or short-circuits.
            return gestureDetector.onTouchEvent(mv) || super.onTouchEvent(mv);
        }
        return super.onTouchEvent(mv);
    }


    public final void setContent(ContentItem content) {
        // The client holds the content item; createPage sets it before loading the page.
        client.content = content;
    }

    public final void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
