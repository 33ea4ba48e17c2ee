package de.belrinor.weblaw.zeitschriften.app;

import android.view.View;

/**
 * An entry of the navigation drawer: title, icon and what a click does.
 */
public final class NavItem {
    public final String title;
    public final int icon;
    public final View.OnClickListener listener;
    public boolean selected;

    public NavItem(String title, int icon, View.OnClickListener listener) {
        this.title = title;
        this.icon = icon;
        this.listener = listener;
    }
}
