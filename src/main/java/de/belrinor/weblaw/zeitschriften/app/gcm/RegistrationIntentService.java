/*
 * On each intent, handled on the service's worker thread, asks InstanceID for a token scoped to
 * the package name. It then posts that token, form-encoded with the stored login, to the server's
 * /push endpoint and ignores the HTTP status it gets back.
 */
package de.belrinor.weblaw.zeitschriften.app.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.iid.InstanceID;

import de.belrinor.weblaw.zeitschriften.app.XaverApplication;
import de.belrinor.weblaw.zeitschriften.app.data.Downloader;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;

import java.io.IOException;

/**
 * Gets this installation's push token and registers it with the server (POST serverUrl/push).
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
        String login = UserData.getValue("login");
        try {
            // Uri.encode escapes both values; when no login is stored, the login field is sent
            // empty.
            Downloader.post(XaverApplication.getInstance().settings.serverUrl + "/push", "application/x-www-form-urlencoded",
                    "token=" + Uri.encode(token) + "&login=" + Uri.encode(login == null ? "" : login));
        } catch (IOException e) {
            // registered again at the next start
        }
    }
}
