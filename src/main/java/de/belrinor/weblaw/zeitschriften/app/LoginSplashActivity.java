/*
 * Checks a login with a form POST to the server's /login on a background thread, then stores it on
 * the UI thread. login checks the fields and starts the thread; finishLogin either shows a refusal
 * or saves the data and leaves.
 */
package de.belrinor.weblaw.zeitschriften.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import de.belrinor.weblaw.zeitschriften.app.data.Downloader;
import de.belrinor.weblaw.zeitschriften.app.data.UserData;

import java.io.IOException;

/**
 * The login screen: an accepted login is stored, then it returns to the screen that asked, or
 * opens MainActivity.
 */
public class LoginSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        findViewById(R.id.login_button).setOnClickListener(view -> login());
    }

    private String text(int id) {
        // Spaces at either end are trimmed, so a field of spaces alone counts as empty.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void login() {
        final String login = text(R.id.login_name);
        final String password = text(R.id.login_password);
        if (login.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.login_empty, Toast.LENGTH_LONG).show();
            return;
        }
        final String url = XaverApplication.getInstance().settings.serverUrl + "/login";
        // Network access on the main thread would throw NetworkOnMainThreadException.
        new Thread(() -> {
            boolean accepted;
            try {
                // Only a result of 200 from Downloader.post counts as accepted, and an IOException
                // counts as refused; both values are Uri-encoded for the form body.
                accepted = Downloader.post(url, "application/x-www-form-urlencoded",
                        "login=" + Uri.encode(login) + "&password=" + Uri.encode(password)) == 200;
            } catch (IOException e) {
                accepted = false;
            }
            // accepted is assigned in both try and catch, so it is not effectively final; the
            // lambda needs this final copy.
            final boolean result = accepted;
            runOnUiThread(() -> finishLogin(result, login, password));
        }).start();
    }

    private void finishLogin(boolean accepted, String login, String password) {
        if (!accepted) {
            Toast.makeText(this, R.string.login_refused, Toast.LENGTH_LONG).show();
            return;
        }
        UserData.setValue("login", login);
        // The password is stored only while pref_save_logindata is true, which is also the default
        // when it is unset.
        if (XaverApplication.preferences.getBoolean("pref_save_logindata", true)) {
            UserData.setValue("password", password);
        }
        UserData.setValue("lastLogin", String.valueOf(System.currentTimeMillis()));
        UserData.setValue("userHasAlreadyLoggedIn", "true");
        // getCallingActivity is non-null only when the screen was started with
        // startActivityForResult; that caller gets RESULT_OK, and otherwise MainActivity opens.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
