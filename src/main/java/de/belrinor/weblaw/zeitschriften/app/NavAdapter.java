/*
 * Offsets each position by one for the header: getCount adds 1, getItem and getView read
 * items.get(position - 1) for the other rows, and position 0 yields the user string. isEnabled
 * keeps the header from being clicked.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The drawer list: row 0 is a header with the user, then one row per navigation entry.
 */
public final class NavAdapter extends BaseAdapter {
    private final Context context;
    private final List<NavItem> items;
    private final String user;
    private final boolean loggedIn;

    public NavAdapter(Context context, List<NavItem> items, String user, boolean loggedIn) {
        this.context = context;
        this.items = items;
        this.user = user;
        this.loggedIn = loggedIn;
    }

    @Override
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? user : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return position > 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view may come from either kind of row, so each branch sets visibility,
        // typeface and background again instead of relying on the inflated defaults.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.nav_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.nav_icon);
        TextView title = (TextView) view.findViewById(R.id.nav_title);
        if (position == 0) {
            icon.setVisibility(View.GONE);
            // With loggedIn the user is formatted into R.string.logged_in_as; otherwise the user
            // string shows as it is.
            title.setText(loggedIn ? context.getString(R.string.logged_in_as, user) : user);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            view.setBackgroundColor(0xFFCFD8DC);
        } else {
            NavItem item = items.get(position - 1);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(item.icon);
            title.setText(item.title);
            // The selected entry is bold and has its own background color.
            title.setTypeface(item.selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            view.setBackgroundColor(item.selected ? 0xFFE3F2FD : 0xFFFFFFFF);
        }
        return view;
    }
}
