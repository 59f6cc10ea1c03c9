/*
 * Declares the analytics events the app reports: screen views, clicks, authentication, filters,
 * and video and ad playback. Most video events identify the video by a ProgramObject, its link
 * path or a content id.
 */
package com.quanero.android.common.statistics.ga;

import com.quanero.android.common.data.rest.dto.ProgramObject;

public interface AnalyticsTracker {
    /**
     * Values for the platformApp parameter: the television value is used on TV devices and the
     * other everywhere else.
     */
    String PLATFORM_ANDROID = "android";
    String PLATFORM_ANDROID_TV = "androidtv";

    void trackLastSeen();

    void trackVideoMessage(long contentId, String label);

    void trackStreamStart(ProgramObject programObject, String streamType, String geoDetection);

    void trackVideoNotificationForProgram(ProgramObject programObject, String cat, String action, String label);

    void trackScreenView(String screenName);

    void trackAuthenticationClick(String action, String label);

    void trackAdPlaying(String label, String system, ProgramObject programObject);

    void trackClick(String category, String action, String label);

    void trackAdView(String id, String name, String system, int adSequence, int adsCount, ProgramObject programObject);

    void trackAdImpression(String id, String name, String system, ProgramObject programObject, boolean viewable);

    /**
     * linkHref is the path used to look up the per-video dimensions attached to the event.
     */
    void trackVideoPlayerNotification(String linkHref, String cat, String action, String label);

    /**
     * The percentage and the time since the previous report arrive as strings. ProgressTracker
     * passes whole percentages such as 0, 5 or 10, and 0 counts as a video view.
     */
    void trackVideoProgress(ProgramObject programObject, String percentage, String secondsSinceLast);

    void trackAuthenticationResponse(String action, String label);

    void trackVideoClick(String linkHref, String action, String label);

    void trackSignupUserTest(String action);

    void trackFormatClick(String action, String label);

    void trackFormatClickAction(String action, String label);

    void trackFormatClickWithVariant(String action, String label, String videoFormat);

    void trackVideoNotificationWithCategory(String cat, String action, String label);

    void trackVideoInteraction(String linkHref, String action);

    void trackRatingPopup(String label);

    void trackFirebaseEvent(String eventName);

    void trackReferral(String label);

    void trackFavouritesUpsell(String label);

    void trackMandatoryLogin(String label);

    void trackCategoryFilter(String label);

    void trackChannelFilter(String label);

}
