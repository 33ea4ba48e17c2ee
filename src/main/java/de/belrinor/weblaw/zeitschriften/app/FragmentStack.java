/*
 * Holds the pane's fragments in two parallel lists, stack and history, where index i of each
 * belongs to the same screen and index 0 is home. push hides the old top and adds the new
 * fragment, and remove takes one out; each transaction runs at once, so the lists match what the
 * FragmentManager holds. After each public change, changed() updates toggle, the drawer, the title
 * bar and the options menu.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.a.b;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of the left pane, home first, with their titles in history.
 */
public final class FragmentStack {
    public final List<Fragment> stack = new ArrayList<>();
    public final List<String> history = new ArrayList<>();
    private final MainActivity activity;
    private final int containerId;
    private final DrawerLayout drawerLayout;
    private final b toggle;
    private final TitleBar titleBar = new TitleBar();

    public FragmentStack(MainActivity activity, int containerId, DrawerLayout drawerLayout, b toggle) {
        this.activity = activity;
        this.containerId = containerId;
        this.drawerLayout = drawerLayout;
        this.toggle = toggle;
    }

    public final class TitleBar {
        /** Shows the title of the top screen. */
        public void refresh() {
            activity.setActionBarTitle(history.isEmpty() ? null : history.get(history.size() - 1));
        }
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    private FragmentManager manager() {
        return activity.getFragmentManager();
    }

    public void push(Fragment fragment, String title) {
        FragmentTransaction transaction = manager().beginTransaction();
        if (top() != null) transaction.hide(top());
        // commitAllowingStateLoss lets a push run after the activity saved its state;
        // executePendingTransactions attaches the fragment before the lists change.
        transaction.add(containerId, fragment).commitAllowingStateLoss();
        manager().executePendingTransactions();
        stack.add(fragment);
        history.add(title);
        changed();
    }

    /** Gives the top screen a new title. */
    public void retitle(String title) {
        // Needs at least one screen; on an empty history, set throws.
        history.set(history.size() - 1, title);
        titleBar.refresh();
    }

    public Fragment top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public Fragment get(int index) {
        return stack.get(index);
    }

    private void remove(int index) {
        FragmentTransaction transaction = manager().beginTransaction().remove(stack.remove(index));
        history.remove(index);
        // index is compared after stack.remove, so it equals the new size only when the top was
        // removed, and only then is the new top shown; removing a lower screen leaves the visible
        // one alone.
        if (index == stack.size()) transaction.show(top());
        transaction.commitAllowingStateLoss();
        manager().executePendingTransactions();
    }

    public void pop() {
        // Home, at index 0, is never popped.
        if (stack.size() > 1) {
            remove(stack.size() - 1);
            changed();
        }
    }

    public void popToRoot() {
        while (stack.size() > 1) {
            remove(stack.size() - 1);
        }
        changed();
    }

    /** Removes every screen of the class above home. */
    public void popAllOf(Class<?> type) {
        // Walking down from the top keeps the indices still to visit valid after each removal; i >
        // 0 spares home.
        for (int i = stack.size() - 1; i > 0; i--) {
            if (type.isInstance(stack.get(i))) remove(i);
        }
        changed();
    }

    /** Clears the search screen. */
    public void resetSearch() {
        for (Fragment fragment : stack) {
            if (fragment instanceof PageFragment) ((PageFragment) fragment).reset();
        }
    }

    private void changed() {
        // toggle.a is true only while home alone is on the stack.
        toggle.a = stack.size() <= 1;
        toggle.c();
        if (stack.size() == 1) activity.selectNavigationItem(activity.getString(R.string.navigation_home));
        drawerLayout.a();
        titleBar.refresh();
        activity.invalidateOptionsMenu();
    }
}
