/*
 * Sends the app's analytics events to Firebase Analytics as bundles of string parameters. Click,
 * authentication and filter events are logged at once through logFirebaseEvent, which stamps the
 * platform and refreshes the userId user property. Video and ad events first fetch per-video
 * custom dimensions from RestService, either by link path on a background scheduler or by content
 * id through a callback. They merge these with session and A/B test data and only then log; if the
 * fetch fails, the event is never logged. logEventWithVariant adds the A/B test report to the
 * streamStart and adView events.
 */
package com.quanero.android.common.statistics.ga;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.models.User;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.reporting.EventLogger;
import com.quanero.android.common.ui.AbTestProvider;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FirebaseAnalyticsTracker implements AnalyticsTracker {
    private static final String TAG = FirebaseAnalyticsTracker.class.getSimpleName();

    /**
     * Used to get the Firebase instance and to tell television devices apart when setting
     * platformApp.
     */
    private Context context;
    private RestService repository;
    /**
     * Read each time an event is logged, so userId, isAuthenticated, gender and age follow the
     * current login state.
     */
    private LoginSession session;
    private AbTestProvider abTestManager;

    public FirebaseAnalyticsTracker(Context context, RestService repository, LoginSession session, AbTestProvider abTestManager) {
        this.context = context;
        this.repository = repository;
        this.session = session;
        this.abTestManager = abTestManager;
    }

    @Override
    public void trackScreenView(String screenName) {
        // The country parameter is fixed at se for every screen view.
        Bundle bundle = new Bundle();
        putBundleString(bundle, "screenName", screenName);
        putBundleString(bundle, "country", "se");
        logFirebaseEvent("openScreen", bundle);
        EventLogger.setLastScreen(screenName);
    }

    @Override
    public void trackAuthenticationClick(String action, String label) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "click");
        putBundleString(bundle, "action", action);
        putBundleString(bundle, "label", label);
        putBundleString(bundle, "value", "0");
        logFirebaseEvent("authenticationEvent", bundle);
    }

    @Override
    public void trackAuthenticationResponse(String action, String label) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "response");
        putBundleString(bundle, "action", action);
        putBundleString(bundle, "label", label);
        putBundleString(bundle, "value", "0");
        logFirebaseEvent("authenticationEvent", bundle);

        // Only the exact label success counts as success. Besides the Firebase event, the actions
        // signed up and sign up report a sign-up to Answers, and logged in reports a login. Other
        // actions produce only the Firebase event.
        boolean success = TextUtils.equals(label, "success");
        if (TextUtils.equals(action, "signed up") || TextUtils.equals(action, "sign up")) {
            Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(success));
        } else if (TextUtils.equals(action, "logged in")) {
            Answers.getInstance().logLogin(new LoginEvent().putSuccess(success));
        }
    }

    @Override
    public void trackClick(String category, String action, String label) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", category);
        putBundleString(bundle, "action", action);
        putBundleString(bundle, "label", label);
        putBundleString(bundle, "value", "0");
        logFirebaseEvent("clickEvent", bundle);
    }

    @Override
    public void trackVideoClick(final String linkHref, String action, String label) {
        final Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "click");
        putBundleString(bundle, "action", action);
        putBundleString(bundle, "label", label);
        putBundleString(bundle, "value", "0");
        fetchDimensionsAndLog("videoClick", linkHref, bundle);
    }

    @Override
    public void trackFormatClick(String action, String label) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "click");
        putBundleString(bundle, "action", action);
        putBundleString(bundle, "label", label);
        putBundleString(bundle, "value", "0");
        // Logs twice: first the detailed formatClick event, then a parameterless event named from
        // the label. For example, label news gives formatClick_news, which carries only
        // platformApp.
        logFirebaseEvent("formatClick", bundle);
        trackFirebaseEvent("formatClick_"+label);
    }

    @Override
    public void trackFormatClickAction(String action, String label) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "click");
        putBundleString(bundle, "action", action);
        putBundleString(bundle, "label", label);
        logFirebaseEvent("formatClick", bundle);
        trackFirebaseEvent("formatClick_"+label);
    }

    @Override
    public void trackFormatClickWithVariant(String action, String label, String videoFormat) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "click");
        putBundleString(bundle, "action", action);
        putBundleString(bundle, "label", label);
        // putBundleString skips a null value, so this event has no value key at all rather than an
        // empty one.
        putBundleString(bundle, "value", null);
        putBundleString(bundle, "videoFormat", videoFormat);
        putBundleString(bundle, "testVariant", abTestManager.getAbTestsForReport());
        logFirebaseEvent("formatClick", bundle);
        trackFirebaseEvent("formatClick_"+label);
    }

    @Override
    public void trackVideoMessage(final long contentId, final String label) {
        Bundle b = new Bundle();
        putBundleString(b, "category", "video");
        putBundleString(b, "action", "message");
        putBundleString(b, "label", label);
        // Dimensions are looked up by numeric content id instead of link path, and the event is
        // logged only once that lookup succeeds.
        fetchDimensionsByIdAndLog("videoPlayerMessage", contentId, b);
    }

    @Override
    public void trackVideoInteraction(final String linkHref, String action) {
        Bundle b = new Bundle();
        putBundleString(b, "category", "video");
        putBundleString(b, "action", action);
        fetchDimensionsAndLog("videoPlayerInteraction", linkHref, b);
    }

    @Override
    public void trackStreamStart(ProgramObject programObject, String streamType, String geoDetection) {
        // Sends two events. The first is a bare streamStart, sent at once, that
        // logEventWithVariant tags with testVariant. The second is a videoPlayerNotification that
        // leaves out its null label and value and waits for the dimensions lookup.
        logEventWithVariant("streamStart", new Bundle());
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "video");
        putBundleString(bundle, "action", "stream start");
        putBundleString(bundle, "label", null);
        putBundleString(bundle, "value", null);
        fetchDimensionsAndLog("videoPlayerNotification", programObject.getLinkHref(), bundle);
    }

    @Override
    public void trackVideoProgress(ProgramObject programObject, String percentage, String secondsSinceLastTrack) {
        // Percentage 0 marks the first view: it logs videoViews and reports label video views with
        // value 0. Otherwise the percentage is the label and the seconds-since-last count is the
        // value. For example, percentage 5 with 12 logs videoViews_5 now and, after the lookup, a
        // notification with label 5 and value 12.
        boolean isVideoView = percentage != null && percentage.equals("0");
        Bundle bundle = new Bundle();
        if (programObject.getType() != null) {
            // The small bundle holding only type is shared by the videoViews, videoViews_5 and
            // videoViews_95 events, and at most one of them fires per call.
            bundle.putString("type", programObject.getType());
        }
        if (isVideoView) {
            logEventWithVariant("videoViews", bundle);
        }
        Bundle b = new Bundle();
        putBundleString(b, "category", "video");
        putBundleString(b, "action", "video playing");
        putBundleString(b, "label", isVideoView ? "video views" : percentage);
        putBundleString(b, "value", isVideoView ? "0" : secondsSinceLastTrack);

        if (TextUtils.equals(percentage, "5")) {
            logEventWithVariant("videoViews_5", bundle);
        } else if (TextUtils.equals(percentage, "95")) {
            logEventWithVariant("videoViews_95", bundle);
        }

        fetchDimensionsAndLog("videoPlayerNotification", programObject.getLinkHref(), b);
    }

    @Override
    public void trackVideoPlayerNotification(String linkHref, String cat, String action, String label) {

        Bundle videoPlayer = new Bundle();
        // The label resume video, which ProgressTracker.onResumeVideo sends, also logs a bare
        // videoResume event before the notification.
        if (TextUtils.equals(label, "resume video")) {
            logEventWithVariant("videoResume", videoPlayer);
        }

        final Bundle b = new Bundle();
        putBundleString(b, "category", cat);
        putBundleString(b, "action", action);
        putBundleString(b, "label", label);
        putBundleString(b, "value", null);
        fetchDimensionsAndLog("videoPlayerNotification", linkHref, b);
    }

    @Override
    public void trackVideoNotificationForProgram(ProgramObject programObject, String cat, String action, String label) {
        trackVideoPlayerNotification(programObject.getLinkHref(), cat, action, label);
    }

    @Override
    public void trackVideoNotificationWithCategory(String cat, String action, String label) {
        // Unlike the other video notifications, this one has no link to look up, so it is logged
        // at once without custom dimensions.
        Bundle b = new Bundle();
        putBundleString(b, "category", cat);
        putBundleString(b, "action", action);
        putBundleString(b, "label", label);
        putBundleString(b, "value", null);
        logFirebaseEvent("videoPlayerNotification", b);
    }

    @Override
    public void trackAdView(String id, String name, String system, int adSequence, int adsCount, ProgramObject programObject) {

        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "video");
        putBundleString(bundle, "action", "ad playing");
        // The first ad, sequence 0, is labelled ad views and also logs adView with testVariant.
        // Later ads use their sequence number as the label, and the value is the total ad count.
        putBundleString(bundle, "label", adSequence == 0 ? "ad views" : String.valueOf(adSequence));
        putBundleString(bundle, "value", String.valueOf(adsCount));
        putBundleString(bundle, "adId", id);
        putBundleString(bundle, "assetId", name);
        putBundleString(bundle, "adType", system);
        if (programObject != null) {
            // Both this line and addDimensionsToBundle write the videoType key. If the lookup
            // returns a non-null video type, it overwrites this value.
            putBundleString(bundle, "videoType", programObject.getType());
        }
        if (adSequence == 0) {
            logEventWithVariant("adView", bundle);
        }
        if (programObject != null) {
            fetchDimensionsAndLog("videoPlayerNotification", programObject.getLinkHref(), bundle);
        } else {
            logFirebaseEvent("videoPlayerNotification", bundle);
        }
    }

    @Override
    public void trackAdPlaying(String label, String system, ProgramObject programObject) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "video");
        putBundleString(bundle, "action", "ad playing");
        putBundleString(bundle, "label", label);
        putBundleString(bundle, "value", "0");
        putBundleString(bundle, "adType", system);

        fetchDimensionsAndLog("videoPlayerNotification", programObject.getLinkHref(), bundle);
    }

    @Override
    public void trackAdImpression(final String id, String name, String system, ProgramObject programObject, final boolean viewable) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "video");
        putBundleString(bundle, "action", "ad playing");
        // The viewable flag only selects the label; the ad id, asset name and ad system are sent
        // as given.
        putBundleString(bundle, "label", viewable ? "viewable impression" : "not viewable impression");
        putBundleString(bundle, "value", null);
        putBundleString(bundle, "adId", id);
        putBundleString(bundle, "assetId", name);
        putBundleString(bundle, "adType", system);

        fetchDimensionsAndLog("videoPlayerNotification", programObject.getLinkHref(), bundle);
    }

    @Override
    public void trackRatingPopup(String label) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "click");
        putBundleString(bundle, "action", "rating popup");
        putBundleString(bundle, "label", label);
        putBundleString(bundle, "value", null);
        logFirebaseEvent("clickEvent", bundle);
    }

    @Override
    public void trackLastSeen() {
        // Stores today's date as six digits (year, month and day) in the device's default time
        // zone, as the last_seen user property. Calling it again on the same day writes the same
        // value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd", DateFormatter.SWEDISH_LOCALE);
        String date = dateFormat.format(new Date());
        getFirebaseInstance().setUserProperty("last_seen", date);
    }

    @Override
    public void trackSignupUserTest(String action) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "click");
        putBundleString(bundle, "action", action);
        putBundleString(bundle, "label", "signup user test");
        putBundleString(bundle, "value", "0");
        logFirebaseEvent("clickEvent", bundle);
    }

    private void fetchDimensionsAndLog(final String eventName, String path, final Bundle bundle) {
        // The request runs on Schedulers.io(). On success, the captured bundle
        // gets the dimensions and is logged; on error, only a debug line is written and the event
        // is dropped. The bundle is filled after this method returns, so callers must not reuse
        // it.
        repository.<GaStatistics>request(path, GaStatistics.class, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(gaStatistics -> FirebaseAnalyticsTracker.this.applyDimensionsAndLog(bundle, eventName, gaStatistics),
                        error -> logDimensionsError(error));
    }

    private void applyDimensionsAndLog(Bundle bundle, String eventName, GaStatistics gaStatistics) throws Exception {
        addDimensionsToBundle(bundle, gaStatistics.getCustomDimensions());
        logFirebaseEvent(eventName, bundle);
    }

    private static void logDimensionsError(Throwable throwable) throws Exception {
        Logger.debug(TAG, "Failed to get custom dimensions");
    }

    private void fetchDimensionsByIdAndLog(final String eventName, long contentId, final Bundle b) {
        // Holds the outer instance for use inside the anonymous callback. Success and failure
        // behave as in fetchDimensionsAndLog.
        final FirebaseAnalyticsTracker that = this;
        repository.fetchCustomDimensions(contentId, new RestService.Callback<GaStatistics>() {

            @Override
            public void onSuccess(GaStatistics stats) {
                that.addDimensionsToBundle(b, stats.getCustomDimensions());
                that.logFirebaseEvent(eventName, b);
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.debug(TAG, "Failed to get custom dimensions");
            }
        });
    }

    private void addDimensionsToBundle(Bundle bundle, CustomDimensions p) {
        // With no dimensions, the bundle keeps only the caller's own keys, and callers still log
        // the event.
        if (p == null) {
            Logger.errorFormat(TAG, "Custom dimensions null");
            return;
        }

        // Login state is read once here. When logged in, getUser must return a user, because
        // gender and age are read from it. Logged-out users get N/A for both, and gender is also
        // N/A when a logged-in user has none set.
        boolean isAuthenticated = session.isLoggedIn();
        User user = session.getUser();

        putBundleString(bundle, "videoType", p.getVideoType());
        putBundleString(bundle, "videoTitle", p.getTitle());
        putBundleString(bundle, "publishDate", p.getPublishDate());
        putBundleString(bundle, "videoFormat", p.getFormat());
        putBundleString(bundle, "season", p.getSeason());
        putBundleString(bundle, "episode", p.getEpisode());
        putBundleString(bundle, "videoCategory", p.getCategory());
        putBundleString(bundle, "productionType", p.getProductionType());
        putBundleString(bundle, "rights", p.getRights());
        putBundleString(bundle, "channel", p.getChannel());
        putBundleString(bundle, "country", p.getCountry());
        putBundleString(bundle, "daysOnPlay", p.getDaysOnPlay());
        putBundleString(bundle, "clipLabel", p.getClipLabel());
        putBundleString(bundle, "contentOwner", p.getOwner());
        putBundleString(bundle, "videoLength", p.getVideoLength());
        putBundleString(bundle, "casting", p.getCasting());
        putBundleString(bundle, "webExclusive", p.getWebExclusive());
        putBundleString(bundle, "cuepoints", String.valueOf(p.getCuepoints()));
        putBundleString(bundle, "isAuthenticated", isAuthenticated ? "yes" : "no");
        putBundleString(bundle, "gender", isAuthenticated && user.getGender() != null ? user.getGender().name() : "N/A");
        // Age is computed against the current time when the dimensions arrive, not when the event
        // was raised.
        putBundleString(bundle, "age", isAuthenticated ? String.valueOf(user.ageAt(Calendar.getInstance())) : "N/A");
        // Replaces any testVariant the caller already put in the bundle with the report read now.
        putBundleString(bundle, "testVariant", abTestManager.getAbTestsForReport());
    }

    public void logFirebaseEvent(String eventName, Bundle bundle) {
        // A null bundle skips the platform stamp and is passed to logEvent as it is. platformApp
        // is androidtv when DeviceUtils.isTelevision is true, and android otherwise.
        if (bundle != null) {
            boolean isTelevision = DeviceUtils.isTelevision(context);
            String platformApp = isTelevision ? PLATFORM_ANDROID_TV : AnalyticsTracker.PLATFORM_ANDROID;
            putBundleString(bundle, "platformApp", platformApp);
        }
        getFirebaseInstance().logEvent(eventName, bundle);
    }

    private FirebaseAnalytics getFirebaseInstance() {
        // Every call refreshes the userId user property from the session, setting it to null when
        // logged out, before the caller logs anything.
        FirebaseAnalytics firebaseInstance = FirebaseAnalytics.getInstance(context);
        if (session.isLoggedIn()) {
            firebaseInstance.setUserProperty("userId", session.getUser().getUserId());
        } else {
            firebaseInstance.setUserProperty("userId", null);
        }
        return firebaseInstance;
    }

    public void logEventWithVariant(String eventName, Bundle bundle) {
        // Only streamStart and adView get the A/B test report, both as a testVariant parameter and
        // as a user property. Other event names are logged unchanged apart from platformApp.
        if (TextUtils.equals(eventName, "streamStart") || TextUtils.equals(eventName, "adView")) {
            String variant = abTestManager.getAbTestsForReport();
            putBundleString(bundle, "testVariant", variant);
            getFirebaseInstance().setUserProperty("testVariant", variant);
        }

        // A missing bundle becomes an empty one so that logFirebaseEvent can still add
        // platformApp.
        if (bundle == null) {
            bundle = new Bundle();
        }

        logFirebaseEvent(eventName, bundle);
    }

    @Override
    public void trackFirebaseEvent(String eventName) {
        // Logs a parameterless event under the given name. Callers build names such as
        // formatClick_ or clickEvent_filter_ followed by a label.
        logEventWithVariant(eventName, new Bundle());
    }

    @Override
    public void trackReferral(String label) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "click");
        putBundleString(bundle, "action", "referral");
        putBundleString(bundle, "label", label);
        putBundleString(bundle, "value", "0");
        logFirebaseEvent("referral", bundle);
    }

    @Override
    public void trackFavouritesUpsell(String label) {
        Bundle b = new Bundle();
        putBundleString(b, "category", "click");
        putBundleString(b, "action", "favourites upsell");
        putBundleString(b, "label", label);
        putBundleString(b, "value", "0");
        logFirebaseEvent("clickEvent", b);
    }

    @Override
    public void trackMandatoryLogin(String label) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "click");
        putBundleString(bundle, "action", "mandatory login");
        putBundleString(bundle, "label", label);
        putBundleString(bundle, "value", "0");
        logFirebaseEvent("clickEvent", bundle);
    }

    @Override
    public void trackCategoryFilter(String label) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "click");
        putBundleString(bundle, "action", "all programs");
        // The bare event name drops the category filter prefix, so a category filter and a channel
        // filter with the same label both log clickEvent_filter_ plus that label.
        putBundleString(bundle, "label", "category filter-"+label);
        putBundleString(bundle, "value", "0");
        logFirebaseEvent("clickEvent", bundle);
        trackFirebaseEvent("clickEvent_filter_"+label);
    }

    @Override
    public void trackChannelFilter(String label) {
        Bundle bundle = new Bundle();
        putBundleString(bundle, "category", "click");
        putBundleString(bundle, "action", "all programs");
        putBundleString(bundle, "label", "channel filter-"+label);
        putBundleString(bundle, "value", "0");
        logFirebaseEvent("clickEvent", bundle);
        trackFirebaseEvent("clickEvent_filter_"+label);
    }

    private void putBundleString(Bundle bundle, String name, String value) {
        // Null values are skipped rather than stored, so the key stays absent or keeps a value
        // written earlier.
        if (value == null) {
            return;
        }
        bundle.putString(name, value);
    }
}
