/*
 * Builds the settings list: one fixed row at position 0 for the login state, then one row per
 * product from ProductStore. The product list is cached and is reloaded only in the constructor
 * and in notifyDataSetChanged. After the store changes, that method must be called for the rows to
 * match it. Button clicks go back to MainActivity for login, update and delete.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;

import java.util.List;

/**
 * Settings rows: the login state with log in or out, then each product with update and delete.
 */
public final class ProductAdapter extends BaseAdapter {
    private final MainActivity activity;
    private List<ProductStore.Product> products;

    public ProductAdapter(MainActivity activity) {
        this.activity = activity;
        products = ProductStore.getAll();
    }

    @Override
    public void notifyDataSetChanged() {
        products = ProductStore.getAll();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is one more than the number of products because of the login row, so with no
        // products it is 1.
        return products.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the login row and has no item. Product rows are shifted by one, so
        // position 3 is products.get(2).
        return position == 0 ? null : products.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so both branches below set the text, visibility and listener of the
        // widgets again to clear what the previous row left.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.product_item, parent, false);
        TextView title = (TextView) view.findViewById(R.id.product_title);
        Button update = (Button) view.findViewById(R.id.product_update);
        Button delete = (Button) view.findViewById(R.id.product_delete);
        if (position == 0) {
            // The state is captured when the row is bound, so a click acts on the login state as
            // it was when the row was drawn.
            final boolean loggedIn = XaverApplication.isLoggedIn(activity);
            title.setText(loggedIn ? activity.getString(R.string.logged_in_as, UserData.getValue("login"))
                    : activity.getString(R.string.logged_out));
            update.setText(loggedIn ? R.string.log_out : R.string.log_in);
            update.setVisibility(View.VISIBLE);
            update.setOnClickListener(v -> {
                if (loggedIn) {
                    activity.onLoginStateChanged();
                } else {
                    Intent intent = new Intent(activity, LoginSplashActivity.class);
                    intent.putExtra("COMMAND", "LOGIN");
                    activity.startActivityForResult(intent, MainActivity.REQUEST_LOGIN);
                }
            });
            delete.setVisibility(View.GONE);
        } else {
            final ProductStore.Product product = products.get(position - 1);
            title.setText(product.title);
            update.setText(R.string.update);
            // Feed products get no update button, only delete.
            update.setVisibility(product.isFeed() ? View.GONE : View.VISIBLE);
            update.setOnClickListener(v -> activity.createUpdateTask(product.productId).start());
            delete.setVisibility(View.VISIBLE);
            // The adapter's own reload is passed as the callback, so the list is read from the
            // store again after the delete.
            delete.setOnClickListener(v -> activity.deleteProduct(product.productId, this::notifyDataSetChanged));
        }
        return view;
    }
}
