/*
 * Robolectric test of the two gates on a series page for a logged-out user. Opening series 300
 * without logging in, the favourite toggle shows an upsell dialog whose negative button starts the
 * login activity. Tapping an episode image then shows an age dialog. Declining starts nothing, and
 * confirming on a second tap starts ExoPlayerActivity. Each step is checked by taking the next
 * started intent off the application's queue.
 */
package com.quanero.android.seriespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanero.android.login.LoginActivityContainer;
import com.quanero.android.main.MainActivity;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.testing.Wait;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import se.quanero.android.R;

/** The gates on a series page: the favourite upsell for a logged-out user, the age check before an age-rated episode plays. */
@RunWith(RobolectricTestRunner.class)
public class SeriesGatesTest {

    @Before
    public void startBackend() {
        // No login follows this setup, so every action below is that of a logged-out user.
        ContentScreens.backend();
    }

    @Test
    public void loggedOutFavouriteAsksToLogInAndAnAgeRatedEpisodePlaysOnlyAfterTheAgeIsConfirmed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        SeriesActivity.Companion.launchBySlug(main, 300, null);
        SeriesActivity series = ContentScreens.startedActivity(SeriesActivity.class);
        // The recycler view is looked up inside the lambda each time, because it may not exist
        // until the series has loaded.
        Wait.until(() -> series.findViewById(R.id.episode_list_recyclerview) != null
                && ((RecyclerView) series.findViewById(R.id.episode_list_recyclerview)).getChildCount() > 0);

        series.findViewById(R.id.series_favorite_toggle).performClick();
        // The upsell is a support-library AlertDialog, so it is read through ShadowDialog rather
        // than ShadowAlertDialog.
        android.support.v7.app.AlertDialog upsell = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(upsell.isShowing());
        // The negative button leads to login; idling the looper lets the start go through before
        // the queue is read.
        upsell.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivityContainer.class.getName(), next().getComponent().getClassName());

        // The click target is the image container inside the first episode row, not the row
        // itself.
        View firstEpisodeImage = ((RecyclerView) series.findViewById(R.id.episode_list_recyclerview)).getChildAt(0)
                .findViewById(R.id.formatpage_episode_image_container);
        firstEpisodeImage.performClick();
        // The age check is a platform AlertDialog, which ShadowAlertDialog tracks.
        AlertDialog age = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(age.isShowing());
        age.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining the age check must start no activity, so the started-activity queue stays
        // empty.
        assertNull(next());

        // Confirming is not remembered after a decline: the second tap asks again, and only the
        // positive button lets the episode play.
        firstEpisodeImage.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ExoPlayerActivity.class.getName(), next().getComponent().getClassName());
    }

    private static android.content.Intent next() {
        // Takes the next started intent off the queue, so successive calls return successive
        // starts, and null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
