/*
 * Runs a chain of startup steps that loads remote configuration into the application object and
 * then decides whether the user must update. checkStartup looks at what the application already
 * holds and starts one asynchronous fetch for the first missing piece. Each successful fetch
 * stores its result and calls checkStartup again, so the steps always finish in the order playback
 * config, content URLs, channel map, static pages. Any failed step reports onLoadFailed and ends
 * the chain. Once everything is present, exactly one of the listener's update, ready or up-to-date
 * callbacks is sent, and only the up-to-date outcome clears the listener.
 */
package com.quanero.android.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.quanero.android.BaseApplication;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.dto.ApiUrlKey;
import com.quanero.android.common.data.rest.dto.AppConfig;
import com.quanero.android.common.data.rest.dto.ArticleResponse;
import com.quanero.android.common.data.rest.dto.Block;
import com.quanero.android.common.data.rest.dto.CategoryChannel;
import com.quanero.android.common.data.rest.dto.ConfigEntry;
import com.quanero.android.common.data.rest.dto.StaticPagesResponse;
import com.quanero.android.common.ui.AbTestProvider;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.Logger;

import java.util.HashMap;
import java.util.Map;

public class StartupChecker {
    private static final String TAG = StartupChecker.class.getSimpleName();
    protected RestService restService;
    protected AbTestProvider abTestManager;
    private BaseApplication application;
    /**
     * True only when the constructor found a firstTimeOpened timestamp already stored.
     * checkVersionUpgrade uses it to tell an earlier install that has no saved version code from a
     * fresh one.
     */
    private boolean openedBefore;
    private StartupListener listener;

    public interface StartupListener {
        void onUpdateCheck(boolean isForceUpdate, AppConfig appConfig);

        void onLegacyVersionUpgrade();

        void onAppUpToDate();

        void onLoadFailed();
    }

    public StartupChecker(Context context, StartupListener listener) {
        application = (BaseApplication) context.getApplicationContext();
        this.listener = listener;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        final long firstStamp = prefs.getLong("firstTimeOpened", -1);
        // The first construction ever stores the current time, so every later construction finds
        // the stamp and sets openedBefore to true.
        if (firstStamp == -1) {
            prefs.edit().putLong("firstTimeOpened", System.currentTimeMillis()).apply();
            openedBefore = false; // Will be the first time
        } else {
            openedBefore = true; // Opened before
        }
    }

    /**
     * Returns at once when the listener is null, which is the case after onAppUpToDate has been
     * delivered, so later fetch callbacks that re-enter here do nothing. Each call either starts
     * one fetch or delivers one result.
     */
    public void checkStartup() {
        if (listener == null) {
            return;
        }
        if (restService == null) {
            // Field injection happens lazily on the first call, because every fetch and the
            // testVariant substitution read restService or abTestManager.
            application.getComponent().inject(this);
        }

        // First, check the playback config. If it does not exists, request a fetch
        AppConfig contentConfig = application.getContentConfig();
        if (contentConfig == null) {
            fetchPlaybackConfig();
            return;
        }

        // Seconds, check the content config. If it does not exists, request a fetch
        if (!application.hasContentApiUrls()) {
            fetchContentConfig();
            return;
        }

        // Then, check the channel map. If it does not exists, request a fetch
        if (!application.hasChannelMap()) {
            fetchChannels();
            return;
        }

        // Then, check if the static pages have been loaded. If it does not exists, request a fetch
        if (BaseApplication.getAvailableItems().isEmpty()) {
            fetchStaticPages();
            return;
        }

        // Then, check for force and if there is a newer version
        if (isForceUpdate(contentConfig)) {
            listener.onUpdateCheck(true, contentConfig); // force update
            return;
        }
        if (isSoftUpdateAvailable(contentConfig)) {
            listener.onUpdateCheck(false, contentConfig); // optional update
            return;
        }

        // Checks if this is a version upgrade (not first time install and not the same version)
        if (checkVersionUpgrade()) {
            listener.onLegacyVersionUpgrade();
            return;
        }

        listener.onAppUpToDate();
        listener = null;
    }

