/*
 * Decides how a video request is handled: send the user to login, ask for age confirmation, or
 * start playback. openProgram pulls the login flag, upsell text and image, and age rating from a
 * ProgramObject and hands them to openVideo. openVideo fills in a missing play link, then branches
 * to launchLogin, or to confirmAgeLimit followed by openVideoIfAllowed and playOrCast. playOrCast
 * picks ChromeCastActivity or ExoPlayerActivity. The class also builds orange Spannable date
 * labels from DateFormatter output, with daysUntil deciding when a date is close enough to
 * highlight.
 */
package com.quanero.android.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.quanero.android.BaseApplication;
import com.quanero.android.chromecast.ChromeCastActivity;
import com.quanero.android.common.data.rest.dto.ApiUrlKey;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.models.PlaybackType;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.login.LoginActivityContainer;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;

import java.util.Date;

import se.quanero.android.R;

public class PlayerNavigator {
    private static final String TAG = PlayerNavigator.class.getSimpleName();

    public static void openProgram(FragmentActivity activity,
                                   ProgramObject programObject,
                                   String playLink,
                                   boolean isChromeCasting,
                                   boolean loginReasonOk,
                                   AnalyticsTracker analyticsTracker) {
        // Every lookup is null-guarded, so a null program gives no login requirement, empty upsell
        // strings and age limit 0.
        boolean isLoginRequired = programObject != null && programObject.getFlags() != null && programObject.getFlags().contains("login_required");
        String videoLoginUpsell = programObject != null && programObject.getVideo() != null && programObject.getVideo().getLoginRequired() != null ? programObject.getVideo().getLoginRequired().getMessage() : "";
        String videoLoginUpsellImageUrl = programObject != null && programObject.getVideo() != null && programObject.getVideo().getLoginRequired() != null && programObject.getVideo().getLoginRequired().getImage() != null ? programObject.getVideo().getLoginRequired().getImage().getUrl() : "";
        // The age limit is always non-null here, 0 when no rating exists, so openVideo always
        // takes the age-gate branch. With 0, confirmAgeLimit approves immediately without a
        // dialog.
        int videoAgeLimit = programObject != null && programObject.getParentalRating() != null ? Integer.valueOf(programObject.getParentalRating()) : 0;

        // Video and season ids are passed as -1, so if playLink is empty the template below is
        // filled with "-1".
        openVideo(activity,
                -1, -1, playLink, isChromeCasting,
                isLoginRequired,
                videoLoginUpsell,
                videoLoginUpsellImageUrl,
                loginReasonOk,
                PlaybackType.DEFAULT,
                videoAgeLimit,
                analyticsTracker);
    }

    public static void openVideo(FragmentActivity activity,
                                 long videoId,
                                 long parentSeasonId,
                                 String playLink,
                                 boolean isChromeCasting,
                                 boolean isLoginRequired,
                                 String videoLoginUpsell,
                                 String videoLoginUpsellImageUrl,
                                 boolean loginReasonOk,
                                 PlaybackType initiator,
                                 Integer videoAgeLimit,
                                 AnalyticsTracker analyticsTracker) {

        // Builds the play link from the PLAYER_PAGE URL template by substituting the video id.
        if (TextUtils.isEmpty(playLink)) {
            playLink = BaseApplication.getInstance().getContentApiUrls().get(ApiUrlKey.PLAYER_PAGE.getValue()).replace("{videoId}", String.valueOf(videoId));
        }

        // Login is forced only when the remotely controlled mandatory-login switch is on, the
        // content needs login, and the caller has not already satisfied it through loginReasonOk.
        final boolean doesContentRequireLogin = BaseApplication.getInstance().isMandatoryLoginEnabled() && isLoginRequired && !loginReasonOk;
        if (doesContentRequireLogin) {
            launchLogin(activity, videoId, parentSeasonId, playLink, isLoginRequired, videoLoginUpsell, videoLoginUpsellImageUrl, initiator, videoAgeLimit);
        } else {
            // A null age limit skips the gate and plays at once. Any non-null value, including 0,
            // goes through confirmAgeLimit.
            if (videoAgeLimit == null) {
                playOrCast(activity, parentSeasonId, playLink, isChromeCasting, initiator, analyticsTracker);
            } else {
                if (analyticsTracker != null) {
                    analyticsTracker.trackVideoMessage(videoId, "age gate");
                }
                // Copied into an effectively final local so the lambda can capture it, since
                // playLink is reassigned above.
                String finalPlayLink = playLink;
                confirmAgeLimit(activity, videoAgeLimit, (confirmed) -> openVideoIfAllowed(activity, parentSeasonId, finalPlayLink, isChromeCasting, initiator, analyticsTracker, confirmed));
            }
        }
    }

