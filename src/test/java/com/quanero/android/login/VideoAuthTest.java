package com.quanero.android.login;

import static com.quanero.android.login.LoginTestSupport.EMAIL;
import static com.quanero.android.login.LoginTestSupport.PASSWORD;
import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.shown;
import static com.quanero.android.login.LoginTestSupport.text;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quanero.android.common.models.PlaybackType;
import com.quanero.android.common.ui.PlayerNavigator;
import com.quanero.android.main.MainActivity;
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

/** Job 7: a video that needs a log-in sends a logged-out user to log in (2754), then plays. */
@RunWith(RobolectricTestRunner.class)
public class VideoAuthTest {
    @Before
    public void setUp() throws Exception {
        LoginTestSupport.backend();
    }

    @Test
    public void loggedOutUserLogsInThenTheVideoPlays() {
        // The app's screens open videos through PlayerNavigator and take the login's result (the
        // backend's programs need no log-in, so the call a tap on such a video makes is made here).
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        String playLink = screen.getString(R.string.backend_url) + "/quanero-content/v1/se/page/player/100101?device=mobile";
        PlayerNavigator.openVideo(screen, 100101L, 1001L, playLink, false, true, "Log in to watch the final",
                null, false, PlaybackType.DEFAULT, null, null);

        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2754, login.requestCode);
        Activity loginScreen = Robolectric.buildActivity(LoginActivityContainer.class, login.intent).setup().get();
        assertEquals("Log in to watch the final", text(loginScreen, R.id.forced_login_upsell_text));
        click(loginScreen, R.id.forced_login_login_button);
        until(() -> shown(loginScreen, R.id.login_page_email_input));
        type(loginScreen, R.id.login_page_email_input, EMAIL);
        type(loginScreen, R.id.login_page_password_input, PASSWORD);
        click(loginScreen, R.id.login_page_login_btn);
        until(loginScreen::isFinishing);

        shadowOf(screen).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(playLink, player.getStringExtra("PLAY_LINK"));
    }
}
