package com.quanero.android.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanero.android.SplashActivity;
import com.quanero.android.login.LoginActivityContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import se.quanero.android.R;

/** The app's start for the content screens' tests: the backend stand-in, then the splash as Android would run it. */
public final class ContentScreens {
    private ContentScreens() {
    }

    /** The backend stand-in on the port of backend_url, back at its data files. */
    public static BackendServer backend() {
        BackendServer backend = BackendServer.ensureStarted(RuntimeEnvironment.getApplication().getString(R.string.backend_url));
        backend.reset();
        return backend;
    }

    /** Runs the splash (config, content URLs, channels, static pages) until it opens the main screen; returns that intent. */
    public static Intent startApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs the stored user in through the app's login screen, as the user would. */
    public static void logIn() {
        Activity login = Robolectric.buildActivity(LoginActivityContainer.class).setup().get();
        ((TextView) login.findViewById(R.id.login_page_email_input)).setText("anna.berg@example.com");
        ((TextView) login.findViewById(R.id.login_page_password_input)).setText("Sommar2026");
        login.findViewById(R.id.login_page_login_btn).performClick();
        Wait.until(login::isFinishing);
    }

    /** The stored user's favourites as the server holds them (asked as another client of it would). */
    public static String favouritesOnServer() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.backend_url);
        JsonObject session = call("POST", base + "/identity/quanero/auth/pwd/sessions", null,
                "{\"email\":\"anna.berg@example.com\",\"password\":\"Sommar2026\"}").getAsJsonObject("data");
        String token = session.get("accessToken").getAsString();
        String userId = session.getAsJsonObject("userData").get("userId").getAsString();
        return call("GET", base + "/quanero-content/v1/se/users/" + userId + "/favourites", "MTG-AT " + token, null).toString();
    }

    private static JsonObject call(String method, String url, String authorization, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Builds the activity that the app asked Android to start, as Android would. */
    public static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether a visible text view under the view shows text containing the given text. */
    public static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
