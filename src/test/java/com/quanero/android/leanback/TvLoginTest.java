/*
 * Exercises the TV log-in page and the age check before playback, starting from the launcher
 * activity each time. The first test opens the log-in page from the settings tiles and enters
 * credentials the backend rejects. It waits for the error fragment, dismisses it, then completes
 * the SDK's device log-in by feeding a result back into the page. The second test picks an
 * age-limited series from an editors' row and presses Play. It expects the age question before the
 * player, and the player only after "Yes". errorScreen is polled by both waits because the error
 * fragment sits outside main_frame.
 */
package com.quanero.android.leanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.support.v4.app.Fragment;
import android.view.View;

import com.facebook.FacebookActivity;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.login.LoginTestSupport;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import com.quanero.android.start.DeviceUiMode;

import se.quanero.android.R;

/**
 * The TV log-in page (e-mail and password, Facebook device log-in through the SDK, errors
 * on the error screen) and the age confirmation before an age-limited video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceUiMode.class, qualifiers = "w960dp-h540dp-land-television")
@LooperMode(LooperMode.Mode.PAUSED)
public class TvLoginTest {

    @Test
    public void wrongPasswordShowsAnErrorAndFacebookDeviceLoginLogsIn() throws Exception {
        TVActivity tv = TvApp.start().get();
        View screen = tv.getWindow().getDecorView();
        BrowseSupportFragment menu = (BrowseSupportFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Selecting the fourth menu section shows the settings tiles. A logged-out viewer sees
        // "Log in" there, and the next line waits for it.
        menu.setSelectedPosition(3);
        TvApp.waitUntil("the settings tiles", () -> TvApp.texts(screen).contains("Log in"));
        TvApp.click(screen, "Log in");
        // The intent recorded for the click becomes the log-in activity. Its main_frame holds the
        // guided step that logIn drives.
        TVActivity loginPage = TvApp.open(TVActivity.class, TvApp.nextStarted(TVActivity.class)).get();
        GuidedStepSupportFragment login = (GuidedStepSupportFragment) loginPage.getSupportFragmentManager()
                .findFragmentById(R.id.main_frame);

        // The backend refuses this pair, so the error screen appears instead of the page closing.
        TvApp.logIn(loginPage, "anna.berg@example.com", "Vinter2026");
        // The error fragment is placed in android.R.id.content, not in main_frame. Until it is
        // added there, errorScreen returns null.
        TvApp.waitUntil("the error screen", () -> errorScreen(loginPage) != null);
        View error = errorScreen(loginPage).getView();
        assertTrue(TvApp.texts(error).toString(), TvApp.texts(error).contains("Wrong email or password"));
        TvApp.click(error, "Dismiss");
        // The guided actions are pressed next. Waiting for the error fragment to leave first keeps
        // that press off the dismissed error screen.
        TvApp.waitUntil("the error screen to close", () -> errorScreen(loginPage) == null);

        // Facebook's device log-in runs in the SDK's own screen, which hands back the token of Anna's Facebook.
        TvApp.pressAction(login, 12412341241L);
        // Pressing the other guided action must record a start of the SDK's own log-in activity.
        // nextStarted fails if a different class is started.
        Intent facebook = TvApp.nextStarted(FacebookActivity.class);
        // receiveResult delivers the built result to the log-in page as if the SDK activity had
        // finished with RESULT_OK. The page then takes the token from that result.
        shadowOf(loginPage).receiveResult(facebook, Activity.RESULT_OK, LoginTestSupport.facebookResult(facebook, "EAAannaBergFacebook", "2024"));
        // The page finishing is the only sign of a successful log-in that this test waits on.
        TvApp.waitUntil("the log-in page to close", loginPage::isFinishing);
        // The start screen was never rebuilt, so its settings tile must update itself to offer
        // log-out.
        TvApp.waitUntil("the settings tile to offer log-out", () -> TvApp.texts(screen).contains("Log out"));
    }

    @Test
    public void ageLimitedVideoPlaysOnlyAfterTheViewerConfirmsTheAge() {
        TVActivity tv = TvApp.start().get();
        View screen = tv.getWindow().getDecorView();
        BrowseSupportFragment menu = (BrowseSupportFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        TvApp.waitUntil("the start page rows", () -> TvApp.texts(screen).contains("Skärgårdsdoktorn"));
        // Series 300 is looked for in the editors' row, so that row is selected and laid out
        // first.
        TvApp.selectRow((RowsSupportFragment) menu.getMainFragment(), row -> row instanceof ListRow
                && ((ListRow) row).getHeaderItem() != null && "Redaktionen tipsar".equals(((ListRow) row).getHeaderItem().getName()));
        TvApp.waitUntil("the editors' choice", () -> TvApp.texts(screen).contains("Nattpatrullen"));
        TvApp.cardFor(screen, item -> item instanceof ProgramObject && "300".equals(((ProgramObject) item).getGuid()))
                .performClick();
        TVActivity series = TvApp.open(TVActivity.class, TvApp.nextStarted(TVActivity.class)).get();
        View page = series.getWindow().getDecorView();
        // The Play button's text is "Play " followed by an episode title that the page loads
        // later, so the test waits for any text with that prefix.
        TvApp.waitUntil("Play", () -> TvApp.texts(page).stream().anyMatch(text -> text.startsWith("Play ")));
        TvApp.click(page, TvApp.texts(page).stream().filter(text -> text.startsWith("Play ")).findFirst().get());

        // For an age-limited video, Play must start the age-restriction page rather than the
        // player. nextStarted would fail on ExoPlayerActivity.
        Intent ageCheck = TvApp.nextStarted(TVActivity.class);
        assertEquals(TVActivity.TVPage.AGE_RESTRICTION, ageCheck.getSerializableExtra("EXTRA_PAGE"));
        TVActivity confirm = TvApp.open(TVActivity.class, ageCheck).get();
        View question = confirm.getWindow().getDecorView();
        assertTrue(TvApp.texts(question).toString(), TvApp.texts(question)
                .contains("This program is for viewers aged 15 and over. Are you 15 or older?"));
        // After "Yes", the player start must be recorded and the question page must already be
        // finishing.
        TvApp.click(question, "Yes");
        TvApp.nextStarted(ExoPlayerActivity.class);
        assertTrue(confirm.isFinishing());
    }

    /**
     * Returns null for any fragment other than ErrorFragment, so a wait on it can tell when the
     * error screen has appeared and when it has gone.
     */
    private static Fragment errorScreen(TVActivity page) {
        Fragment shown = page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return shown instanceof ErrorFragment ? shown : null;
    }
}
