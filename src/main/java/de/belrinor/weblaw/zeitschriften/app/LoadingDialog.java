/*
 * show and hide find the dialog by TAG, and both run pending transactions at once so the next
 * lookup sees the change.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A progress dialog that can't be cancelled, shown while the app works; show replaces the message
 * of one that is already shown.
 */
public final class LoadingDialog {
    private static final String TAG = "LoadingDialog";

    public static void show(FragmentManager manager, String message) {
        Progress dialog = (Progress) manager.findFragmentByTag(TAG);
        if (dialog != null) {
            // The message also goes into the arguments because onCreateDialog reads them when the
            // dialog is created later or recreated; getDialog is null until then.
            dialog.getArguments().putString("message", message);
            if (dialog.getDialog() != null) ((ProgressDialog) dialog.getDialog()).setMessage(message);
            return;
        }
        dialog = new Progress();
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        dialog.setArguments(arguments);
        dialog.setCancelable(false);
        manager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        // Running the add now lets a show right after find this fragment instead of adding a
        // second one.
        manager.executePendingTransactions();
    }

    public static void hide(FragmentManager manager) {
        Progress dialog = (Progress) manager.findFragmentByTag(TAG);
        if (dialog != null) {
            // dismissAllowingStateLoss also works after the activity saved its state.
            dialog.dismissAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * Public, static and with a default constructor so the framework can recreate it after a
     * configuration change.
     */
    public static final class Progress extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setMessage(getArguments().getString("message"));
            return dialog;
        }
    }
}
