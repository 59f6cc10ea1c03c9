/*
 * Abstract base for the app's activities. onCreate fixes the orientation, inflates the subclass
 * layout, binds views, injects services through the application component, creates a network
 * monitor and prepares Cast when possible. onResume tracks the screen, attaches the cast state
 * listener and network monitor, styles the status bar and may show the rating prompt; onPause
 * detaches the listener and monitor. A network loss shows a red error snackbar, and reconnecting
 * dismisses it. Subclasses supply the layout, tracking name, log tag, status bar color and
 * light-status choice.
 */
package com.quanero.android.common;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quanero.android.BaseApplication;
import com.quanero.android.common.custom_views.RateUsHelper;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.models.PlaybackType;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.reporting.EventLogger;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.AbTestProvider;
import com.quanero.android.common.ui.ConnectivityUtils;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.common.ui.PlayerNavigator;
import com.quanero.android.data.repository.ContentRepository;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;

import io.reactivex.disposables.CompositeDisposable;

import se.quanero.android.R;

public abstract class BaseActivity extends AppCompatActivity implements ConnectivityUtils.NetworkListener {

    /**
     * These fields are set by dependency injection inside onCreate, so none of them can be used
     * before super.onCreate returns.
     */
    protected RestService apiService;
    protected ContentRepository repository;
    protected UserService userService;
    protected LoginSession helper;
    protected AnalyticsTracker gaTracker;
    protected DateFormatter dateFormatter;
    protected AbTestProvider abTestProvider;
    /**
     * Keeps the last snackbar shown so dismissSnackbar can reach it; null until the first message.
     */
    private Snackbar snackbar;

    /**
     * Created in onCreate and disposed in onDestroy, so subscriptions added here end with the
     * activity.
     */
    protected CompositeDisposable disposables;

    /**
     * True only when the app enables Chromecast, Play Services reports success and CastContext was
     * obtained without error.
     */
    private boolean castEnabled;
    protected CastContext castContext;
    private CastStateListener castStateListener;
    private ConnectivityUtils networkMonitor;

    protected abstract int getLayoutResId();

    protected abstract String getTrackingName();

    protected abstract String getLogTag();

    protected abstract int getStatusBarColor();

    protected abstract boolean useImmersiveStatus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is requested before the content view is set.
        applyOrientation();

        // The layout must be set before ButterKnife.bind, which looks up the views in it.
        setContentView(getLayoutResId());

        disposables = new CompositeDisposable();

        ButterKnife.bind(this);

        // Injection runs after view binding and before the network monitor and Cast setup. A
        // subclass that overrides onCreate must call super before using any injected field.
        BaseApplication.getInstance().getComponent().inject(this);

        networkMonitor = ConnectivityUtils.create(this);

