package de.belrinor.weblaw.zeitschriften.app;

import android.app.ListFragment;
import android.os.Bundle;

/**
 * Settings: the login state and the stored products, each with update and delete.
 */
public class ProductListFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new ProductAdapter((MainActivity) getActivity()));
    }
}
