package com.quanero.android.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quanero.android.QuaneRoApplication;
import com.quanero.android.common.models.PlaybackType;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.testing.Wait;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import se.quanero.android.R;

import static org.junit.Assert.assertTrue;

/** The player tests' way in: a video's play link as the backend stand-in hands it out, and the player screen opened with it. */
public final class PlayerJobs {
    private PlayerJobs() {
    }

    /**
     * The app's start: the splash screen runs its checks (app config, content-URL map, channels, static
     * pages from the backend stand-in), which the player's later calls (server time, ...) rest on, and
     * opens the main screen.
     */
    public static void startApp(QuaneRoApplication app) {
        ContentScreens.backend();
        ContentScreens.startApp();
        assertTrue(app.hasContentApiUrls());
    }

    /** The program link of a video (the player page), as the pages of the backend stand-in give it. */
    public static String playLink(Context context, String guid) {
        return context.getString(R.string.backend_url) + "/quanero-content/v1/se/page/player/" + guid + "?device=android";
    }

    /** Opens the player as PlayerNavigator does (createIntent with the play link and season). */
    public static ActivityController<ExoPlayerActivity> open(Context context, String guid, long seasonId) {
        return open(ExoPlayerActivity.createIntent(context, playLink(context, guid), seasonId, PlaybackType.DEFAULT));
    }

    public static ActivityController<ExoPlayerActivity> open(Intent intent) {
        return Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
    }

    /** Runs the main looper with its clock moving (the player, the ads and the timers move with it) until the condition holds. */
    public static void run(BooleanSupplier condition) {
        Wait.until(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Taps the player's +15 s button until the position reaches the given one. */
    public static void fastForwardTo(ExoPlayerFragment player, long positionMs) {
        while (player.getCurrentPosition() < positionMs) {
            player.getFastForwardButton().performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    public static ExoPlayerFragment playerOf(ExoPlayerActivity activity) {
        return (ExoPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("ExoPlayerFragment");
    }

    /** Waits for the player page, the stream and the pre-roll, until the content plays; returns the player. */
    public static ExoPlayerFragment playing(ExoPlayerActivity activity) {
        run(() -> playerOf(activity) != null && !playerOf(activity).isReleased()
                && playerOf(activity).isPlaying() && playerOf(activity).getCurrentPosition() > 0);
        return playerOf(activity);
    }

    /** Shown on screen: visible, and not faded out by its own or a parent's alpha. */
    public static boolean seen(View view) {
        float alpha = 1;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            alpha *= v.getAlpha();
        }
        return view.isShown() && alpha > 0;
    }
}