    private static void openVideoIfAllowed(FragmentActivity activity,
                                           long parentSeasonId,
                                           String playLink,
                                           boolean isChromeCasting,
                                           PlaybackType initiator,
                                           AnalyticsTracker analyticsTracker,
                                           Boolean confirmed) {
        // The answer can arrive after the user has left the screen. Starting playback from a
        // finishing activity is skipped.
        if (activity.isFinishing()) {
            return;
        }
        if (confirmed) {
            playOrCast(activity, parentSeasonId, playLink, isChromeCasting, initiator, analyticsTracker);
        }
    }

    /**
     * Logs a click event, then a second event naming the chosen route, before starting casting at
     * position 0 or launching the local player.
     */
    protected static void playOrCast(Activity activity, long parentSeasonId, String playLink, boolean isChromeCasting, PlaybackType initiator, AnalyticsTracker analyticsTracker) {
        if (analyticsTracker != null) {
            analyticsTracker.trackFirebaseEvent("openVideo_click");
        }
        if (isChromeCasting) {
            if (analyticsTracker != null) {
                analyticsTracker.trackFirebaseEvent("castView_from_videoClick");
            }
            ChromeCastActivity.Companion.start(activity, playLink, 0L);
        } else {
            if (analyticsTracker != null) {
                analyticsTracker.trackFirebaseEvent("playerView_from_videoClick");
            }
            activity.startActivity(ExoPlayerActivity.createIntent(activity, playLink, parentSeasonId, initiator));
        }
    }

    private static void confirmAgeLimit(Context context, int limit, ResultCallback<Boolean> allowedCallback) {
        // Any limit of 0 or below approves at once. Otherwise a yes/no dialog asks for the age,
        // and the limit fills two placeholders in the message.
        if (limit > 0) {
            String message = context.getString(R.string.videoplayer_minimum_age, String.valueOf(limit), String.valueOf(limit));
            // The dialog is cancelable, and dismissing it with back or an outside tap triggers
            // neither button, so the callback never runs and nothing plays.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.common_button_yes, (dialog1, which) -> PlayerNavigator.onAgeConfirmed(allowedCallback, dialog1, which))
                    .setNegativeButton(R.string.common_button_no, (dialog1, which) -> PlayerNavigator.onAgeDeclined(allowedCallback, dialog1, which))
                    .create();

            dialog.show();
        } else {
            allowedCallback.run(true);
        }
    }

    private static void onAgeConfirmed(ResultCallback<Boolean> allowedCallback, DialogInterface dialog1, int which) {
        allowedCallback.run(true);
    }

    private static void onAgeDeclined(ResultCallback<Boolean> allowedCallback, DialogInterface dialog1, int which) {
        allowedCallback.run(false);
    }

