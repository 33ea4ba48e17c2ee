package android.support.v7.a;

import android.app.ActionBar;

/**
 * Stand-in for the support library's action bar of the original build (shrunk names): passes its
 * calls to the framework action bar.
 */
public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the home button as "up". */
    public void a(boolean homeAsUp) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Makes the home button clickable. */
    public void a() {
        bar.setHomeButtonEnabled(true);
    }

    public void a(String title) {
        bar.setTitle(title);
    }
}
