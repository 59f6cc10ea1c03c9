/*
 * Sends app-start and video-play page views to the Krux aggregator and turns the segments it
 * returns into Firebase Messaging topic subscriptions. The constructor injects the login session,
 * initializes Krux with parseSegments as the segment callback, and registers sendAppStart for the
 * advertising id. trackVideo builds video metadata and sends the play event once the advertising
 * id arrives. User details are added only for logged-in users.
 */
package com.quanero.android.common.statistics.targeting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.tornerix.androidsdk.aggregator.KruxEventAggregator;
import com.quanero.android.BaseApplication;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.models.User;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.ui.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class TargetingManager {

    private static final String tag = "a";
    /**
     * Set by the component's inject call in the constructor, so it is null until that call
     * returns.
     */
    @Inject
    LoginSession userProvider;

    /**
     * The application context, cast to BaseApplication for injection and for advertising-id
     * listeners.
     */
    private Context context;

    /**
     * Null until Krux delivers its first segment list; getSegments turns that into an empty array.
     */
    private String segments[];

    public TargetingManager(Context context) {
        this.context = context.getApplicationContext();

        ((BaseApplication) this.context).getComponent().inject(this);

        // Runs after injection, so userProvider is already set when sendAppStart reads it. Krux
        // receives the context passed in, not the stored application context.
        KruxEventAggregator.initialize(context, "YOUR_KRUX_CONFIG_ID", this::parseSegments, false);
        subscribeFingerprint();

    }

    /**
     * Replaces any earlier segments and resubscribes. For example "trgfqhvwk,xyz" becomes two
     * segments but only one topic, Sport_v2.
     */
    private void parseSegments(String segments) {
        Logger.debug(tag, "Krux segments: " + segments);
        this.segments = segments.split(",");
        subscribeTopics();
    }

    /**
     * Callers check isLoggedIn first. Gender is lowercased, or null when absent, and age is
     * computed at the current date.
     */
    private void putUserAttributes(Bundle userAttributes, String uniqueId) {
        User user = userProvider.getUser();
        userAttributes.putString("userId", user.getUserId());
        userAttributes.putString("gender", (user.getGender() != null ? user.getGender().getGenderValue().toLowerCase() : null));

        userAttributes.putString("age", String.valueOf(user.ageAt(Calendar.getInstance())));
        userAttributes.putString("fingerprint", uniqueId);
    }


    public void trackVideo(ProgramObject programObject) {
        // Each custom dimension falls back to an empty string when the program has none. Video
        // tags also fall back when the dimensions exist but carry no tags.
        boolean hasCustomDimensions = programObject.getCustomDimensions() != null;
        VideoMetadata metadata = new VideoMetadata.Builder()
                .videoTitle(programObject.getTitle())
                .episode(programObject.getEpisodeTitle())
                .season(hasCustomDimensions ? programObject.getCustomDimensions().getSeason() : "")
                .format(hasCustomDimensions ? programObject.getCustomDimensions().getFormat() : "")
                .videoTags(hasCustomDimensions && programObject.getCustomDimensions().getVideoTags() != null ? programObject.getCustomDimensions().getVideoTags() : "")
                .category(hasCustomDimensions ? programObject.getCustomDimensions().getCategory() : "")
                .subcategory(hasCustomDimensions ? programObject.getCustomDimensions().getSubCategory() : "")
                .productionType(hasCustomDimensions ? programObject.getCustomDimensions().getProductionType() : "")
                .videoType(hasCustomDimensions ? programObject.getCustomDimensions().getVideoType() : "")
                .build();
        sendVideoStart(metadata);
    }

    /**
     * The bundle is built now, but the event is sent only when the application delivers the
     * advertising id.
     */
    private void sendVideoStart(VideoMetadata metadata) {
        Bundle viewAttributes = new Bundle();
        viewAttributes.putString("format", metadata.format());
        viewAttributes.putString("season", metadata.season());
        viewAttributes.putString("episode", metadata.episode());
        viewAttributes.putString("video_type", metadata.videoType());
        viewAttributes.putString("video_title", metadata.videoTitle());
        viewAttributes.putString("production_type", metadata.productionType());
        viewAttributes.putString("category", metadata.category());
        viewAttributes.putString("subcategory", metadata.subcategory());
        viewAttributes.putString("video_tags", metadata.videoTags());
        viewAttributes.putString("channel", metadata.channel());

        ((BaseApplication) context).fetchUniqueId(uniqueId -> sendVideoPlay(viewAttributes, uniqueId));
    }

    /**
     * Logged-out users get fingerprint "0", whereas sendAppStart sends the real id whether or not
     * the user is logged in.
     */
    private void sendVideoPlay(Bundle viewAttributes, String uniqueId) {
        Bundle userAttributes = new Bundle();
        final boolean loggedIn = userProvider.isLoggedIn();

        if (loggedIn) {
            putUserAttributes(userAttributes, uniqueId);
        } else {
            userAttributes.putString("fingerprint", "0");
        }

        userAttributes.putBoolean("authenticated", loggedIn);

        KruxEventAggregator.trackPageView("video_play", viewAttributes, userAttributes);
    }


    /**
     * Called once from the constructor; the application later calls sendAppStart with the id.
     */
    private void subscribeFingerprint() {
        ((BaseApplication) context).fetchUniqueId(this::sendAppStart);
    }

    private void sendAppStart(String uniqueId) {
        Bundle userAttributes = new Bundle();
        final boolean loggedIn = userProvider.isLoggedIn();

        if (loggedIn) {
            putUserAttributes(userAttributes, uniqueId);
        } else {
            userAttributes.putString("fingerprint", uniqueId);
        }

        userAttributes.putBoolean("authenticated", loggedIn);

        Bundle customAttributes = new Bundle();
        // Device and OS details go in the custom attributes; the user bundle carries identity and
        // the authenticated flag.
        customAttributes.putString("device_manufacturer", Build.MANUFACTURER);
        customAttributes.putString("os_name", Build.VERSION.RELEASE);
        customAttributes.putInt("os_version", Build.VERSION.SDK_INT);
        customAttributes.putString("app_version", "4.4.2");

        KruxEventAggregator.trackPageView("app_start", customAttributes, userAttributes);
    }

    public String[] getSegments() {
        // Never returns null, so mapSegmentsToTopics can loop before Krux has replied.
        return segments == null ? new String[0] : segments;
    }

    /**
     * Public and reads whatever segments are stored, so calling it before Krux replies subscribes
     * to nothing.
     */
    public void subscribeTopics() {
        for (String segment : mapSegmentsToTopics()) {
            FirebaseMessaging.getInstance().subscribeToTopic(segment);
        }
    }

    /**
     * Segment ids not listed are dropped. A duplicated segment yields a duplicate topic, which is
     * subscribed again.
     */
    private List<String> mapSegmentsToTopics() {
        List<String> result = new ArrayList<>();
        for (String segment : getSegments()) {
            if (TextUtils.equals(segment, "tvt0wpdsf")) {
                result.add("Reality_love_v2");
            } else if (TextUtils.equals(segment, "tvae5npeo")) {
                result.add("Reality_party_v2_excluding_ph");
            } else if (TextUtils.equals(segment, "trgf45b94")) {
                result.add("Paradise_Hotel_v2");
            } else if (TextUtils.equals(segment, "trgfqhvwk")) {
                result.add("Sport_v2");
            } else if (TextUtils.equals(segment, "trgeoxu52")) {
                result.add("Crime_reality_v2");
            } else if (TextUtils.equals(segment, "trgdy4k8n")) {
                result.add("Crime_drama_v2");
            } else if (TextUtils.equals(segment, "trgdirdr4")) {
                result.add("Young_v2");
            } else if (TextUtils.equals(segment, "trgb9sskg")) {
                result.add("Home_v2");
            } else if (TextUtils.equals(segment, "trgbmrj2i")) {
                result.add("Food_v2");
            } else if (TextUtils.equals(segment, "trf7tuh8q")) {
                result.add("Reality_family_v2");
            } else if (TextUtils.equals(segment, "trf7hz5ka")) {
                result.add("Drama_v2");
            } else if (TextUtils.equals(segment, "trf45aw33")) {
                result.add("Infotainment_v2");
            }
        }
        return result;
    }

}