        setUpCast();
    }

    @Override
    protected void onResume() {
        super.onResume();

        trackScreen();

        // The listener is added only if Cast setup succeeded; onPause removes it, so there is one
        // registration per resumed period.
        if (castEnabled && castContext != null && castStateListener != null) {
            castContext.addCastStateListener(castStateListener);
        }

        networkMonitor.register(this);

        applyStatusBarStyle();

        // The rating prompt is never offered on the video player screen.
        if (!(this instanceof ExoPlayerActivity)) {
            RateUsHelper.INSTANCE.showIfEligible(this, gaTracker);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (castEnabled && castContext != null) {
            castContext.removeCastStateListener(castStateListener);
        }

        networkMonitor.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // if user has successfully logged in and a video was passed back, open it
        if (requestCode == 2754 && helper.isLoggedIn()
                && data != null && data.hasExtra("BUNDLE_VIDEO")) {
            // Each value is read back by key. A missing primitive key yields 0 or false, and a
            // missing string yields null.
            Bundle argsBundle = data.getBundleExtra("BUNDLE_VIDEO");
            long videoId = argsBundle.getLong("BUNDLE_PARAM_VIDEO_ID");
            long videoParentSeasonId = argsBundle.getLong("BUNDLE_PARAM_VIDEO_PARENT_SEASON_ID");
            String playLink = argsBundle.getString("BUNDLE_PARAM_VIDEO_PLAY_LINK");
            boolean shouldDisplayLogin = argsBundle.getBoolean("BUNDLE_PARAM_VIDEO_LOGIN_REQUIRED");
            String shouldDisplayLoginText = argsBundle.getString("BUNDLE_PARAM_VIDEO_LOGIN_UPSELL_TEXT");
            String shouldDisplayLoginImageUrl = argsBundle.getString("BUNDLE_PARAM_VIDEO_LOGIN_UPSELL_IMAGE_URL");
            PlaybackType playerInitiator = (PlaybackType) argsBundle.getSerializable("BUNDLE_PARAM_VIDEO_PLAYER_INITIATIOR");
            int ageLimit = argsBundle.getInt("BUNDLE_PARAM_VIDEO_AGE_LIMIT");

            // The fifth argument comes from isCastSessionActive(), which reports whether a Cast session is
            // active; the ninth is the login session's state.
            PlayerNavigator.openVideo(
                    this,
                    videoId,
                    videoParentSeasonId,
                    playLink,
                    isCastSessionActive(),
                    shouldDisplayLogin,
                    shouldDisplayLoginText,
                    shouldDisplayLoginImageUrl,
                    helper.isLoggedIn(),
                    playerInitiator,
                    ageLimit,
                    gaTracker
            );
        }
    }

    /**
     * On Lollipop and later, the status bar is drawn opaque in the subclass color. On Marshmallow
     * and later, with useImmersiveStatus true, it also switches to dark status icons.
     * setSystemUiVisibility replaces any other visibility flags already on the decor view.
     */
    protected void applyStatusBarStyle() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && useImmersiveStatus()) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    protected boolean isCastEnabled() {
        return castEnabled;
    }

    public boolean isCastSessionActive() {
        try {
            // True only if Cast is enabled and a current cast session exists; a runtime error from
            // the Cast context is logged and counts as false.
            return isCastEnabled() && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null;
        } catch (RuntimeException exception) {
            Logger.logException(getLogTag(), exception);
            return false;
        }
    }

    protected void trackScreen() {
        String trackingName = getTrackingName();
        // An empty or null tracking name logs a warning and reports the activity as untracked
        // instead of sending a screen view.
        if (!TextUtils.isEmpty(trackingName)) {
            gaTracker.trackScreenView(trackingName);
        } else {
            Logger.warn(getLogTag(), "Tracking not implemented for this class");
            EventLogger.logActivityNotTracked(getLogTag());
        }
    }

    private void applyOrientation() {
        // Tablets and televisions follow the sensor; every other device is locked to portrait.
        if (DeviceUtils.isTablet(getApplicationContext()) || DeviceUtils.isTelevision(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Returns early, leaving castEnabled false, when the app disables Chromecast or Play Services
     * reports anything but SUCCESS. castEnabled is set before getSharedInstance, so the catch must
     * reset it if that call throws.
     */
    private void setUpCast() {
        if (!BaseApplication.getInstance().isChromecastEnabled()) {
            return;
        }

        GoogleApiAvailability result = GoogleApiAvailability.getInstance();
        if (result.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            return;
        }

        try {
            castEnabled = true;

            castContext = CastContext.getSharedInstance(this);
            // Every cast state change only asks for the options menu to be rebuilt, so its items
            // can reflect the new state.
            castStateListener = this::refreshOptionsMenu;
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
            castEnabled = false;
        }
    }

    private void refreshOptionsMenu(int castState) {
        supportInvalidateOptionsMenu();
    }

    public void showErrorMessage(int errorCode) {
        // Zero means no message; any other value must be a string resource id.
        if (errorCode != 0) {
            showSnackbar(getString(errorCode));
        }
    }

    // Shows the message in red; tapping the snackbar dismisses it
    public void showSnackbar(String message) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(message);
            // The red span runs from 0 to the message length, so it covers the whole text.
            builder.setSpan(new ForegroundColorSpan(Color.RED), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.snackbar = Snackbar.make(findViewById(android.R.id.content), builder, Snackbar.LENGTH_SHORT);
            this.snackbar.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.this.snackbar.dismiss();
                }
            });
            this.snackbar.show();
        }
    }

    protected void dismissSnackbar() {
        // Does nothing if no snackbar was created yet or it is not shown.
        if (this.snackbar != null && this.snackbar.isShown()) {
            this.snackbar.dismiss();
        }
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        if(connected) {
            dismissSnackbar();
        } else {
            showErrorMessage(R.string.error_message_no_network);
        }
    }
}
