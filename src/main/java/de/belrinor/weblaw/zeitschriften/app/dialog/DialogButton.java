package de.belrinor.weblaw.zeitschriften.app.dialog;

import android.content.DialogInterface;

/**
 * A dialog button: its text and what a click does.
 */
public final class DialogButton {
    public final int text;
    public final DialogInterface.OnClickListener listener;

    public DialogButton(int text, DialogInterface.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
