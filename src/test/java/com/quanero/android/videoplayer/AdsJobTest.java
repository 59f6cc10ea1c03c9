/*
 * Plays one video through the player screen and checks its ads. The ads are a pre-roll with a
 * countdown and click-through, a mid-roll at its cue point, a pause ad, and a post-roll. A second
 * test shows that playback goes on when the ad request fails. Each test starts the app through the
 * splash and opens the player with the video's play link. It then moves the main looper's clock
 * with PlayerJobs.run until the ad fragment's countdown or the player's state shows the expected
 * step.
 */
package com.quanero.android.videoplayer;

import static com.quanero.android.videoplayer.PlayerJobs.open;
import static com.quanero.android.videoplayer.PlayerJobs.playing;
import static com.quanero.android.videoplayer.PlayerJobs.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quanero.android.QuaneRoApplication;
import com.quanero.android.videoplayer.ad.AdPlayerFragment;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerFragment;
import com.quanero.android.videoplayer.persistance.VideoPositionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.quanero.android.R;

/** The player's ads through the FreeWheel stand-in, and the pause ad from the ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

    /**
     * The real application, needed for the position store and the connectivity service.
     */
    private QuaneRoApplication app;

    @Before
    public void startApp() {
        app = (QuaneRoApplication) RuntimeEnvironment.getApplication();
        // Loads config and content URLs first, since the player's later calls rest on them.
        PlayerJobs.startApp(app);
    }

    /**
     * Returns the counter text only while both the ad view and its counter are visible, otherwise
     * an empty string, so text left in a hidden counter never counts as a running ad.
     */
    private static String countdownText(ExoPlayerActivity activity) {
        View ads = activity.getSupportFragmentManager().findFragmentByTag("AdPlayerFragment").getView();
        TextView count = ads.findViewById(R.id.ad_count_text);
        return ads.getVisibility() == View.VISIBLE && count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** Pre-roll with its countdown and click-through, a mid-roll at its cue point, the pause ad, the post-roll at the end. */
    @Test
    public void prerollMidrollPauseAdAndPostroll() {
        ExoPlayerActivity activity = open(app, "100101", 1001).get();
        // Waits until the pre-roll has started and shows its countdown; the ad view is looked up
        // only after that.
        run(() -> activity.getSupportFragmentManager().findFragmentByTag("AdPlayerFragment") != null
                && countdownText(activity).startsWith("The programme starts in"));
        View ads = activity.getSupportFragmentManager().findFragmentByTag("AdPlayerFragment").getView();
        ads.findViewById(R.id.ad_link_text).performClick();
        // The click-through starts a VIEW intent, recorded on the activity's shadow rather than
        // opened.
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertTrue(click.getDataString().startsWith("http"));

        // Returns once the content itself plays with a position above zero, after the pre-roll has
        // ended.
        ExoPlayerFragment player = playing(activity);
        assertEquals(View.INVISIBLE, ads.getVisibility());
        // The +15 s taps stop at or past 600 000 ms, which crosses the mid-roll cue point.
        PlayerJobs.fastForwardTo(player, 600_000);
        run(() -> countdownText(activity).startsWith("The programme continues in"));
        assertFalse(player.isPlaying());
        // Content resumes after the mid-roll, past the cue point.
        run(() -> player.isPlaying() && player.getCurrentPosition() > 600_000);
        // The cue point at 600 000 ms is stored as "600", so a reopened video would not play this
        // mid-roll again.
        assertEquals("600", VideoPositionStore.getVideo(app, "100101").getSeenMidrollCuepoints());

        player.getPauseButton().performClick();
        // Waits until the pause ad is resumed, so that its view exists before it is read.
        run(() -> activity.getSupportFragmentManager().findFragmentByTag("PauseAdFragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("PauseAdFragment").isResumed());
        Fragment pauseAd = activity.getSupportFragmentManager().findFragmentByTag("PauseAdFragment");
        assertEquals(View.VISIBLE, pauseAd.getView().findViewById(R.id.pause_ad_link_text).getVisibility());
        // Its play button removes the pause ad and resumes the content.
        pauseAd.getView().findViewById(R.id.pause_ad_button_play_pause).performClick();
        run(() -> activity.getSupportFragmentManager().findFragmentByTag("PauseAdFragment") == null);
        assertTrue(player.isPlaying());

        // Skips far enough ahead to reach the post-roll, whose countdown reads differently from
        // the pre-roll's.
        PlayerJobs.fastForwardTo(player, 2_630_000);
        run(() -> countdownText(activity).startsWith("The ad ends in"));
    }

    /** Without a network the ad request fails: the pre-roll counts as done and the video plays without ads. */
    @Test
    public void videoPlaysWhenTheAdRequestFails() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself as offline, so the ad request fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ExoPlayerActivity activity = open(app, "100101", 1001).get();
        ExoPlayerFragment player = playing(activity);
        // The failed request still marks the pre-roll done, with no countdown shown.
        assertTrue(((AdPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("AdPlayerFragment")).isPrerollCompleted());
        assertEquals("", countdownText(activity));
        assertTrue(player.isPlaying());
    }
}
