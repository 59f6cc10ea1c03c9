/*
 * Drives one cast flow end to end under Robolectric. The app is started and a video is opened in
 * the player. Selecting the cast route makes the player finish and hand off to ChromeCastActivity.
 * That screen in turn finishes into ExpandedControlsActivity, while the cast session's remote
 * client holds the same content id. After 61 simulated seconds the default route is reselected to
 * end the session, and the single progress broadcast must match the position the store keeps.
 */
package com.quanero.android.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.quanero.android.QuaneRoApplication;
import com.quanero.android.videoplayer.PlayerJobs;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;
import com.quanero.android.videoplayer.persistance.VideoPositionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Casting a video from the player to the stand-in receiver device, and its progress when the session ends. */
@RunWith(RobolectricTestRunner.class)
public class CastJobTest {

    /**
     * Set fresh by startApp before each test and used as the context for both the player and the
     * broadcast receiver.
     */
    private QuaneRoApplication app;

    @Before
    public void startApp() {
        app = (QuaneRoApplication) RuntimeEnvironment.getApplication();
        PlayerJobs.startApp(app);
    }

    /**
     * Finds a route by display name among the MediaRouter's routes; the first match wins, and an
     * unknown name fails the test at once instead of causing a later null dereference.
     */
    private static MediaRouter.RouteInfo route(MediaRouter router, String name) {
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (name.equals(route.getName())) {
                return route;
            }
        }
        throw new AssertionError("no route " + name);
    }

    @Test
    public void castsFromThePlayerAndKeepsTheProgressAtSessionEnd() {
        // Collects every progress broadcast sent through the local broadcast manager, so the count
        // and extras can be checked after the session ends.
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("BROADCAST_PROGRESS_UPDATED"));
        ExoPlayerActivity player = PlayerJobs.open(app, "100101", 1001).get();
        PlayerJobs.playing(player);
        // Drops any progress broadcasts sent while opening and starting playback, so the later
        // check for exactly one counts only the session-end broadcast.
        broadcasts.clear();

        MediaRouter router = MediaRouter.getInstance(app);
        route(router, "Cast receiver").select();
        // Selecting the cast route is expected to finish the local player; the wait holds until it
        // does before the started activity is read.
        PlayerJobs.run(player::isFinishing);
        Intent cast = shadowOf(player).getNextStartedActivity();
        assertEquals(ChromeCastActivity.class.getName(), cast.getComponent().getClassName());

        // Robolectric records started activities without creating them, so the handed-off intent
        // is built into a live activity here.
        ChromeCastActivity castScreen = Robolectric.buildActivity(ChromeCastActivity.class, cast).setup().get();
        PlayerJobs.run(castScreen::isFinishing);
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(castScreen).getNextStartedActivity().getComponent().getClassName());
        RemoteMediaClient device = CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        assertEquals("100101", device.getMediaInfo().getContentId());

        // Advances simulated time by 61 seconds, letting the cast playback position grow before
        // the session ends.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // Choosing the default route leaves the cast route and ends the session; the following
        // idle lets the end-of-session handling post its broadcast.
        router.getDefaultRoute().select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, broadcasts.size());
        assertEquals("100101", broadcasts.get(0).getStringExtra("BROADCAST_KEY_EPISODE_ID"));
        long position = broadcasts.get(0).getLongExtra("BROADCAST_KEY_LAST_PLAYED_POS", 0);
        // Accepts 55,000 to 61,000 ms: the upper bound is the 61 seconds idled, and the lower
        // bound leaves six seconds of slack.
        assertTrue(position >= 55_000 && position <= 61_000);
        assertEquals(position, VideoPositionStore.getVideo(app, "100101").getTimeViewedMs());
    }
}
