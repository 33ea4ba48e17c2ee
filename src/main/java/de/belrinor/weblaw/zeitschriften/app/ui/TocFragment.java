/*
 * Lists the pages below one parent in a product's TOC from PageDao.children, showing only their
 * titles, and keeps the trail of titles that led to this level. A tap goes through open. open
 * either pushes the next level through the activity's navigator, with the row's column 3 added to
 * the trail, or loads the article through the content loader. onActivityCreated sets the adapter
 * and then scrolls to the page id given as scrollTo. The cursor is closed in onDestroy.
 */
package de.belrinor.weblaw.zeitschriften.app.ui;

import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.R;
import de.belrinor.weblaw.zeitschriften.app.data.PageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of a product's TOC: the entries below the page pageIndex. An entry with children opens
 * the next level, one without opens its article.
 */
public class TocFragment extends ListFragment {
    public int pageIndex;
    private String productId;
    private ArrayList<String> trail;
    private int scrollTo;

    public static TocFragment newInstance(String productId, int parent, int scrollTo, List<String> trail) {
        Bundle arguments = new Bundle();
        arguments.putString("productId", productId);
        arguments.putInt("parent", parent);
        arguments.putInt("scrollTo", scrollTo);
        // The trail is copied into an ArrayList because Bundle stores only that list type.
        arguments.putStringArrayList("trail", new ArrayList<>(trail));
        TocFragment fragment = new TocFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productId = getArguments().getString("productId");
        pageIndex = getArguments().getInt("parent");
        scrollTo = getArguments().getInt("scrollTo");
        trail = getArguments().getStringArrayList("trail");
    }

    /** The entries below parent, with their titles shown. */
    public static CursorAdapter adapter(Context context, String productId, int parent) {
        return new SimpleCursorAdapter(context, R.layout.toc_item, PageDao.children(productId, parent),
                new String[]{"title"}, new int[]{R.id.item_title}, 0);
    }

    /** Opens the entry in a row of PageDao.children: the next TOC level, or its article. */
    public static void open(MainActivity activity, String productId, Cursor row, List<String> trail) {
        // A value above zero in column 5 means the entry has children. Column 1 then becomes the
        // parent of the next level, and -1 is passed as the entry to scroll to.
        if (row.getInt(5) > 0) {
            List<String> next = new ArrayList<>(trail);
            next.add(row.getString(3));
            activity.navigator.openToc(productId, row.getInt(1), -1, next);
        } else {
            activity.contentLoader.loadArticle(productId, row.getString(2), row.getString(4));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(adapter(getActivity(), productId, pageIndex));
        scrollToPage(scrollTo);
    }

    /** Scrolls the list to the entry with the given id. */
    public void scrollToPage(int pageId) {
        // If this runs before the adapter exists, the id is only remembered, and onActivityCreated
        // applies it.
        scrollTo = pageId;
        if (getListAdapter() == null) return;
        Cursor cursor = ((CursorAdapter) getListAdapter()).getCursor();
        // moveToPosition returns false past the last row, which ends the loop. No break follows a
        // match, so with duplicate ids the last matching row ends up selected.
        for (int position = 0; cursor.moveToPosition(position); position++) {
            if (cursor.getInt(1) == pageId) setSelection(position);
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        open((MainActivity) getActivity(), productId, (Cursor) list.getItemAtPosition(position), trail);
    }

    @Override
    public void onDestroy() {
        if (getListAdapter() != null) ((CursorAdapter) getListAdapter()).changeCursor(null);
        super.onDestroy();
    }
}
