/*
 * Checks how the player reacts to remote keys. A playable, unrated card from the start page, or a
 * clip from the "Klipp" row, is clicked, and ExoPlayerActivity is opened from the recorded intent.
 * The first test sends centre-key presses and watches the play and pause buttons swap visibility.
 * The second skips near the clip's end and checks that "Back to the player" is seen and focusable
 * only while the suggestions fragment shows, and that clicking it hides it again. Every check
 * waits through TvApp.waitUntil, because the paused looper only runs the player's work while it is
 * idled.
 */
package com.quanero.android.leanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.videoplayer.PlayerJobs;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import com.quanero.android.start.DeviceUiMode;

import se.quanero.android.R;

/** The remote's keys in the player (PlayerKeyHandler). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceUiMode.class, qualifiers = "w960dp-h540dp-land-television")
@LooperMode(LooperMode.Mode.PAUSED)
public class TvPlayerKeysTest {

    @Test
    public void centreKeyPausesAndResumesTheVideo() {
        TVActivity tv = TvApp.start().get();
        View screen = tv.getWindow().getDecorView();
        TvApp.waitUntil("the start page rows", () -> TvApp.texts(screen).contains("Omgång 30"));
        TvApp.cardFor(screen, item -> item instanceof ProgramObject && ((ProgramObject) item).hasLink()
                && ((ProgramObject) item).getParentalRating() == null).performClick();
        ExoPlayerActivity player = TvApp.open(ExoPlayerActivity.class, TvApp.nextStarted(ExoPlayerActivity.class)).get();
        // The array holds the fragment found inside the lambda, so that later waits can read its
        // buttons.
        ExoPlayerFragment[] video = new ExoPlayerFragment[1];
        // The player fragment may be added after the activity starts, so the fragments are scanned
        // on each poll. The last visible ExoPlayerFragment is kept. A visible pause button is
        // taken to mean the video is playing.
        TvApp.waitUntil("the video to play", () -> {
            for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ExoPlayerFragment && fragment.isVisible()) {
                    video[0] = (ExoPlayerFragment) fragment;
                }
            }
            return video[0] != null && video[0].getPauseButton() != null && video[0].getPauseButton().getVisibility() == View.VISIBLE;
        });
        // One centre press should pause: the next wait expects the play button to show in place of
        // the pause button.
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        TvApp.waitUntil("the pause", () -> video[0].getPlayButton().getVisibility() == View.VISIBLE);
        // A second press on the same key must toggle back, so the pause button shows again.
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        TvApp.waitUntil("the video to play again", () -> video[0].getPauseButton().getVisibility() == View.VISIBLE);
    }

    /** At the end of a clip the suggestions show with "Back to the player", which is out of sight while the video plays and takes the player back. */
    @Test
    public void backToThePlayerShowsOnlyWithTheSuggestions() {
        TVActivity tv = TvApp.start().get();
        View screen = tv.getWindow().getDecorView();
        BrowseSupportFragment menu = (BrowseSupportFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        TvApp.waitUntil("the start page rows", () -> TvApp.texts(screen).contains("Skärgårdsdoktorn"));
        TvApp.selectRow((RowsSupportFragment) menu.getMainFragment(), row -> row instanceof ListRow
                && ((ListRow) row).getHeaderItem() != null && "Klipp".equals(((ListRow) row).getHeaderItem().getName()));
        // Clip 190001 is only reached after the "Klipp" row has been selected, because cardFor
        // needs its cards laid out.
        TvApp.cardFor(screen, item -> item instanceof ProgramObject && "190001".equals(((ProgramObject) item).getGuid())).performClick();
        ExoPlayerActivity player = TvApp.open(ExoPlayerActivity.class, TvApp.nextStarted(ExoPlayerActivity.class)).get();
        View back = player.findViewById(R.id.videoplayer_back_to_player);
        ExoPlayerFragment video = PlayerJobs.playing(player);
        // The button exists in the layout from the start, but must not be seen while the video
        // plays.
        assertFalse(PlayerJobs.seen(back));

        // Skipping toward the end of the clip is what brings up the suggestions.
        PlayerJobs.fastForwardTo(video, 185_000);
        // The suggestions count as shown only when the fragment tagged "RelatedFormatsFragment"
        // exists and is visible, and the back button is seen.
        TvApp.waitUntil("the suggestions", () -> player.getSupportFragmentManager().findFragmentByTag("RelatedFormatsFragment") != null
                && player.getSupportFragmentManager().findFragmentByTag("RelatedFormatsFragment").isVisible() && PlayerJobs.seen(back));
        // While shown, the button is focusable so the D-pad can reach it. Once it is hidden, it
        // must lose focus too.
        assertTrue(back.isFocusable());
        back.performClick();
        TvApp.waitUntil("the player back", () -> !PlayerJobs.seen(back));
        assertFalse(back.isFocusable());
    }

    /**
     * Sends a full key-down and key-up pair through the activity, as a remote press does, so a
     * handler that reacts on either edge gets it.
     */
    private static void press(ExoPlayerActivity player, int key) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
