package android.support.v7.a;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Stand-in for the support library's drawer toggle of the original build (shrunk names): a() and
 * b() run when the drawer opens and closes; c() shows the indicator while a is set.
 */
public class b implements DrawerLayout.DrawerListener {
    /** Whether the home button works as the drawer indicator. */
    public boolean a = true;
    private final Activity activity;
    private final DrawerLayout drawerLayout;

    public b(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
        if (a) {
            activity.getActionBar().setHomeAsUpIndicator(android.R.drawable.ic_menu_sort_by_size);
        } else {
            activity.getActionBar().setHomeAsUpIndicator(null);
        }
    }

    public void d() {
        if (drawerLayout.isDrawerOpen()) {
            drawerLayout.a(false);
        } else {
            drawerLayout.openDrawer();
        }
    }

    @Override
    public void onDrawerOpened(View drawer) {
        a();
    }

    @Override
    public void onDrawerClosed(View drawer) {
        b();
    }
}
