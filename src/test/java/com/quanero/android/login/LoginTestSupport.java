package com.quanero.android.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.quanero.android.BaseApplication;
import com.quanero.android.main.MainActivity;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.testing.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.BackendServer;
import se.quanero.android.R;

/** Starts the backend stand-in and drives the app's screens from the login tests. */
public final class LoginTestSupport {
    public static final String EMAIL = "anna.berg@example.com";
    public static final String PASSWORD = "Sommar2026";

    private LoginTestSupport() {
    }

    /** The backend stand-in on the port of the app's backend_url, back at its data files. */
    public static BackendServer backend() throws Exception {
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
    public static String identity(String method, String path, String accessToken, String json) throws Exception {
        okhttp3.Request.Builder request = new okhttp3.Request.Builder()
                .url(RuntimeEnvironment.getApplication().getString(R.string.backend_url) + "/identity/quanero" + path)
                .method(method, json == null ? null : okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json));
        if (accessToken != null) {
            request.header("Authorization", "ACME-AT " + accessToken);
        }
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** The app's start (the splash, then the main screen) with My page open, as a returning user sees it. */
    public static MainActivity myPage() {
        BaseApplication.getInstance().setLoginOnBoardingShown(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        main.findViewById(R.id.nav_my_quanero).performClick();
        Wait.until(() -> main.findViewById(R.id.myviafree_recyclerview) != null);
        return main;
    }

    /** The row of My page's settings list that shows this text (scrolled into view), or null. */
    public static View row(Activity main, String text) {
        RecyclerView list = main.findViewById(R.id.myviafree_recyclerview);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && showsText(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Taps the row (or the row's button) of My page that shows this text. */
    public static void tap(Activity main, String text) {
        View row = row(main, text);
        View label = withText(row, text);
        (label.hasOnClickListeners() ? label : row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row (or button) of My page that shows this text; returns the login screen it opened. */
    public static Activity openFromMyPage(Activity main, String text) {
        tap(main, text);
        return ContentScreens.startedActivity(LoginActivityContainer.class);
    }

    /** Logs out through My page's row and its confirmation. */
    public static void logOutFromMyPage(Activity main) {
        tap(main, main.getString(R.string.myviafree_logout));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen; returns it once it has finished. */
    public static Activity logIn(String email, String password) {
        Activity activity = Robolectric.buildActivity(LoginActivityContainer.class).setup().get();
        type(activity, R.id.login_page_email_input, email);
        type(activity, R.id.login_page_password_input, password);
        click(activity, R.id.login_page_login_btn);
        Wait.until(activity::isFinishing);
        return activity;
    }

    /** A screen of the app to start the login screens from, as the app's own screens do. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen a LoginActivityContainer starter opened from the host, started as Android would. */
    public static Activity startedLoginScreen(Activity host) {
        android.content.Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivityContainer.class, intent).setup().get();
    }

    /** Taps the birthday field and sets the date (month 0-11) in the picker it opens. */
    public static void pickBirthday(Activity activity, int year, int month, int day) {
        click(activity, R.id.birthday_selector);
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view with this id on top: the login screen keeps the screens it showed before under the
     * current one, so the last match in drawing order is the one the user sees.
     */
    public static View find(Activity activity, int id) {
        return last(activity.getWindow().getDecorView(), id);
    }

    private static View last(View view, int id) {
        View found = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inChild = last(((ViewGroup) view).getChildAt(i), id);
                found = inChild != null ? inChild : found;
            }
        }
        return found;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) find(activity, id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        find(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        View view = find(activity, id);
        return view != null && view.isShown();
    }

    /** Whether some visible text view of the window shows exactly this text (e.g. a Snackbar's). */
    public static boolean showsText(Activity activity, String text) {
        return showsText(activity.getWindow().getDecorView(), text);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** What Facebook's login activity hands back to the app for the request it was started with: the person's token. */
    public static Intent facebookResult(Intent started, String token, String personId) throws Exception {
        Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), personId, Arrays.asList("public_profile", "email"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Parcel parcel = Parcel.obtain();
        parcel.writeString("SUCCESS");
        parcel.writeParcelable(accessToken, 0);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeParcelable(request, 0);
        parcel.writeInt(-1);
        parcel.writeInt(-1);
        parcel.setDataPosition(0);
        // LoginClient.Result, the parcel Facebook's login activity returns (its class is package-private)
        Parcelable.Creator<?> result = (Parcelable.Creator<?>) Class.forName("com.facebook.login.LoginClient$Result").getField("CREATOR").get(null);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.createFromParcel(parcel));
        parcel.recycle();
        return data;
    }
}