    /**
     * Packs the video context into a Bundle so the login flow can resume playback afterwards. The
     * age limit and non-empty upsell text, image and play link are added only when present, so the
     * receiver must treat those keys as optional.
     */
    private static void launchLogin(FragmentActivity activity,
                                    long videoId,
                                    long parentSeasonId,
                                    String playLink,
                                    boolean isLoginRequired,
                                    String upsellText,
                                    String upsellImage,
                                    PlaybackType playbackType,
                                    Integer ageLimit) {
        Bundle bundle = new Bundle();
        bundle.putLong("BUNDLE_PARAM_VIDEO_ID", videoId);
        bundle.putLong("BUNDLE_PARAM_VIDEO_PARENT_SEASON_ID", parentSeasonId);
        bundle.putBoolean("BUNDLE_PARAM_VIDEO_LOGIN_REQUIRED", isLoginRequired);
        bundle.putSerializable("BUNDLE_PARAM_VIDEO_PLAYER_INITIATIOR", playbackType);


        if (ageLimit != null) {
            bundle.putInt("BUNDLE_PARAM_VIDEO_AGE_LIMIT", ageLimit);
        }

        if (!TextUtils.isEmpty(upsellText)) {
            bundle.putString("BUNDLE_PARAM_VIDEO_LOGIN_UPSELL_TEXT", upsellText);
        }
        if (!TextUtils.isEmpty(upsellImage)) {
            bundle.putString("BUNDLE_PARAM_VIDEO_LOGIN_UPSELL_IMAGE_URL", upsellImage);
        }
        if (!TextUtils.isEmpty(playLink)) {
            bundle.putString("BUNDLE_PARAM_VIDEO_PLAY_LINK", playLink);
        }
        LoginActivityContainer.startVideoAuth(activity, bundle);
    }

    /**
     * Upper-cases the first character of the DateFormatter text and colors the whole string
     * orange. A null date gives an empty Spannable.
     */
    public static Spannable formatDate(Date publishDate, Context context) {
        if (publishDate == null) {
            return new SpannableString("");
        }
        int color = ContextCompat.getColor(context.getApplicationContext(), R.color.neworange);
        String timeString = new DateFormatter().formatTimeUntil(context.getApplicationContext(), publishDate);
        final Spannable coloredDateSpan = new SpannableString(timeString.substring(0, 1).toUpperCase() + timeString.substring(1));
        coloredDateSpan.setSpan(new ForegroundColorSpan(color), 0, coloredDateSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return coloredDateSpan;
    }

    public static Spannable formatDateLabel(String label, Date date, Context context) {
        if (date == null) {
            return new SpannableString("");
        }
        // Dates fewer than 10 days away are highlighted when no label is given.
        int daysOkToAdd = 10;
        int color = ContextCompat.getColor(context.getApplicationContext(), R.color.neworange);
        String timeString = new DateFormatter().formatTimeUntil(context.getApplicationContext(), date);
        if (label != null) {
            // Produces "label | time", for example "Ends | 3 days". Color and bold start just
            // after the first '|' and run to the end, so the leading space and the time text are
            // styled and the label is not.
            final Spannable concatenated = new SpannableString(label + " | " + timeString);
            final int index = concatenated.toString().indexOf('|');
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            concatenated.setSpan(colorSpan, index + 1, concatenated.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            concatenated.setSpan(boldSpan, index + 1, concatenated.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return concatenated;
        } else {
            final Spannable coloredDateSpan = new SpannableString(timeString);
            // Past dates give negative day counts, so they are highlighted too.
            if (daysUntil(date) < daysOkToAdd) {
                coloredDateSpan.setSpan(new ForegroundColorSpan(color), 0, coloredDateSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                coloredDateSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, coloredDateSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return coloredDateSpan;
        }
    }

    /**
     * Converts the millisecond difference to days and floors it. 36 hours ahead gives 1.5, so 1;
     * 12 hours ago gives -0.5, so -1.
     */
    public static int daysUntil(Date expiryDate) {
        long now = System.currentTimeMillis();
        double diff = expiryDate.getTime() - now;
        diff /= 1000.0;
        diff /= 60.0;
        diff /= 60.0;
        diff /= 24.0;
        return (int) Math.floor(diff);
    }

    private interface ResultCallback<T> {
        void run(T param);
    }
}
