/*
 * Builds the shared services at startup and serves as the app-wide store for settings, cached
 * remote config and player helper factories. onCreate runs a fixed sequence: security provider,
 * crash reporting, time zone, the dependency component (which also creates the analytics tracker),
 * Facebook SDK, build type and country, id prefetch, cast listener, subclass analytics, and
 * finally the two HTTP clients used by the data source factories. Most settings are read and
 * written straight through default shared preferences, each key with its own default. Content
 * config, API URLs, the channel map and static pages sit in static fields shared by every caller.
 * Some of these are also saved as Gson JSON and reloaded lazily while their static field is null.
 */
package com.quanero.android;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.core.CrashlyticsListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanero.android.chromecast.CastSessionTracker;
import com.quanero.android.common.UserReportTracker;
import com.quanero.android.common.data.rest.api2.ApiClient;
import com.quanero.android.common.data.rest.dto.AppConfig;
import com.quanero.android.common.data.rest.dto.CategoryChannel;
import com.quanero.android.common.data.rest.dto.StaticPagesResponse.StaticPage;
import com.quanero.android.common.injection.AppComponent;
import com.quanero.android.common.injection.AppComponentImpl;
import com.quanero.android.common.injection.AppModule;
import com.quanero.android.common.models.ApiEnvironment;
import com.quanero.android.common.models.CastEnvironment;
import com.quanero.android.common.models.ExperienceMode;
import com.quanero.android.common.session.account.AccountLoginSession;
import com.quanero.android.common.statistics.targeting.TargetingManager;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.statistics.ga.FirebaseAnalyticsTracker;
import com.quanero.android.common.ui.AbTestProvider;
import com.quanero.android.common.ui.AdvertisingIdTask;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.common.ui.RemoteConfigLoader;
import com.quanero.android.leanback.recommendation.model.Subscription;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import io.fabric.sdk.android.Fabric;
import okhttp3.OkHttpClient;

public abstract class BaseApplication extends MultiDexApplication {
    private static final String LOG_TAG = BaseApplication.class.getSimpleName();

    private static final String LAST_CRASH = "lastCrash";
    private static final String API_ENVIRONMENT = "ApiEnvironment";
    private static final String CHECKED_UPDATE_VERSION = "CheckedUpdateVersion";
    private static final String CLIENT_STREAM_ENABLED = "ClientStreamEnabled";
    private static final String CHROMECAST_ENABLED = "ChromecastEnabled";
    private static final String APP_SPORTS_ENABLED = "AppSportsEnabled";
    private static final String APP_AGE_CHECK_ENABLED = "AppAgeCheckEnabled";
    private static final String MANDATORY_LOGIN_ENABLED = "MandayoryLoginEnabled";
    private static final String PREF_SUBTITLES = "PrefSubtitles";
    private static final String VIDEO_PLAYER_DEBUG_ENABLED = "VideoPlayerDebugEnabled";
    private static final String VIDEO_PLAYER_SKIP_ADS = "VideoPlayerSkipAds";
    private static final String FCM_PUSH_TOKEN = "FCMPushToken";
    private static final String APP_RATING_ENABLED = "AppRatingEnabled";
    private static final String FIRST_TIME_OPENED = "firstTimeOpened";
    private static final String TIME_SINCE_RATING_DIALOG_SHOWN = "timeSinceRatingDialogShown";
    private static final String RATING_VIDEOS_WATCHED = "ratingVideosWatched";
    private static final String IS_LOGIN_ON_BOARDING_SHOWN = "isLoginOnBoardingShown";
    private static final String CONTENT_API_URLS = "contentApiUrls";
    private static final String CHANNEL_LIST = "channelList";
    private static final String SUBSCRIPTION = "Subscription";

    /**
     * Set at the start of onCreate, so getInstance returns null before the Application has been
     * created.
     */
    protected static BaseApplication instance;
    protected String userAgent;
    private OkHttpClient
            primaryHttpClient,
            secondaryHttpClient;

    /**
     * Cached by getApiEnvironment on first use and replaced by setApiEnvironment.
     */
    private static ApiEnvironment apiEnvironment;
    private static AppConfig contentConfig;
    /**
     * Null means not loaded yet, and getContentApiUrls then reloads it from the JSON in
     * preferences.
     */
    private static Map<String, String> contentApiUrls;
    private static Map<String, CategoryChannel> channelMap;
    private TargetingManager statisticsHelper;

