/*
 * Checks when RateUsHelper shows its rating prompt and what each answer does. The setup creates a
 * returning user installed 15 days ago. One test plays five clips and waits for the prompt on the
 * main screen. Another breaks one condition at a time through promptWith and expects no dialog.
 * The last checks how recordRatingEvent counts watched videos. Shared preferences and the app
 * object carry all state between these steps, so promptWith clears and rebuilds them before every
 * check.
 */
package com.quanero.android.common.custom_views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quanero.android.BaseApplication;
import com.quanero.android.QuaneRoApplication;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.main.MainActivity;
import com.quanero.android.start.Host;
import com.quanero.android.videoplayer.PlayerJobs;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.quanero.android.R;

/**
 * The rating prompt: it shows on the app's screens once the app was installed 14 days ago, five videos
 * were watched to 90%, no crash came in the last 7 days, the remote flag is on and the last prompt is
 * half a year old; both answers restart the wait, "yes" also opens the store listing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RateUsHelperTest {
    /**
     * One day in milliseconds, the unit from which every age offset below is built.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private BaseApplication app;
    private SharedPreferences prefs;
    /**
     * Labels passed to trackRatingPopup, in call order, as recorded by the proxy tracker below.
     */
    private final List<String> tracked = new ArrayList<>();
    /**
     * A dynamic proxy implements AnalyticsTracker: only trackRatingPopup calls are recorded, by
     * their first argument, and every call returns null.
     */
    private final AnalyticsTracker tracker = (AnalyticsTracker) Proxy.newProxyInstance(
            AnalyticsTracker.class.getClassLoader(), new Class<?>[] {AnalyticsTracker.class}, (proxy, method, args) -> {
                if (method.getName().equals("trackRatingPopup")) {
                    tracked.add((String) args[0]);
                }
                return null;
            });

    @Before
    public void returningUser() {
        // Also runs at the start of each promptWith call after the preferences are cleared, so it
        // must rebuild the whole eligible baseline.
        app = BaseApplication.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A returning user of this version (no terms dialog, onboarding done), installed 15 days ago.
        prefs.edit().putLong("firstTimeOpened", System.currentTimeMillis() - 15 * DAY).putInt("appVersionCode", 137).apply();
        app.setLoginOnBoardingShown(true);
    }

    /** The remote flag as the app's start fetches it, and five videos watched to the end in the player. */
    @Test
    public void promptShowsOnTheMainScreenAfterFiveVideosAndYesOpensTheStore() {
        // The app start is what fetches the remote flag, so it runs before any clip is played.
        PlayerJobs.startApp((QuaneRoApplication) app);
        String[] clips = {"190001", "190002", "290001", "490001", "490002"};
        long[] seconds = {185, 62, 240, 312, 48};
        // Each clip is fast-forwarded to the given second count and its activity is torn down, so
        // the next clip gets a fresh player.
        for (int i = 0; i < clips.length; i++) {
            ActivityController<ExoPlayerActivity> player = PlayerJobs.open(app, clips[i], -1);
            PlayerJobs.fastForwardTo(PlayerJobs.playing(player.get()), seconds[i] * 1000);
            player.pause().stop().destroy();
        }
        // Host launches the app from scratch, and runUntil waits up to 30 seconds for the main
        // screen to show the prompt title; on timeout, describe() becomes the failure message.
        Host host = Host.launch(null);
        boolean shown = host.runUntil(() -> host.top() instanceof MainActivity
                && host.texts().contains(app.getString(R.string.rate_us_dialog_title)), 30_000);
        assertTrue(host.describe(), shown);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The store intent leaves the app, so it is read from Host's list of external launches
        // once one appears.
        host.runUntil(() -> !host.external().isEmpty(), 5000);

        Intent store = host.external().get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=se.quanero.android", store.getDataString());
        // After the yes answer the watched list is empty and the prompt time lies within the last
        // day.
        assertTrue(app.getRatingVideosWatched().isEmpty());
        assertTrue(app.getTimeSinceRatingDialogShown() < DAY);
    }

    @Test
    public void promptWaitsForEveryConditionAndNoRestartsTheWait() {
        // A bare Activity is enough to host the dialog, since showIfEligible receives it directly.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Each case starts eligible and breaks one condition: 13 days is under the install
        // minimum, a crash 6 days ago falls inside the 7-day window, the flag is off, 181 days is
        // still within the wait, and four videos are one short of five.
        assertNull("installed 13 days ago", promptWith(() -> prefs.edit().putLong("firstTimeOpened", System.currentTimeMillis() - 13 * DAY).apply(), activity));
        assertNull("a crash 6 days ago", promptWith(() -> prefs.edit().putLong("lastCrash", System.currentTimeMillis() - 6 * DAY).apply(), activity));
        assertNull("remote flag off", promptWith(() -> app.setAppRatingEnabled(false), activity));
        assertNull("asked 181 days ago", promptWith(() -> app.setTimeSinceRatingDialogShown(System.currentTimeMillis() - 181 * DAY), activity));
        assertNull("four videos", promptWith(() -> prefs.edit().putString("ratingVideosWatched", "[\"1\",\"2\",\"3\",\"4\"]").apply(), activity));

        // With an empty change the baseline alone must show the dialog, which proves each null
        // above came from its single broken condition.
        AlertDialog dialog = promptWith(() -> { }, activity);
        assertNotNull("every condition holds", dialog);
        // The negative button is the no answer; idling the looper lets its click handling finish
        // before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.shadowMainLooper().idle();

        // Only the close label is tracked, no activity starts (so no store link opens), and the
        // watched list is emptied.
        assertEquals(List.of("close"), tracked);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(app.getRatingVideosWatched().isEmpty());
        // A second prompt straight away stays hidden, because the no answer set the prompt time to
        // now.
        assertNull("asked just now", prompt(activity));
    }

    @Test
    public void videosCountFromNinetyPercentOnceEachUpToFive() {
        // Starts with no stored list, so the counts below begin at zero.
        prefs.edit().remove("ratingVideosWatched").apply();

        // 89 of 100 is below 90% and is not counted; 90 of 100 counts video 2, and replaying it at
        // 100 does not add it twice.
        RateUsHelper.INSTANCE.recordRatingEvent("1", 89L, 100L);
        RateUsHelper.INSTANCE.recordRatingEvent("2", 90L, 100L);
        RateUsHelper.INSTANCE.recordRatingEvent("2", 100L, 100L);
        assertEquals(List.of("2"), app.getRatingVideosWatched());

        // Videos 3 to 7 are offered, but the list stops at five entries: 7 is dropped and arrival
        // order is kept.
        for (int i = 3; i <= 7; i++) {
            RateUsHelper.INSTANCE.recordRatingEvent(String.valueOf(i), 100L, 100L);
        }
        assertEquals(List.of("2", "3", "4", "5", "6"), app.getRatingVideosWatched());

        // While the last prompt is recent, nothing counts.
        app.clearRatingVideosWatched();
        // Ten days ago is the recent case here, so video 8 at 100% leaves the list empty.
        app.setTimeSinceRatingDialogShown(System.currentTimeMillis() - 10 * DAY);
        RateUsHelper.INSTANCE.recordRatingEvent("8", 100L, 100L);
        assertTrue(app.getRatingVideosWatched().isEmpty());
    }

    /** From an eligible user, changes one condition and asks for the prompt on the activity: the prompt shown, or null. */
    private AlertDialog promptWith(Runnable change, Activity activity) {
        // commit clears the preferences synchronously, before the baseline is rebuilt on top of
        // them.
        prefs.edit().clear().commit();
        returningUser();
        app.setAppRatingEnabled(true);
        for (int i = 1; i <= 5; i++) {
            // 2,400,000 of 2,640,000 ms is about 90.9%, just past the 90% mark, so each of the
            // five distinct ids counts.
            RateUsHelper.INSTANCE.recordRatingEvent("10010" + i, 2400_000L, 2640_000L);
        }
        // The change runs after the baseline, so it overrides exactly one condition.
        change.run();
        return prompt(activity);
    }

    private AlertDialog prompt(Activity activity) {
        // Resets recorded dialogs first, so null means this call showed nothing, rather than an
        // earlier dialog being returned.
        ShadowDialog.reset();
        RateUsHelper.INSTANCE.showIfEligible(activity, tracker);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
