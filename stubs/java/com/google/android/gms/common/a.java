package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Plain stand-in for the Play services availability check of the original build (shrunk names):
 * always available (status 0).
 */
public final class a {

    public static a a() {
        return new a();
    }

    public static int a(Context context) {
        return 0;
    }

    /** Whether the user can fix the given status; only a missing or outdated install (1, 2) can be. */
    public static boolean a(int status) {
        return status == 1 || status == 2;
    }

    public static Dialog a(Activity activity, int status) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + status).create();
    }
}
