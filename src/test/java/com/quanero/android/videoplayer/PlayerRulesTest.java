package com.quanero.android.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.quanero.android.QuaneRoApplication;
import com.quanero.android.common.models.PlaybackType;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.videoplayer.ad.models.Freewheel;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;
import com.quanero.android.videoplayer.persistance.StoredVideo;
import com.quanero.android.videoplayer.persistance.VideoPositionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import se.quanero.android.R;

/** The rules the player's jobs rest on: what videos.db keeps, and the player's way out when there is nothing to play. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    private final QuaneRoApplication app = (QuaneRoApplication) RuntimeEnvironment.getApplication();

    /** Positions are kept with the mid-rolls seen; not at 0, not for live, not near the end; server progress adds the passed cue point; old rows expire. */
    @Test
    public void positionStoreRules() throws ReflectiveOperationException {
        Freewheel ads = new Gson().fromJson("{\"midrollCuepoints\":[300,900]}", Freewheel.class);
        ads.getMidrollList().get(0).setSeen(true);
        VideoPositionStore.saveVideoPosition(app, ads, 1800, 0, "a", false, false);
        VideoPositionStore.saveVideoPosition(app, ads, 1800, 60_000, "live", false, true);
        assertNull(VideoPositionStore.getVideo(app, "a"));
        assertNull(VideoPositionStore.getVideo(app, "live"));

        VideoPositionStore.saveVideoPosition(app, ads, 1800, 400_000, "a", false, false);
        assertEquals(400_000, VideoPositionStore.getVideo(app, "a").getTimeViewedMs());
        assertEquals("300", VideoPositionStore.getVideo(app, "a").getSeenMidrollCuepoints());
        VideoPositionStore.saveVideoPosition(app, ads, 1800, 1_770_000, "a", false, false);
        assertNull(VideoPositionStore.getVideo(app, "a"));

        VideoPositionStore.saveVideoPosition(app, ads, 1800, 400_000, "b", false, false);
        VideoPositionStore.saveSeenMidrolls(app, 950_000, "b", Arrays.asList(900L, 300L));
        assertEquals(950_000, VideoPositionStore.getVideo(app, "b").getTimeViewedMs());
        assertEquals("300,900", VideoPositionStore.getVideo(app, "b").getSeenMidrollCuepoints());

        VideoPositionStore.saveVideo(app, watchedDaysAgo("31days", 31));
        VideoPositionStore.saveVideo(app, watchedDaysAgo("29days", 29));
        VideoPositionStore.deleteExpiredVideos(app);
        assertNull(VideoPositionStore.getVideo(app, "31days"));
        assertNotNull(VideoPositionStore.getVideo(app, "29days"));
    }

    /** A row as a save that many days ago left it (the row stamps its save time itself). */
    private static StoredVideo watchedDaysAgo(String id, int days) throws ReflectiveOperationException {
        StoredVideo video = new StoredVideo(id, 100_000, false, "");
        Field dateWatched = StoredVideo.class.getDeclaredField("dateWatched");
        dateWatched.setAccessible(true);
        dateWatched.set(video, new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
        return video;
    }

    /** Without a play link the player closes; an unknown video shows "content unavailable" and no player. */
    @Test
    public void nothingToPlay() {
        ContentScreens.backend();
        ExoPlayerActivity noLink = PlayerJobs.open(ExoPlayerActivity.createIntent(app, "", -1, PlaybackType.DEFAULT)).get();
        assertTrue(noLink.isFinishing());

        ExoPlayerActivity unknown = PlayerJobs.open(ExoPlayerActivity.createIntent(app, PlayerJobs.playLink(app, "999999"), -1, PlaybackType.DEFAULT)).get();
        PlayerJobs.run(() -> ContentScreens.showsText(unknown.getWindow().getDecorView(), app.getString(R.string.error_content_unavailable)));
        assertNull(PlayerJobs.playerOf(unknown));
    }
}
