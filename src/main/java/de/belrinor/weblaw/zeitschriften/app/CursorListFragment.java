package de.belrinor.weblaw.zeitschriften.app;

import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * A list of stored pages (product id in column 1, page name in column 2); a tap opens the page.
 */
public abstract class CursorListFragment extends ListFragment {

    protected abstract Cursor query();

    /** The columns shown in the first and the second line. */
    protected abstract String[] shownColumns();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, query(), shownColumns(),
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    public void refresh() {
        if (getListAdapter() != null) ((CursorAdapter) getListAdapter()).changeCursor(query());
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Cursor row = (Cursor) list.getItemAtPosition(position);
        ((MainActivity) getActivity()).contentLoader.loadPage(row.getString(1), row.getString(2));
    }

    @Override
    public void onDestroy() {
        if (getListAdapter() != null) ((CursorAdapter) getListAdapter()).changeCursor(null);
        super.onDestroy();
    }
}
