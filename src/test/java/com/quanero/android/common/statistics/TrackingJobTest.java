/*
 * Plays one video and checks every reporting path it triggers. Segment strings are written to
 * preferences before the app's onCreate is rerun, so startup turns them into push topics and
 * statistics segments. Playback runs past 135 seconds, is paused, and the activity is destroyed.
 * The test then waits until the backend has received unload, so the analytics events, the posted
 * client-stream events and the sent HTTP requests are complete before inspection.
 */
package com.quanero.android.common.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quanero.android.QuaneRoApplication;
import com.quanero.android.videoplayer.PlayerJobs;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerFragment;
import com.tornerix.androidsdk.aggregator.HttpSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import se.quanero.android.R;

/**
 * What a played video reports: screen, click, video and ad events to the analytics stand-in, the client-stream
 * session opened on the backend stand-in and its events posted there, and the Krux segments of the install as push
 * topics and ad targeting.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest {

    @Test
    public void playbackIsReportedAndKruxSegmentsAreSet() {
        QuaneRoApplication app = (QuaneRoApplication) RuntimeEnvironment.getApplication();
        // Krux gave this install two segments on an earlier run; the app starts again with them.
        app.getSharedPreferences("krux_segments", Context.MODE_PRIVATE).edit()
                .putString("segments_YOUR_KRUX_CONFIG_ID", "trgfqhvwk,trgbmrj2i").commit();
        // onCreate is called again by hand so the segments written just above are read at startup.
        app.onCreate();
        PlayerJobs.startApp(app);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("Sport_v2"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("Food_v2"));
        // Stored order is kept: the first segment in the comma-separated string stays first.
        assertEquals("trgfqhvwk", app.getStatisticsHelper().getSegments()[0]);

        ActivityController<ExoPlayerActivity> controller = PlayerJobs.open(app, "100101", 1001);
        ExoPlayerFragment player = PlayerJobs.playing(controller.get());
        // Waits until playback passes 135 seconds, giving the ad, play and heartbeat events
        // asserted below time to occur.
        PlayerJobs.run(() -> player.getCurrentPosition() > 135_000);
        player.getPauseButton().performClick();
        // Finishing and then tearing down the activity leads to the unload event that the next
        // wait looks for.
        controller.get().finish();
        controller.pause().stop().destroy();
        // Returns the backend server for the configured URL; its per-video client-stream events
        // are polled until unload arrives.
        BackendServer backend = BackendServer.ensureStarted(app.getString(R.string.backend_url));
        PlayerJobs.run(() -> backend.clientStreamEvents("100101").contains("unload"));

        List<String> events = new ArrayList<>();
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            // Each event becomes its name plus its label, or else its screenName, so
            // "openScreen:video player page" matches as one string; events with neither keep the
            // bare name.
            events.add(event.name + (event.params.containsKey("label") ? ":" + event.params.getString("label")
                    : event.params.containsKey("screenName") ? ":" + event.params.getString("screenName") : ""));
        }
        assertTrue(events.toString(), events.contains("openScreen:video player page"));
        assertTrue(events.toString(), events.contains("streamStart"));
        assertTrue(events.toString(), events.contains("videoViews_5"));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("adView")));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("videoPlayerInteraction")));

        List<String> posted = backend.clientStreamEvents("100101");
        // The first three posted events must come in this order, with the ad starting and stopping
        // before play; the rest may arrive in any order.
        assertEquals(posted.toString(), Arrays.asList("ad_start", "ad_stop", "play"), posted.subList(0, 3));
        assertTrue(posted.toString(), posted.containsAll(Arrays.asList("heartbeat", "pause", "unload")));

        boolean videoPlay = false;
        // One request whose query contains page=video_play is enough; the |= keeps videoPlay true
        // once set.
        for (URL request : HttpSender.getInstance().getSentRequests()) {
            videoPlay |= request.getQuery().contains("page=video_play");
        }
        assertTrue(videoPlay);
    }
}
