package com.quanero.android.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import se.quanero.android.R;

/** Starts the backend stand-in and drives the app's screens from the login tests. */
final class LoginTestSupport {
    static final String EMAIL = "anna.berg@example.com";
    static final String PASSWORD = "Sommar2026";

    private LoginTestSupport() {
    }

    /** The backend stand-in on the port of the app's backend_url, back at its data files. */
    static BackendServer backend() throws Exception {
        BackendServer backend = BackendServer.ensureStarted(
                RuntimeEnvironment.getApplication().getString(R.string.backend_url));
        backend.reset();
        // ButterKnife's click debouncing is static; a screen that finished mid-click leaves it off.
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        return backend;
    }

    /**
     * A call on the backend's identity API as another client of it would make one (to set up or
     * change a user behind the app's back); returns the answer's body.
     */
    static String identity(String method, String path, String accessToken, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                RuntimeEnvironment.getApplication().getString(R.string.backend_url) + "/identity/quanero" + path).openConnection();
        connection.setRequestMethod(method);
        if (accessToken != null) {
            connection.setRequestProperty("Authorization", "ACME-AT " + accessToken);
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the login screen; returns it once it has finished. */
    static Activity logIn(String email, String password) {
        Activity activity = org.robolectric.Robolectric.buildActivity(LoginActivityContainer.class).setup().get();
        type(activity, R.id.login_page_email_input, email);
        type(activity, R.id.login_page_password_input, password);
        click(activity, R.id.login_page_login_btn);
        waitUntil(activity::isFinishing);
        return activity;
    }

    /** The screen a LoginActivityContainer starter opened, started as Android would. */
    static Activity startedLoginScreen() {
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return org.robolectric.Robolectric.buildActivity(LoginActivityContainer.class, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Whether some visible text view of the window shows exactly this text (e.g. a Snackbar's). */
    static boolean showsText(Activity activity, String text) {
        return showsText(activity.getWindow().getDecorView(), text);
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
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