    private static BuildType buildType;
    private static ExperienceMode country;
    private AppComponent component;
    private String uniqueId;
    /**
     * Empty until setAllItems runs. availableItems is always the non-hidden subset of allItems.
     */
    private static List<StaticPage> availableItems = Collections.emptyList();
    private static List<StaticPage> allItems = Collections.emptyList();

    private AnalyticsTracker analyticsTracker;

    private static final Gson GSON = new Gson();

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that code run later in onCreate can already reach the application
        // through getInstance.
        instance = this;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); // allow vector drawables from resources
        try {
            // Asks Google Play services to update the security provider. Both failure types are
            // only printed, so startup carries on without the update.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        // Runs before the remaining setup steps, so a crash in any of them happens with crash
        // reporting already active.
        initCrashlytics();

        // Sets the process-wide default time zone, so any date handling that uses the default zone
        // works in Europe/Stockholm time whatever the device setting.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));

        // "release" upper-cases to RELEASE and "se" to SE, so both always resolve to the same enum
        // constants. valueOf would throw if no constant had that name. Set before
        // initComponents, whose first getApiEnvironment call resolves the environment by build type.
        buildType = BuildType.valueOf("release".toUpperCase());
        country = ExperienceMode.valueOf("se".toUpperCase());

        // Must come before initAnalytics and trackLastSeen below, because this call creates
        // analyticsTracker. It also resolves the API environment that supplies the Facebook ids
        // next.
        initComponents();

        // Set Facebook App id
        FacebookSdk.setApplicationId(getApiEnvironment().getFacebookAppId());
        FacebookSdk.setClientToken(getApiEnvironment().getFacebookClientToken());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // With a null listener, fetchUniqueId only warms the cache and nothing is called back.
        fetchUniqueId(null); // pre-fetch unique id so that it can be used later on

        statisticsHelper = new TargetingManager(getApplicationContext());

        final UiModeManager modeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Cast setup is skipped on devices whose UI mode is television. Elsewhere it needs Play
        // services to report SUCCESS, and any RuntimeException from CastContext is logged instead
        // of stopping startup.
        if (modeManager != null && modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            // Ignore Google Play Services on television devices
        } else {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                try {
                    CastContext.getSharedInstance(this).addCastStateListener(this::onCastStateChanged);
                } catch (RuntimeException e) {
                    Logger.logException(LOG_TAG, e);
                }
            }
        }

        // initAnalytics is the subclass hook. The trackLastSeen call after it uses the
        // analyticsTracker that initComponents created.
        initAnalytics();
        // Track that the user last used the app now
        analyticsTracker.trackLastSeen();

        userAgent = Util.getUserAgent(this, "QuaneRo Android App");
        // The secondary client has default settings, while the primary one gets whatever
        // ApiClient.enableTls12 adds. createHttpDataSourceFactory picks between them.
        secondaryHttpClient = new OkHttpClient.Builder().build();
        primaryHttpClient = ApiClient.enableTls12(new OkHttpClient.Builder()).build();

        // Only the DK experience mode starts UserReportTracker.
        if(country == ExperienceMode.DK) {
            new UserReportTracker().startTracking();
        }
        onApplicationCreated();
    }

    /**
     * A new CastSessionTracker is created on every transition to CONNECTED, and all other cast
     * states are ignored.
     */
    private void onCastStateChanged(int state) {
        if (state == CastState.CONNECTED) {
            CastSessionTracker tracker = new CastSessionTracker();
            tracker.startObserving(getApplicationContext());
        }
    }

    /**
     * Will start to fetch the android advertising ID asynchronously.
     * This method could be called once the application is loaded to pre-fetch the ID.
     * The callback will be called directly if the ID was pre-fetched previously.
     */
    public void fetchUniqueId(final AdvertisingIdTask.AdvertisingIdListener listener) {
        // Skip request if we already have an id and return synchronously
        if(uniqueId == null) {
            // The lambda passes the caller's listener on to onUniqueIdLoaded, which caches the
            // result. Until that completes, uniqueId stays null, so a second call starts another
            // AdvertisingIdTask.
            new AdvertisingIdTask(getApplicationContext(), value -> onUniqueIdLoaded(listener, value)).execute();
        } else {
            // Directly return the fetched id
            if(listener != null) {
                listener.id(uniqueId);
            }
        }
    }

    private void onUniqueIdLoaded(AdvertisingIdTask.AdvertisingIdListener listener, String uniqueId) {
        // A null id is stored as an empty string. uniqueId is therefore never null after the first
        // load, and later fetchUniqueId calls answer synchronously with "" instead of fetching
        // again.
        this.uniqueId = uniqueId == null ? "" : uniqueId;
        if (listener != null) {
            listener.id(this.uniqueId);
        }
    }

    protected void initCrashlytics() {
        Log.i(LOG_TAG, "Enabling Crashlytics...");
        final CrashlyticsListener listener = new CrashlyticsListener() {
            @Override
            public void crashlyticsDidDetectCrashDuringPreviousExecution() {
                // The stored time is the moment the crash was detected on this launch, not when
                // the previous run crashed. getTimeSinceLastCrash measures from this value.
                long lastCrashTimestamp = System.currentTimeMillis();
                Logger.debugFormat(LOG_TAG,"crashlyticsDidDetectCrashDuringPreviousExecution: setting last crash to %s",lastCrashTimestamp);
                PreferenceManager.getDefaultSharedPreferences(BaseApplication.this).edit()
                        .putLong(LAST_CRASH, lastCrashTimestamp)
                        .apply();
            }
        };
        final CrashlyticsCore core = new CrashlyticsCore.Builder()
                .listener(listener)
                .disabled(false)
                .build();
        Fabric.with(this, new Crashlytics.Builder().core(core).build());
        // Custom keys attached to every report: device form factor here, then network state as it
        // was at startup.
        core.setBool("is_tablet", DeviceUtils.isTablet(this));
        core.setBool("is_tv", DeviceUtils.isTelevision(this));
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            core.setBool("is_connected", activeNetwork.isConnected());
            // Wi-Fi connections report the type name and all others the subtype name, which for a
            // mobile network names its radio technology.
            core.setString("connection_type", activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? activeNetwork.getTypeName() : activeNetwork.getSubtypeName());
        } else {
            core.setBool("is_connected", false);
        }
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public enum BuildType {
        DEBUG,
        PREVIEW,
        RELEASE
    }

    /**
     * Only the ordinal is saved, so reordering the ApiEnvironment constants would make a saved
     * value point at a different environment. getApiEnvironment range-checks it on read.
     */
    public void setApiEnvironment(ApiEnvironment environment) {
        BaseApplication.apiEnvironment = environment;
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(API_ENVIRONMENT, environment.ordinal())
                .apply();
    }

    public ApiEnvironment getApiEnvironment() {
        // Resolved once and cached in the static field. Release builds always get PRODUCTION.
        // Other builds read the saved ordinal, and a missing value (-1) or an out-of-range one,
        // say 5 with only 3 constants, falls back to PRODUCTION.
        if (apiEnvironment == null) {
            if(buildType == BuildType.RELEASE) {
                apiEnvironment = ApiEnvironment.PRODUCTION;
            } else {
                int ordinal = PreferenceManager.getDefaultSharedPreferences(this).getInt(API_ENVIRONMENT, -1);

                if (ordinal >= 0 && ordinal < ApiEnvironment.values().length) {
                    apiEnvironment = ApiEnvironment.values()[ordinal];
                }
                if(apiEnvironment == null) {
                    apiEnvironment = ApiEnvironment.PRODUCTION;
                }
            }
        }

        return apiEnvironment;
    }

    public String getCastReceiverId() {
        // Release builds use the production cast token whatever API environment is selected.
        if(buildType == BuildType.RELEASE) {
            return CastEnvironment.PRODUCTION.getToken();
        }
        return getApiEnvironment().getChromecastToken();
    }

    public void setCheckedUpdateVersion(int versionCode) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(CHECKED_UPDATE_VERSION, versionCode)
                .apply();
    }

    public int getCheckedUpdateVersion() {
        // Returns -1 when no version has been checked yet.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(CHECKED_UPDATE_VERSION, -1);
    }

    public void setClientStreamEnabled(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(CLIENT_STREAM_ENABLED, enabled)
                .apply();
    }

    /**
     * Defaults differ per key: client stream, sports, age check and mandatory login default to
     * true, while Chromecast, app rating and login onboarding default to false.
     */
    public boolean isClientStreamEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(CLIENT_STREAM_ENABLED, true);
    }

    public void setChromecastEnabled(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(CHROMECAST_ENABLED, enabled)
                .apply();
    }

    public boolean isChromecastEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(CHROMECAST_ENABLED, false);
    }

    public void setAppSportsEnabled(boolean appSportsEnabled) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(APP_SPORTS_ENABLED, appSportsEnabled)
                .apply();
    }

    public boolean isAppSportsEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(APP_SPORTS_ENABLED, true);
    }

    public boolean isAppAgeCheckEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(APP_AGE_CHECK_ENABLED,true);
    }

    public void setAppAgeCheckEnabled(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(APP_AGE_CHECK_ENABLED,enabled).apply();
    }

    public boolean isMandatoryLoginEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(MANDATORY_LOGIN_ENABLED, true);
    }

    public void setMandatoryLoginEnabled(boolean mandatory) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(MANDATORY_LOGIN_ENABLED, mandatory).apply();
    }

    public void setSubtitlesPreference(String language) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putString(PREF_SUBTITLES, language).apply();
    }

    public String getSubtitlesPreference() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to "sv" when no subtitle language has been saved.
        return prefs.getString(PREF_SUBTITLES, "sv");
    }

    public void setVideoPlayerDebugEnabled(boolean debugEnabled) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean(VIDEO_PLAYER_DEBUG_ENABLED, debugEnabled).apply();
    }

    public void setVideoPlayerSkipAds(boolean skipAds) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean(VIDEO_PLAYER_SKIP_ADS, skipAds).apply();
    }

    public void setFcmPushToken(String pushToken) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putString(FCM_PUSH_TOKEN, pushToken).apply();
    }

    public String getFcmPushToken() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Null until a push token has been saved.
        return prefs.getString(FCM_PUSH_TOKEN, null);
    }

    public boolean isAppRatingEnabled() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean(APP_RATING_ENABLED, false);
    }

    public void setAppRatingEnabled(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(APP_RATING_ENABLED, enabled).apply();
    }

    public long getTimeSinceFirstOpened() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns the milliseconds elapsed since a stored timestamp. If the key was never written,
        // the -1 default makes the result the current time plus 1, far larger than any real
        // interval.
        return System.currentTimeMillis() - prefs.getLong(FIRST_TIME_OPENED,-1);
    }

    public long getTimeSinceLastCrash() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses the same -1 default, so with no crash recorded the result is currentTimeMillis() +
        // 1.
        return System.currentTimeMillis() - prefs.getLong(LAST_CRASH,-1);
    }

    public long getTimeSinceRatingDialogShown() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Same -1 default. With nothing saved the result is the current time plus 1 millisecond.
        return System.currentTimeMillis() - prefs.getLong(TIME_SINCE_RATING_DIALOG_SHOWN,-1);
    }

    /**
     * The reader subtracts this value from the current time, so it works as an absolute timestamp.
     * For example, storing 1000 and reading at 5000 gives 4000.
     */
    public void setTimeSinceRatingDialogShown(long timeSinceRatingDialogShown) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putLong(TIME_SINCE_RATING_DIALOG_SHOWN,timeSinceRatingDialogShown).apply();
    }

    public void saveWatchedVideoForRatingDialog(String videoId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Read-modify-write of the JSON list kept in preferences. Ids already present are skipped,
        // so each video counts once.
        List<String> videosWatched = getRatingVideosWatched();

        if(!videosWatched.contains(videoId)) {
            videosWatched.add(videoId);
            Type logList = new TypeToken<ArrayList<String>>(){}.getType();
            String serializedVideosWatched = new Gson().toJson(videosWatched,logList);
            prefs.edit().putString(RATING_VIDEOS_WATCHED,serializedVideosWatched).apply();
            Logger.debug(LOG_TAG, "saveWatchedVideoForRatingDialog: " + videoId);
        }


    }

    public List<String> getRatingVideosWatched() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing stored, the default "[]" parses to an empty ArrayList, which
        // saveWatchedVideoForRatingDialog can then add to.
        String videosWatchedString = prefs.getString(RATING_VIDEOS_WATCHED,"[]");
        Type videosWatchedLongType = new TypeToken<ArrayList<String>>(){}.getType();
        return new Gson().fromJson(videosWatchedString,videosWatchedLongType);
    }

    public void clearRatingVideosWatched() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Type logList = new TypeToken<ArrayList<Long>>(){}.getType();
        // An empty list serializes to "[]" whatever the element type, matching the default that
        // getRatingVideosWatched reads.
        String serializedVideosWatched = new Gson().toJson(new ArrayList<>(),logList);
        prefs.edit().putString(RATING_VIDEOS_WATCHED,serializedVideosWatched).apply();
    }

    public boolean isLoginOnBoardingShown() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(IS_LOGIN_ON_BOARDING_SHOWN, false);
    }

    public void setLoginOnBoardingShown(boolean isLoginOnBoardingShown) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(IS_LOGIN_ON_BOARDING_SHOWN, isLoginOnBoardingShown).apply();
    }

    /**
     * items must be non-null. allItems keeps hidden pages for the find methods, while
     * availableItems is rebuilt as a fresh list without them.
     */
    public static void setAllItems(List<StaticPage> items) {
        BaseApplication.allItems = items;
        // Build list with 'available' items
        availableItems = new ArrayList<>();
        for (StaticPage item : items) {
            if (!item.isHidden()) {
                availableItems.add(item);
            }
        }
    }

    public static List<StaticPage> getAvailableItems() {
        return availableItems;
    }

    /**
     * Linear search over allItems, hidden pages included. Returns the first match, or null when
     * none matches.
     */
    public static StaticPage findItemById(int categoryId) {
        for (StaticPage item : allItems) {
            if(item.getCategoryId() == categoryId) {
                return item;
            }
        }
        return null;
    }
    /**
     * Compares the argument with getPageId, not getCategoryId.
     */
    public static StaticPage findItemByPageId(int pageId) {
        for (StaticPage item : allItems) {
            if(item.getPageId() == pageId) {
                return item;
            }
        }
        return null;
    }

    protected void initComponents() {
        ApiEnvironment apiEnvironment = getApiEnvironment();

        if(apiEnvironment == null) {
            throw new IllegalStateException("Trying to initiate UtilComponent, but Current api environment is not set");
        }

        // One ApiClient instance fills both API slots of AppModule. The login session and A/B test
        // provider are shared between the analytics tracker and the component.
        AccountLoginSession accountLoginSession = new AccountLoginSession(this);
        ApiClient api = new ApiClient(getApplicationContext(), accountLoginSession, apiEnvironment);
        AbTestProvider abTestProvider = new AbTestProvider();
        analyticsTracker = new FirebaseAnalyticsTracker(getApplicationContext(), api, accountLoginSession, abTestProvider);
        DateFormatter formatter = new DateFormatter();
        RemoteConfigLoader loader = new RemoteConfigLoader();

        component = AppComponentImpl.builder()
                .setAppModule(new AppModule(
                        api,
                        api,
                        analyticsTracker,
                        formatter,
                        accountLoginSession,
                        loader,
                        abTestProvider))
                .build();
    }

    /**
     * Builds the component lazily if initComponents has not run yet.
     */
    public AppComponent getComponent() {
        if (component == null) {
            initComponents();
        }
        return component;
    }

    public AppConfig getContentConfig() {
        return contentConfig;
    }

    /**
     * config must be non-null. Its Chromecast flag is also written to preferences, so
     * isChromecastEnabled keeps returning it on later launches before a new config arrives.
     */
    public void setAppConfig(AppConfig config) {
        contentConfig = config;
        setChromecastEnabled(config.isChromecastEnabled());
    }

    /**
     * Updates the static cache and saves it as JSON. getContentApiUrls reloads from that JSON only
     * while the static field is null.
     */
    public void setContentApiUrls(Map<String, String> contentApiUrls) {
        this.contentApiUrls = contentApiUrls;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Type conig = new TypeToken<Map<String,String>>() {}.getType();
        String serializedConfig = new Gson().toJson(contentApiUrls, conig);
        prefs.edit().putString(CONTENT_API_URLS, serializedConfig).apply();
        Logger.debug(LOG_TAG, "saveContentConfig: " + contentApiUrls);
    }

    public Map<String, String> getContentApiUrls() {
        if (!hasContentApiUrls()) {
            // With nothing saved, the default is the text of an empty map, "{}", which Gson reads
            // as an empty map. The field is then non-null, so no reload happens again.
            String savedContentConfig = PreferenceManager.getDefaultSharedPreferences(BaseApplication.this).getString(CONTENT_API_URLS, Collections.emptyMap().toString());
            Type config = new TypeToken<Map<String,String>>() {}.getType();
            contentApiUrls = new Gson().fromJson(savedContentConfig, config);
        }

        return contentApiUrls;
    }

    public void setChannelMap(Map<String, CategoryChannel> channelList) {
        this.channelMap = channelList;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Type channel = new TypeToken<Map<String, CategoryChannel>>() {}.getType();
        String serializedChannel = new Gson().toJson(channelList, channel);
        prefs.edit().putString(CHANNEL_LIST, serializedChannel).apply();
    }

    public CategoryChannel getChannel(String code) {
        // On first use the map is loaded from preferences and the lookup is done on it. An absent
        // code gives null in either branch.
        if(!hasChannelMap()) {
            String savedChannelList = PreferenceManager.getDefaultSharedPreferences(BaseApplication.this).getString(CHANNEL_LIST, Collections.emptyMap().toString());
            Type channel = new TypeToken<Map<String, CategoryChannel>>(){}.getType();
            channelMap = new Gson().fromJson(savedChannelList, channel);
            if(channelMap != null)
                return channelMap.get(code);
        } else {
            if(channelMap.containsKey(code)) {
                return channelMap.get(code);
            }
        }
        return null;
    }

    public boolean hasContentApiUrls() {
        return contentApiUrls != null;
    }

    public boolean hasChannelMap() {
        return channelMap != null;
    }

    public TargetingManager getStatisticsHelper() {
        return statisticsHelper;
    }

    public boolean isDebugBuild() {
        return false;
    }

    public boolean isPreviewBuild() {
        return false;
    }

    public static BuildType getBuildType() {
        return buildType;
    }

    public static ExperienceMode getCountry() {
        return country;
    }

    public void onBackgroundRefresh() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, so classes in secondary dex files can be loaded before
        // onCreate.
        MultiDex.install(this);
    }

    /**
     * Wraps the OkHttp-backed HTTP factory in DefaultDataSourceFactory, which also serves non-HTTP
     * URIs such as local files and assets.
     */
    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter defaultBandwidthMeter, boolean useAlternative) {
        return new DefaultDataSourceFactory(this, defaultBandwidthMeter, createHttpDataSourceFactory(defaultBandwidthMeter, useAlternative));
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter defaultBandwidthMeter, boolean useAlternative) {
        // true selects primaryHttpClient, configured by ApiClient, and false selects the default
        // secondaryHttpClient. Both use the user agent built in onCreate.
        return useAlternative ?
                new OkHttpDataSourceFactory(primaryHttpClient, userAgent, defaultBandwidthMeter) :
                new OkHttpDataSourceFactory(secondaryHttpClient, userAgent, defaultBandwidthMeter);
    }


    public Subscription getSubscription() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An absent key yields an empty string, which Gson parses to null, so callers get null
        // until setSubscription has run.
        String serializedSubscription = preferences.getString(SUBSCRIPTION,"");
        return GSON.fromJson(serializedSubscription,Subscription.class);
    }

    public void setSubscription(Subscription subscription) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String serializedSubscription = GSON.toJson(subscription);
        preferences.edit().putString(SUBSCRIPTION,serializedSubscription).apply();
    }

    private void onApplicationCreated() {

    }

    /**
     * Called from onCreate after initComponents and cast setup, and just before trackLastSeen.
     */
    protected abstract void initAnalytics();

    /**
     * These statistics and MMS cookie hooks do nothing here, and isMmsCookieSolutionEnabled
     * returns false unless a subclass overrides it.
     */
    public void startStatistics() {

    }

    public void stopStatistics() {
    }

    public void setMmsCookieSolutionEnabled(boolean enabled) {
    }

    public boolean isMmsCookieSolutionEnabled() {
        return false;
    }
}