    /**
     * Compares the saved appVersionCode with 137, always saves 137 afterwards, and returns true
     * only for an upgrade from a stored code of 89 or lower. For example, stored 89 gives true,
     * stored 120 gives false, and stored 137 gives false. With no stored code, a fresh install
     * gives false, but an earlier timestamp is treated as 89 and gives true.
     */
    private boolean checkVersionUpgrade() {
        // The appVersionCode value is set when the app has been installed and is used
        // to check for the upgrade procedure.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        int previousVersionCode = prefs.getInt("appVersionCode", -1);
        if (previousVersionCode == -1 && openedBefore) { // Hm, previous install was not included
            prefs.edit().putInt("appVersionCode", 89).apply();
            previousVersionCode = 89;
        }

        if (137 == previousVersionCode) {
            Logger.debug(TAG, "This is a normal run");
            prefs.edit().putInt("appVersionCode", 137).apply();
            return false;
        }
        if (previousVersionCode == -1) { // First time install
            Logger.debug(TAG, "This is a new install");
            prefs.edit().putInt("appVersionCode", 137).apply();
            return false;
        } else if (137 > previousVersionCode) { // Upgrade
            Logger.debug(TAG, "This is an upgrade");
            prefs.edit().putInt("appVersionCode", 137).apply();
            return previousVersionCode <= 89; // Only do for the old upgrades
        }
        // Reached only when the stored code is above 137. It is overwritten so that the next run
        // counts as normal.
        prefs.edit().putInt("appVersionCode", 137).apply();
        return false; // Downgrade
    }

    private void fetchPlaybackConfig() {
        restService.fetchConfig(new RestService.Callback<AppConfig>() {
            @Override
            public void onSuccess(AppConfig config) {
                // On success the config goes to the application and the whole chain is evaluated
                // again from the top by checkStartup.
                application.setAppConfig(config);
                checkStartup();
            }

            @Override
            public void onError(Throwable cause) {
                Logger.debug(TAG, "Failed to get playback config");
                // Failures are dropped silently once the listener has been cleared.
                if (listener == null) {
                    return;
                }
                listener.onLoadFailed();
            }
        });
    }

    private void fetchContentConfig() {
        // For example, with a base URL B on a phone the request goes to
        // B/quanero-content/v1/se/config?device=android. On a television the device value is
        // androidtv. The country segment is always se.
        String device = DeviceUtils.isTelevision(BaseApplication.getInstance()) ? "androidtv" : "android";
        String configUrl = String.format("%s/quanero-content/v1/%s/config?device=%s",
                BaseApplication.getInstance().getApiEnvironment().getQuaneroContentBaseUrl(), "se", device);
        restService.fetchContentConfig(configUrl, new RestService.Callback<ArticleResponse>() {
            @Override
            public void onSuccess(ArticleResponse response) {
                Map<String, String> urls = new HashMap<>();
                for (ConfigEntry entry : response.getEntries()) {
                    // Each template gets {lazy} set to false and {testVariant} filled from the A/B
                    // test string, while {referrer}, {embed} and {guid} are removed. For example,
                    // x?l={lazy}&g={guid} becomes x?l=false&g=. A repeated key keeps the last
                    // entry's URL.
                    urls.put(entry.getKey(), entry.getUrl().replace("{lazy}", "false")
                    .replace("{testVariant}", abTestManager.getAbTests()).replace("{referrer}", "")
                    .replace("{embed}", "").replace("{guid}", ""));
                }
                // All seven keys must be present. If any is missing, nothing is stored and the
                // chain ends with onLoadFailed.
                if (!urls.containsKey(ApiUrlKey.START_PAGE.getValue()) ||
                        !urls.containsKey(ApiUrlKey.SPORT_PAGE.getValue()) ||
                        !urls.containsKey(ApiUrlKey.PLAYAPI_AD_INFO.getValue()) ||
                        !urls.containsKey(ApiUrlKey.PLAYER_PAGE.getValue()) ||
                        !urls.containsKey(ApiUrlKey.PATH_RESOLVER.getValue()) ||
                        !urls.containsKey(ApiUrlKey.SEARCH_PAGE.getValue()) ||
                        !urls.containsKey(ApiUrlKey.CHANNELS.getValue())) {
                    if (listener == null) {
                        return;
                    }
                    listener.onLoadFailed();
                    return;
                }
                application.setContentApiUrls(urls);
                checkStartup();
            }

            @Override
            public void onError(Throwable cause) {
                Logger.debug(TAG, "Failed to get content config");
                if (listener == null) {
                    return;
                }
                listener.onLoadFailed();
            }
        });
    }

