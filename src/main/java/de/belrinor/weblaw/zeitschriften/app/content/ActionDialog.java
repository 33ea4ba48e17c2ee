/*
 * Builds an AlertDialog from the values given to the second constructor: a title resource, a
 * message, a custom view and up to three buttons. Each button is added only when its DialogButton
 * is not null. The values are plain instance fields, so a dialog that the system rebuilds through
 * the empty constructor has none of them.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import de.belrinor.weblaw.zeitschriften.app.dialog.DialogButton;

/**
 * A dialog with a title, an optional message and view, and up to three buttons (positive, neutral,
 * negative; null leaves a button out).
 */
public class ActionDialog extends DialogFragment {
    public static final String DIALOG_TAG = "ActionDialog";
    private int title;
    private String message;
    private DialogButton positive;
    private DialogButton neutral;
    private DialogButton negative;
    private View view;

    /**
     * The framework needs this constructor to recreate the fragment; it leaves every field unset.
     */
    public ActionDialog() {
    }

    public ActionDialog(int title, String message, DialogButton positive, DialogButton neutral, DialogButton negative,
                        View view, boolean cancelable) {
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.neutral = neutral;
        this.negative = negative;
        this.view = view;
        // Unlike the other arguments, cancelability is set on the fragment itself rather than kept
        // in a field.
        setCancelable(cancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setView(view);
        if (positive != null) builder.setPositiveButton(positive.text, positive.listener);
        if (neutral != null) builder.setNeutralButton(neutral.text, neutral.listener);
        if (negative != null) builder.setNegativeButton(negative.text, negative.listener);
        return builder.create();
    }
}
