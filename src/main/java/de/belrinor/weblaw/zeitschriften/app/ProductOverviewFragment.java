/*
 * Shows the titles of the subscribed products and opens the tapped one through the activity's
 * navigator. refresh reads the subscriptions again and builds a new adapter. It keeps products in
 * the same order as the titles, so a list position maps straight to its product.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Home: the subscribed products; a tap opens the product.
 */
public class ProductOverviewFragment extends ListFragment {
    private List<ProductStore.Product> products = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.no_products));
        refresh();
    }

    public void refresh() {
        // The list and the adapter are replaced together; if they were updated apart, a tap could
        // open the wrong product.
        products = ProductStore.getSubscriptions();
        List<String> titles = new ArrayList<>();
        for (ProductStore.Product product : products) {
            titles.add(product.title);
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ((MainActivity) getActivity()).navigator.openProduct(products.get(position).productId);
    }
}