    private void fetchChannels() {
        // Reads the CHANNELS URL, which fetchContentConfig required to be present before it stored
        // the map.
        String channels_url = BaseApplication.getInstance().getContentApiUrls().get(ApiUrlKey.CHANNELS.getValue());
        restService.fetchPageDetail(channels_url, new RestService.Callback<Block>() {
            @Override
            public void onSuccess(Block channelBlock) {
                Map<String, CategoryChannel> channelsMap = new HashMap<>();
                // A missing content object, a null channel list or an empty one all count as a
                // failed load.
                if (channelBlock.getProgramWrapper() == null || channelBlock.getProgramWrapper().getChannels() == null ||
                        channelBlock.getProgramWrapper().getChannels().size() == 0) {
                    if (listener == null) {
                        return;
                    }
                    listener.onLoadFailed();
                    return;
                }
                // Channels without an id are skipped, and a repeated id keeps the later channel,
                // so the map can hold fewer entries than the list.
                for (CategoryChannel category : channelBlock.getProgramWrapper().getChannels()) {
                    if (category.getId() != null) {
                        channelsMap.put(category.getId(), category);
                    }
                }
                application.setChannelMap(channelsMap);
                checkStartup();
            }

            @Override
            public void onError(Throwable cause) {
                if (listener == null) {
                    return;
                }
                listener.onLoadFailed();
            }
        });
    }

    private void fetchStaticPages() {
        Logger.debug(TAG, "loadStaticPages() called");

        restService.fetchMenu(new RestService.Callback<StaticPagesResponse>() {
            @Override
            public void onSuccess(StaticPagesResponse response) {
                // If getAvailableItems is still empty afterwards, the chain ends with
                // onLoadFailed.
                BaseApplication.setAllItems(response.getStaticPages());
                if (BaseApplication.getAvailableItems().isEmpty()) {
                    if (listener == null) {
                        return;
                    }
                    listener.onLoadFailed();
                    return;
                }
                checkStartup();
            }

            @Override
            public void onError(Throwable error) {
                Logger.debug(TAG, "Failed to get static pages");
                if (listener == null) {
                    return;
                }
                listener.onLoadFailed();
            }
        });
    }

    public boolean isForceUpdate(AppConfig config) {
        // A missing requiredVersion counts as -1, which means no force update for any non-negative
        // installed code. A non-numeric value makes Integer.parseInt throw NumberFormatException,
        // which is not caught here.
        int requiredVersion = config.getRequiredVersion() != null ? Integer.parseInt(config.getRequiredVersion()) : -1;
        return requiredVersion > getVersionCode();
    }

    public boolean isSoftUpdateAvailable(AppConfig config) {
        int currentVersion = config.getCurrentVersion() != null ? Integer.parseInt(config.getCurrentVersion()) : -1;
        // Only compare with values higher than the last checked update version to avoid
        // reporting the same update more than once
        if (currentVersion > application.getCheckedUpdateVersion()) {
            application.setCheckedUpdateVersion(currentVersion);
            return currentVersion > getVersionCode();
        }
        return false;
    }

    private int getVersionCode() {
        try {
            // The lookup is for the app's own package, so NameNotFoundException is not expected
            // and is turned into an unchecked error instead of being handled.
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Must have version code");
        }
    }
}
