/*
 * Drives the video player screen end to end under Robolectric. Each test opens ExoPlayerActivity
 * from an intent built around a play link, reaches the ExoPlayerFragment through the PlayerJobs
 * helpers, and then acts on its real views, buttons and dialogs. Time moves through the main
 * looper's clock (ShadowLooper) or through the conditions handed to PlayerJobs.run, and the
 * assertions that follow rely on those conditions having held. State carries over between two runs
 * of the player through the app itself: the stored position in VideoPositionStore, the subtitle
 * preference and local broadcasts.
 */
package com.quanero.android.videoplayer;

import static com.quanero.android.videoplayer.PlayerJobs.open;
import static com.quanero.android.videoplayer.PlayerJobs.playerOf;
import static com.quanero.android.videoplayer.PlayerJobs.playing;
import static com.quanero.android.videoplayer.PlayerJobs.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.quanero.android.QuaneRoApplication;
import com.quanero.android.common.models.PlaybackType;
import com.quanero.android.seriespage.SeriesActivity;
import com.quanero.android.singlevideopage.livecountdown.LiveCountdownFragment;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerFragment;
import com.quanero.android.videoplayer.persistance.StoredVideo;
import com.quanero.android.videoplayer.persistance.VideoPositionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.quanero.android.R;

/** The player screen's jobs, each from its play link through the app's own code, on the backend and SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /**
     * The Robolectric application, cast to QuaneRoApplication so the tests can read its subtitle
     * preference and strings.
     */
    private QuaneRoApplication app;

    @Before
    public void startBackend() {
        app = (QuaneRoApplication) RuntimeEnvironment.getApplication();
        // Runs before every test, so each test opens its player on an app that has been started
        // the same way.
        PlayerJobs.startApp(app);
    }

    /** Play link → program, stream, player; pause and resume; position kept in videos.db and used next time; progress broadcast on stop. */
    @Test
    public void playsPausesResumesAndResumesAtStoredPosition() {
        // Collects every progress broadcast sent during the test, so that after the stop the count
        // can be checked as exactly one.
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("BROADCAST_PROGRESS_UPDATED"));
        // This one intent opens the player twice: once for the first session, and again after
        // destroy to check where playback resumes.
        Intent intent = ExoPlayerActivity.createIntent(app, PlayerJobs.playLink(app, "100101"), 1001, PlaybackType.DEFAULT);
        ActivityController<ExoPlayerActivity> controller = open(intent);
        ExoPlayerFragment player = playing(controller.get());
        assertEquals("100101", player.getProgram().getGuid());

        // Playback must pass 20 s before the pause, so the position saved later is well past 0,
        // which the position store does not keep.
        run(() -> player.getCurrentPosition() > 20_000);
        player.getPauseButton().performClick();
        assertFalse(player.isPlaying());
        long pausedAt = player.getCurrentPosition();
        // Five seconds of looper time pass while paused, and an unchanged position afterwards
        // shows that a paused player's clock does not advance.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(pausedAt, player.getCurrentPosition());
        player.getPlayButton().performClick();
        // After resuming, the position must pass pausedAt + 5,000 ms, which is the lower bound
        // later checked against the stored time.
        run(() -> player.getCurrentPosition() > pausedAt + 5_000);

        // Pausing and then stopping the activity saves the position and sends the progress
        // broadcast; idleMainLooper runs the work those steps post before anything is read.
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        // The fragment's position after the stop must equal the broadcast's last-played extra, so
        // both report the same value.
        long stoppedAt = player.getPlaybackPositionMs();
        StoredVideo stored = VideoPositionStore.getVideo(app, "100101");
        assertTrue(stored.getTimeViewedMs() >= pausedAt + 5_000);
        assertEquals(1, broadcasts.size());
        assertEquals("100101", broadcasts.get(0).getStringExtra("BROADCAST_KEY_EPISODE_ID"));
        assertEquals(stoppedAt, broadcasts.get(0).getLongExtra("BROADCAST_KEY_LAST_PLAYED_POS", -1));
        // 2,640,000 ms is the program's 44-minute duration; the next-episode test fast-forwards to
        // 30 s before this end.
        assertEquals(2640_000L, broadcasts.get(0).getLongExtra("BROADCAST_KEY_DURATION", -1));
        controller.destroy();

        // A fresh player opened from the same intent must start at the stored time and less than 5
        // s past it to count as resuming there.
        ExoPlayerFragment again = playing(open(intent).get());
        assertTrue(again.getCurrentPosition() >= stored.getTimeViewedMs());
        assertTrue(again.getCurrentPosition() < stored.getTimeViewedMs() + 5_000);
    }

    /** A live broadcast that starts tomorrow shows the countdown; when it runs out the live player plays. */
    @Test
    public void liveCountdownThenThePlayer() {
        ExoPlayerActivity activity = open(app, "500002", -1).get();
        // The countdown fragment must be both attached and resumed before its view is read for the
        // title and the header.
        run(() -> activity.getSupportFragmentManager().findFragmentByTag("LiveCountdownFragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("LiveCountdownFragment").isResumed());
        View countdown = activity.getSupportFragmentManager().findFragmentByTag("LiveCountdownFragment").getView();
        assertEquals("Nyårskonserten", ((TextView) countdown.findViewById(R.id.live_countdown_video_title)).getText().toString());
        assertEquals(app.getString(R.string.videoplayer_live_video_starts),
                ((TextView) countdown.findViewById(R.id.live_countdown_header)).getText().toString());
        // While the countdown shows, there is no player fragment yet.
        assertNull(playerOf(activity));

        // Advancing the looper clock by a full day passes the broadcast's start, which ends the
        // countdown; after that the countdown fragment has been removed and the player shows its
        // live indicator.
        ShadowLooper.idleMainLooper(24, TimeUnit.HOURS);
        ExoPlayerFragment player = playing(activity);
        assertTrue(player.getProgram().isLiveStream());
        assertEquals(View.VISIBLE, player.getView().findViewById(R.id.exo_videocontroller_video_live).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LiveCountdownFragment"));
    }

    /**
     * Near the end of an episode the next-episode countdown runs and autoplay opens the next episode;
     * at the end of a clip (after its post-roll) the related series show, and one opens its series page.
     */
    @Test
    public void nextEpisodeAutoplayAndRelatedSeries() {
        ExoPlayerActivity episode = open(app, "100101", 1001).get();
        ExoPlayerFragment player = playing(episode);
        // At the start of the episode the back-to-player control is not seen.
        assertFalse(PlayerJobs.seen(episode.findViewById(R.id.videoplayer_back_to_player)));
        // 2,610,000 ms leaves 30,000 ms of the 2,640,000 ms episode, which is where the default 30
        // s window opens and AutoplayRulesTest expects a countdown of 10.
        PlayerJobs.fastForwardTo(player, 2_610_000);
        // the offer's label never shows the bare format
        run(() -> episode.getSupportFragmentManager().findFragmentByTag("NextEpisodeFragment") != null
                && episode.getSupportFragmentManager().findFragmentByTag("NextEpisodeFragment").getView() != null);
        // The label is read as soon as the offer's view exists; passing it as the assertion
        // message shows the text if the check fails.
        String label = ((TextView) episode.findViewById(R.id.next_video_play_button)).getText().toString();
        assertFalse(label, label.contains("%"));
        run(() -> episode.getSupportFragmentManager().findFragmentByTag("NextEpisodeFragment") != null
                && ((TextView) episode.getSupportFragmentManager().findFragmentByTag("NextEpisodeFragment").getView()
                .findViewById(R.id.next_video_play_button)).getText().toString().startsWith("Next episode in"));
        run(episode::isFinishing);
        // The started intent carries the next episode's play link, the AUTOSTART initiator as its
        // ordinal, and the auto-played flag.
        Intent next = shadowOf(episode).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PlayerJobs.playLink(app, "100102"), next.getStringExtra("PLAY_LINK"));
        assertEquals(PlaybackType.AUTOSTART.ordinal(), next.getIntExtra("PLAYER_INITIATOR", -1));
        assertTrue(next.getBooleanExtra("AUTO_PLAYED_VIDEO", false));

        ExoPlayerActivity clip = open(app, "190001", -1).get();
        // Fast-forwarding the clip to 185,000 ms takes it to its end and past its post-roll, where
        // the related series peek replaces the player container.
        PlayerJobs.fastForwardTo(playing(clip), 185_000);
        RecyclerView related = clip.findViewById(R.id.related_shows_list);
        run(() -> clip.findViewById(R.id.related_shows_peek).getVisibility() == View.VISIBLE
                && related.getAdapter() != null && related.getAdapter().getItemCount() > 0);
        assertEquals("Mer att titta på", ((TextView) clip.findViewById(R.id.related_shows_title)).getText().toString());
        assertEquals(View.GONE, clip.findViewById(R.id.video_player_container).getVisibility());
        // the expanded sheet is as high as its rows: the list's backdrop as high as the list
        run(() -> related.getHeight() > 0);
        assertEquals(related.getHeight(), clip.findViewById(R.id.related_shows_list_background).getHeight());
        // Measuring and laying out the list by hand makes it bind rows; without that,
        // findViewHolderForAdapterPosition(0) returns null.
        related.measure(0, 0);
        related.layout(0, 0, 1000, 1000);
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing the first related row starts SeriesActivity and finishes the player.
        assertEquals(SeriesActivity.class.getName(), shadowOf(clip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(clip.isFinishing());
    }

    /** The subtitles dialog picks English (kept as the subtitle language); on a 2:1 screen the zoom toggle fills the screen. */
    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void subtitlesDialogAndZoomToggle() {
        // The qualifiers give an 800 by 360 dp landscape screen, about 2.2:1, which is wider than
        // the video, so at first the video is narrower than the player view.
        ExoPlayerActivity activity = open(app, "100101", 1001).get();
        ExoPlayerFragment player = playing(activity);
        View subtitles = player.getView().findViewById(R.id.exo_videocontroller_toggle_subtitle);
        assertEquals(View.VISIBLE, subtitles.getVisibility());
        subtitles.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.videoplayer_subtitles_dialog_title), shadowOf(dialog).getTitle().toString());
        // The dialog's TrackSelectionView is taken from the pair the fragment keeps, and the
        // English row is found by its text.
        TrackSelectionView tracks = player.getSubtitleDialog().second;
        View english = null;
        for (int i = 0; i < tracks.getChildCount(); i++) {
            if ("English".equals(((TextView) tracks.getChildAt(i)).getText().toString())) {
                english = tracks.getChildAt(i);
            }
        }
        english.performClick();
        // Confirming with the positive button stores the choice, so the preference becomes "en"
        // and the subtitle toggle shows as selected.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(() -> "en".equals(app.getSubtitlesPreference()));
        assertTrue(subtitles.isSelected());

        View zoom = player.getView().findViewById(R.id.exo_videocontroller_toggle_aspect_ratio);
        // The first child of the player view is the view whose size the zoom toggle changes.
        View video = player.getPlayerView().getChildAt(0);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        assertTrue(video.getWidth() < player.getPlayerView().getWidth());
        // Zooming fills the width and crops the height, so the video becomes as wide as the player
        // and taller than it; a second click returns it to the narrower, fitted size.
        zoom.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(player.getPlayerView().getWidth(), video.getWidth());
        assertTrue(video.getHeight() > player.getPlayerView().getHeight());
        zoom.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(video.getWidth() < player.getPlayerView().getWidth());
    }
}
