/*
 * Shows one product's top-level list. A feed product gets a TocAdapter over FeedDao's rows; any
 * other product gets TocFragment's adapter for parent 0. Whether the product is a feed is fixed in
 * onCreate from ProductStore, and an id it does not know counts as a non-feed product. A tap on a
 * feed row loads that entry; other taps go through TocFragment.open with a trail holding only the
 * product title.
 */
package de.belrinor.weblaw.zeitschriften.app.toc;

import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.data.FeedDao;
import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;
import de.belrinor.weblaw.zeitschriften.app.ui.TocFragment;

import java.util.Collections;

/**
 * A product: a feed's entries, newest first, or the top level of the product's TOC.
 */
public class ProductTocFragment extends ListFragment {
    public String productId;
    private boolean feed;

    public static ProductTocFragment newInstance(String productId) {
        Bundle arguments = new Bundle();
        arguments.putString("productId", productId);
        ProductTocFragment fragment = new ProductTocFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productId = getArguments().getString("productId");
        ProductStore.Product product = ProductStore.find(productId);
        feed = product != null && product.isFeed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    public void refresh() {
        // changeCursor(null) closes the old adapter's cursor before a new query replaces it.
        // onDestroy does the same for the last cursor.
        if (getListAdapter() != null) ((CursorAdapter) getListAdapter()).changeCursor(null);
        setListAdapter(feed ? new TocAdapter((MainActivity) getActivity(), FeedDao.query(productId, TocAdapter.columns))
                : TocFragment.adapter(getActivity(), productId, 0));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        MainActivity activity = (MainActivity) getActivity();
        Cursor row = (Cursor) list.getItemAtPosition(position);
        if (feed) {
            // Feed rows open no deeper level; column 0 of the tapped row is handed to loadFeed.
            activity.contentLoader.loadFeed(productId, row.getString(0), null);
        } else {
            TocFragment.open(activity, productId, row, Collections.singletonList(ProductStore.productTitle(productId)));
        }
    }

    @Override
    public void onDestroy() {
        if (getListAdapter() != null) ((CursorAdapter) getListAdapter()).changeCursor(null);
        super.onDestroy();
    }
}
