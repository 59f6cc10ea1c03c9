/*
 * Starts the app logged out, opens the series page for 100 and taps the "Färjan" episode. The
 * series screen must then start the login screen for a result with request code 2754. The test
 * builds that login screen from the recorded intent, checks its text naming the episode and logs
 * in. It then hands the login's result back to the series screen, which must start the player with
 * a link to player page 100202.
 */
package com.quanero.android.login;

import static com.quanero.android.login.LoginTestSupport.EMAIL;
import static com.quanero.android.login.LoginTestSupport.PASSWORD;
import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.shown;
import static com.quanero.android.login.LoginTestSupport.text;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanero.android.main.MainActivity;
import com.quanero.android.seriespage.SeriesActivity;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import se.quanero.android.R;

/** A video that needs a log-in sends a logged-out user to log in (2754), then plays. */
@RunWith(RobolectricTestRunner.class)
public class VideoAuthTest {
    @Before
    public void setUp() throws Exception {
        LoginTestSupport.backend();
    }

    @Test
    public void loggedOutUserLogsInThenTheVideoPlays() {
        // a logged-out user taps an episode that needs a log-in on its series page
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        SeriesActivity.Companion.launchBySlug(main, 100, null);
        // Robolectric only records started activities, so the series screen is built here from the
        // intent launchBySlug sent.
        SeriesActivity screen = ContentScreens.startedActivity(SeriesActivity.class);
        // The episode list fills after loading, so the test waits for the row before tapping it.
        until(() -> episodeRow(screen, "Färjan") != null);
        episodeRow(screen, "Färjan").findViewById(R.id.formatpage_episode_image_container).performClick();

        // Takes the recorded start-for-result off the shadow's queue; the request code is how the
        // series screen later matches the answer.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2754, login.requestCode);
        // Building the screen from the recorded intent passes along its extras, which supply the
        // episode title in the text checked next.
        Activity loginScreen = Robolectric.buildActivity(LoginActivityContainer.class, login.intent).setup().get();
        assertEquals("Logga in för att se Färjan", text(loginScreen, R.id.forced_login_upsell_text));
        // The login button leads to the email form inside the same activity, so the test waits for
        // its email field.
        click(loginScreen, R.id.forced_login_login_button);
        until(() -> shown(loginScreen, R.id.login_page_email_input));
        type(loginScreen, R.id.login_page_email_input, EMAIL);
        type(loginScreen, R.id.login_page_password_input, PASSWORD);
        click(loginScreen, R.id.login_page_login_btn);
        until(loginScreen::isFinishing);

        // Delivers the login screen's result code and data to the series screen, as Android would
        // on return. Without this step the player is never started.
        shadowOf(screen).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        // The player start is read from the application's shadow, where started activities are
        // recorded.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("PLAY_LINK").contains("/page/player/100202"));
    }

    private static View episodeRow(Activity screen, String title) {
        RecyclerView episodes = screen.findViewById(R.id.episode_list_recyclerview);
        // Stays null-safe before the list is inflated, and checks only the children laid out, not
        // every adapter item.
        for (int i = 0; episodes != null && i < episodes.getChildCount(); i++) {
            if (ContentScreens.showsText(episodes.getChildAt(i), title)) {
                return episodes.getChildAt(i);
            }
        }
        return null;
    }
}
