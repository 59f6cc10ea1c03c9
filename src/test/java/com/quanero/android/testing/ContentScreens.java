package com.quanero.android.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanero.android.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
