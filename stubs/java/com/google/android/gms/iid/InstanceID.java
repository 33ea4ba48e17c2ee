package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Plain stand-in for the Play services push token source; push delivery is not rebuilt. The token is
 * a random id made once per installation and kept in the app's preferences.
 */
public final class InstanceID {
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String senderId, String scope) {
        String token = preferences.getString(senderId, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(senderId, token).apply();
        }
        return token;
    }
}
