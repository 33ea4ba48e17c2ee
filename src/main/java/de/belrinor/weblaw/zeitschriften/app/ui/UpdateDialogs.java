/*
 * Shows a dialog through the activity whose message is update_done filled with the product's title
 * from ProductStore, with an OK button that has no listener.
 */
package de.belrinor.weblaw.zeitschriften.app.ui;

import de.belrinor.weblaw.zeitschriften.app.MainActivity;
import de.belrinor.weblaw.zeitschriften.app.R;
import de.belrinor.weblaw.zeitschriften.app.content.ActionDialog;
import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;
import de.belrinor.weblaw.zeitschriften.app.dialog.DialogButton;

/**
 * Tells the user that a product's content was updated.
 */
public final class UpdateDialogs {

    public static void show(MainActivity activity, String productId) {
        activity.showDialogFragment(new ActionDialog(R.string.update_title,
                activity.getString(R.string.update_done, ProductStore.productTitle(productId)),
                new DialogButton(android.R.string.ok, null), null, null, null, true));
    }
}
