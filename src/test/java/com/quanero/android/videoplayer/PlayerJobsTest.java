package com.quanero.android.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.quanero.android.QuaneRoApplication;
import com.quanero.android.common.models.PlaybackType;
import com.quanero.android.testing.Wait;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerFragment;
import com.quanero.android.videoplayer.persistance.StoredVideo;
import com.quanero.android.videoplayer.persistance.VideoPositionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import se.quanero.android.R;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    private QuaneRoApplication app;

    @Before
    public void startBackend() {
        app = (QuaneRoApplication) RuntimeEnvironment.getApplication();
        BackendServer.ensureStarted(app.getString(R.string.backend_url)).reset();
    }

    private String playLink(String guid) {
        return app.getString(R.string.backend_url) + "/quanero-content/v1/se/page/player/" + guid + "?device=android";
    }

    /** Runs the main looper with its clock moving (the player and the ads move with it) until the condition holds. */
    private static void play(java.util.function.BooleanSupplier condition) {
        Wait.until(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private ActivityController<ExoPlayerActivity> open(Intent intent) {
        return Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
    }

    private static ExoPlayerFragment playerOf(ExoPlayerActivity activity) {
        return (ExoPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("ExoPlayerFragment");
    }

    /** Waits for the player page, the stream and the pre-roll, until the content plays. */
    private ExoPlayerFragment playing(ExoPlayerActivity activity) {
        play(() -> playerOf(activity) != null && !playerOf(activity).isReleased()
                && playerOf(activity).isPlaying() && playerOf(activity).getCurrentPosition() > 0);
        return playerOf(activity);
    }

    /** Job 1: play link → program, stream, player; pause and resume; position kept in videos.db and used next time; progress broadcast on stop. */
    @Test
    public void playsPausesResumesAndResumesAtStoredPosition() {
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("BROADCAST_PROGRESS_UPDATED"));
        Intent intent = ExoPlayerActivity.createIntent(app, playLink("100101"), 1001, PlaybackType.DEFAULT);
        ActivityController<ExoPlayerActivity> controller = open(intent);
        ExoPlayerFragment player = playing(controller.get());
        assertEquals("100101", player.getProgram().getGuid());

        play(() -> player.getCurrentPosition() > 20_000);
        player.getPauseButton().performClick();
        assertFalse(player.isPlaying());
        long pausedAt = player.getCurrentPosition();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(pausedAt, player.getCurrentPosition());
        player.getPlayButton().performClick();
        play(() -> player.getCurrentPosition() > pausedAt + 5_000);

        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        long stoppedAt = player.getPlaybackPositionMs();
        StoredVideo stored = VideoPositionStore.getVideo(app, "100101");
        assertTrue(stored.getTimeViewedMs() >= pausedAt + 5_000);
        assertEquals(1, broadcasts.size());
        assertEquals("100101", broadcasts.get(0).getStringExtra("BROADCAST_KEY_EPISODE_ID"));
        assertEquals(stoppedAt, broadcasts.get(0).getLongExtra("BROADCAST_KEY_LAST_PLAYED_POS", -1));
        assertEquals(2640_000L, broadcasts.get(0).getLongExtra("BROADCAST_KEY_DURATION", -1));
        controller.destroy();

        ExoPlayerFragment again = playing(open(intent).get());
        assertTrue(again.getCurrentPosition() >= stored.getTimeViewedMs());
        assertTrue(again.getCurrentPosition() < stored.getTimeViewedMs() + 5_000);
    }
}
