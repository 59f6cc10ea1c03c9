/*
 * Loads feature switches from Firebase Remote Config and copies them into the BaseApplication.
 * fetch seeds the config defaults with the application's current values, then starts an
 * asynchronous fetch; onFetchSuccess or onFetchFailure reads the booleans back and writes them to
 * the application. Because the defaults come from the application itself, a key with no fetched
 * value keeps its local setting. Both outcomes end by calling FetchCallback.done, so a caller can
 * wait on that single signal whether the fetch worked or not.
 */
package com.quanero.android.common.ui;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

import com.quanero.android.BaseApplication;
import se.quanero.android.R;

public class RemoteConfigLoader {
    private static final String TAG = RemoteConfigLoader.class.getSimpleName();

    /**
     * Called with the application that both supplies the defaults and receives the results; the
     * callback may run after this method has returned.
     */
    public void fetch(BaseApplication application, FetchCallback callback) {
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        // Each default mirrors what the application already holds, so getBoolean later returns the
        // current local value for any key the backend does not define.
        final Map<String, Object> defaultConfig = new HashMap<>();
        defaultConfig.put("android_client_stream_tracking_beta_v2_enabled", application.isClientStreamEnabled());
        defaultConfig.put("android_mms_cookie_enabled", application.isMmsCookieSolutionEnabled());
        defaultConfig.put("android_user_rating_enabled", application.isAppRatingEnabled());
        defaultConfig.put("android_sports_enabled", application.isAppSportsEnabled());
        defaultConfig.put("android_age_limit_check_enabled", application.isAppAgeCheckEnabled());
        defaultConfig.put("android_mandatory_login_enabled", application.isMandatoryLoginEnabled());
        // The upsell text default is taken from a string resource, so its value follows the device
        // locale. No getter for it is read back in this class.
        defaultConfig.put("mandatory_login_upsell_text", application.getString(R.string.login_page_forced_login_title));
        defaultConfig.put("mandatory_login_image_url", "https://images.example/imagecache/{width}x{height}/cloud/content-images/sites/app/login/se/mobile_landscape.png");

        // getInstance returns a shared object, so these settings and defaults replace any set
        // elsewhere before this call.
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(defaultConfig);

        // Developer mode is switched off above, so this gives 900 seconds: a fetch made within 15
        // minutes of the last successful one is served from the cached result instead of the
        // network.
        final long cacheExpiration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 900 /* 15 minutes */;
        remoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(aVoid -> onFetchSuccess(remoteConfig, application, callback, aVoid))
                .addOnFailureListener(e -> onFetchFailure(application, remoteConfig, callback, e));
    }

    private static void onFetchSuccess(FirebaseRemoteConfig remoteConfig,
                                       BaseApplication application,
                                       FetchCallback callback,
                                       Void aVoid) {
        // Fetched values become visible to getBoolean only after activation, so this must run
        // before the reads below; otherwise they would return the previously active values or the
        // defaults.
        remoteConfig.activateFetched();
        final boolean isClientStreamEnabledRemotely = remoteConfig.getBoolean("android_client_stream_tracking_beta_v2_enabled");
        final boolean isMMSCookieEnabled = remoteConfig.getBoolean("android_mms_cookie_enabled");
        final boolean isAppRatingEnabled = remoteConfig.getBoolean("android_user_rating_enabled");
        final boolean isSportsEnabled = remoteConfig.getBoolean("android_sports_enabled");
        final boolean isAgeCheckEnabled = remoteConfig.getBoolean("android_age_limit_check_enabled");
        final boolean isMandatoryLoginEnabled = remoteConfig.getBoolean("android_mandatory_login_enabled");

        Logger.debug(TAG, "fetch remote config: isClientStreamEnabledRemotely: " + isClientStreamEnabledRemotely);
        Logger.debug(TAG, "fetch remote config: isMMSCookieEnabled: " + isMMSCookieEnabled);
        Logger.debug(TAG, "fetch remote config: isAppRatingEnabled: " + isAppRatingEnabled);
        Logger.debug(TAG, "fetch remote config: isSportsEnabled: " + isSportsEnabled);
        Logger.debug(TAG, "fetch remote config: isAgeCheckEnabled: " + isAgeCheckEnabled);
        Logger.debug(TAG, "fetch remote config: isMandatoryLoginEnabled: " + isMandatoryLoginEnabled);

        // The application is updated only after all values are read, and done() is called last so
        // the caller sees the new settings.
        application.setClientStreamEnabled(isClientStreamEnabledRemotely);
        application.setMmsCookieSolutionEnabled(isMMSCookieEnabled);
        application.setAppRatingEnabled(isAppRatingEnabled);
        application.setAppSportsEnabled(isSportsEnabled);
        application.setAppAgeCheckEnabled(isAgeCheckEnabled);
        application.setMandatoryLoginEnabled(isMandatoryLoginEnabled);
        callback.done();
    }

    /**
     * Runs when the fetch fails, for example with no network or when throttled. The values read
     * here are whatever is currently active, or the defaults seeded in fetch.
     */
    private static void onFetchFailure(BaseApplication application,
                                       FirebaseRemoteConfig remoteConfig,
                                       FetchCallback callback,
                                       Exception e) {
        Logger.warn(TAG, "Error fetching remote config, use cached config instead: " + e.getMessage());
        application.setClientStreamEnabled(remoteConfig.getBoolean("android_client_stream_tracking_beta_v2_enabled"));
        application.setMmsCookieSolutionEnabled(remoteConfig.getBoolean("android_mms_cookie_enabled"));
        application.setAppRatingEnabled(remoteConfig.getBoolean("android_user_rating_enabled"));
        application.setAppSportsEnabled(remoteConfig.getBoolean("android_sports_enabled"));
        application.setAppAgeCheckEnabled(remoteConfig.getBoolean("android_age_limit_check_enabled"));
        application.setMandatoryLoginEnabled(remoteConfig.getBoolean("android_mandatory_login_enabled"));
        // done() is called on failure too, so a caller never waits forever on a failed fetch.
        callback.done();
    }

    /**
     * Single completion signal with no result. The new values are read from the application, not
     * passed here.
     */
    public interface FetchCallback {
        void done();
    }
}
