package com.quanero.android.leanback;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.quanero.android.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;
import se.quanero.android.R;

/**
 * Starts the app as Android does on a television (SplashActivity with the television UI mode,
 * which hands over to TVActivity) against the backend stand-in, and waits for what the app loads.
 */
public final class TvApp {
    private TvApp() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the backend stand-in (fresh data) and the app from its launcher activity; returns the TV
     * screen. Test classes make the device a television: @Config(shadows = DeviceUiMode.class) with the
     * "television" qualifier.
     */
    public static ActivityController<TVActivity> start() {
        BackendServer.ensureStarted(app().getString(R.string.backend_url)).reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return open(TVActivity.class, nextStarted(TVActivity.class));
    }

    /** Runs the main looper, letting the background network calls answer, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Time passes as on a device: delayed work (timers, animations, the player's clock) runs.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, which must be of the given class. */
    public static Intent nextStarted(Class<? extends Activity> activity) {
        Intent[] next = new Intent[1];
        waitUntil(activity.getSimpleName() + " to be started", () -> {
            next[0] = shadowOf(app()).getNextStartedActivity();
            return next[0] != null;
        });
        if (!activity.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("Started " + next[0] + " instead of " + activity.getSimpleName());
        }
        return next[0];
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Clicks the shown view whose text is the given one, as the remote's centre key does. */
    public static void click(View root, String text) {
        View clickable = textView(root, text);
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown text view under root with the given text. */
    public static TextView textView(View root, String text) {
        TextView[] found = new TextView[1];
        collect(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()), v -> {
            if (found[0] == null) {
                found[0] = (TextView) v;
            }
        });
        assertNotNull("nothing shows " + text + " in " + texts(root), found[0]);
        return found[0];
    }

    /**
     * Logs in on the TV login page the app opened (LoginFragment): types the e-mail and password
     * into their fields and presses the log-in button.
     */
    public static void logIn(TVActivity loginPage, String email, String password) {
        GuidedStepSupportFragment login = (GuidedStepSupportFragment) loginPage.getSupportFragmentManager()
                .findFragmentById(R.id.main_frame);
        type(login, 12412341242L, email);
        type(login, 12412341243L, password);
        pressAction(login, 12412341240L);
    }

    /** Opens the guided action's field, types the text and moves on with the keyboard's Next, as a viewer does. */
    private static void type(GuidedStepSupportFragment step, long actionId, String text) {
        pressAction(step, actionId);
        VerticalGridView actions = step.getGuidedActionsStylist().getActionsGridView();
        for (int i = 0; i < actions.getChildCount(); i++) {
            GuidedActionsStylist.ViewHolder holder = (GuidedActionsStylist.ViewHolder) actions.getChildViewHolder(actions.getChildAt(i));
            if (holder.getAction().getId() == actionId) {
                TextView field = holder.getDescriptionView();
                field.setText(text);
                field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no action " + actionId + " on screen");
    }

    /** Presses the guided action's row on screen. */
    public static void pressAction(GuidedStepSupportFragment step, long actionId) {
        VerticalGridView actions = step.getGuidedActionsStylist().getActionsGridView();
        waitUntil("the guided actions", () -> actions.getChildCount() > 0);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View row = actions.getChildAt(i);
            GuidedActionsStylist.ViewHolder holder = (GuidedActionsStylist.ViewHolder) actions.getChildViewHolder(row);
            if (holder.getAction().getId() == actionId) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no action " + actionId + " on screen");
    }

    /** Moves the selection down to the first row that matches, as the remote's D-pad does, so it is laid out. */
    public static void selectRow(RowsSupportFragment rows, Predicate<Object> row) {
        for (int i = 0; i < rows.getAdapter().size(); i++) {
            if (row.test(rows.getAdapter().get(i))) {
                rows.setSelectedPosition(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /** Every shown text under the view. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, v -> v instanceof TextView, v -> texts.add(((TextView) v).getText().toString()));
        return texts;
    }

    /** The first shown view under root whose bound leanback item matches. */
    public static View cardFor(View root, Predicate<Object> item) {
        View[] found = new View[1];
        collect(root, v -> v.getParent() instanceof RecyclerView, v -> {
            RecyclerView.ViewHolder holder = ((RecyclerView) v.getParent()).getChildViewHolder(v);
            if (found[0] == null && holder instanceof ItemBridgeAdapter.ViewHolder
                    && item.test(((ItemBridgeAdapter.ViewHolder) holder).getItem())) {
                found[0] = ((ItemBridgeAdapter.ViewHolder) holder).getViewHolder().view;
            }
        });
        assertNotNull("no card shows the item", found[0]);
        return found[0];
    }

    private static void collect(View view, Predicate<View> match, java.util.function.Consumer<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(view)) {
            into.accept(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), match, into);
            }
        }
    }
}
