package de.belrinor.weblaw.zeitschriften.app.content;

import android.view.View;

import de.belrinor.weblaw.zeitschriften.app.R;

/**
 * One page of the content view: its view, its web view and the content it shows.
 */
public final class ContentPage {
    public final View view;
    public ContentItem content;

    ContentPage(View view) {
        this.view = view;
    }

    public XaverWebView getWebView() {
        return (XaverWebView) view.findViewById(R.id.xaverWebView);
    }
}
