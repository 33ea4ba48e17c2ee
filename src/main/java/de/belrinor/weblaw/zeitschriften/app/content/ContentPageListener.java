package de.belrinor.weblaw.zeitschriften.app.content;

import android.view.View;

/**
 * Fills the pages of a ContentFragmentHolder and hears which one is shown.
 */
public interface ContentPageListener {
    ContentItem createPage(int position, View view);

    void onPageSelected(int position);
}
