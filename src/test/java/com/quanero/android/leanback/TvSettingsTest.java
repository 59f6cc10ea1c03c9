/*
 * Drives the TV activity through its settings section under Robolectric with a paused looper, so
 * each check that needs the UI to settle polls the decor view's texts through TvApp.waitUntil. The
 * single test runs in a fixed order: it reads the settings tiles, opens and dismisses a static
 * page dialog, logs in through a second TVActivity, checks the user's rows on the start page, then
 * logs out. The log-out step only works after the log-in step, because the Log out tile exists
 * only while a session is open.
 */
package com.quanero.android.leanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import com.quanero.android.leanback.startpage.ContentRow;
import com.quanero.android.start.DeviceUiMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import se.quanero.android.R;

/** The TV settings: static pages, log in and log out; a clicked tile stays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceUiMode.class, qualifiers = "w960dp-h540dp-land-television")
@LooperMode(LooperMode.Mode.PAUSED)
public class TvSettingsTest {

    @Test
    public void staticPagesOpenAndTheSessionTileLogsInAndOutAndTheStartPageHoldsTheUsersRows() {
        TVActivity tv = TvApp.start().get();
        View screen = tv.getWindow().getDecorView();
        BrowseSupportFragment menu = (BrowseSupportFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // The test selects the fourth header and then waits for the settings tiles, so the
        // settings entry is expected at index 3.
        menu.setSelectedPosition(3);
        // Waiting for the Log in tile also confirms that the user starts out logged out.
        TvApp.waitUntil("the settings tiles", () -> TvApp.texts(screen).contains("Log in"));
        List<String> tiles = TvApp.texts(screen);
        assertTrue(tiles.toString(), tiles.contains("Användarvillkor"));
        assertTrue(tiles.toString(), tiles.contains("Version 4.4.2 - SE (Build 137)"));

        // A static page shows its text in a dialog; its tile stays.
        TvApp.click(screen, "Användarvillkor");
        // getLatestDialog returns the dialog shown most recently, which the click above is
        // expected to have opened as an AlertDialog.
        AlertDialog page = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView message = page.findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString()
                .contains("Genom att använda tjänsten godkänner du villkoren."));
        page.dismiss();
        // The tile is still listed after the dismiss, so closing the dialog does not remove it
        // from the row.
        assertTrue(TvApp.texts(screen).toString(), TvApp.texts(screen).contains("Användarvillkor"));

        TvApp.click(screen, "Log in");
        // The Log in click starts a new TVActivity; nextStarted takes that intent and open builds
        // it, so the form runs in its own activity while screen still belongs to the first one.
        TVActivity login = TvApp.open(TVActivity.class, TvApp.nextStarted(TVActivity.class)).get();
        TvApp.logIn(login, "anna.berg@example.com", "Sommar2026");
        // The Log out tile appearing on the first activity's screen shows that the new session
        // reached it.
        TvApp.waitUntil("the log-out tile", () -> TvApp.texts(screen).contains("Log out"));
        // the start page now holds the user's rows: continue watching offers the episode begun
        menu.setSelectedPosition(0);
        TvApp.waitUntil("the continue-watching row", () -> TvApp.texts(screen).contains("Stormen"));
        RowsSupportFragment rows = (RowsSupportFragment) menu.getMainFragment();
        // The rows load asynchronously, so the test waits until a ContentRow is in the adapter
        // before it reads that row's header.
        TvApp.waitUntil("the recommendations row", () -> recommendations(rows) != null);
        assertEquals("Rekommenderat för dig", ((ContentRow) recommendations(rows)).getHeaderItem().getName());
        menu.setSelectedPosition(3);
        TvApp.waitUntil("the log-out tile", () -> TvApp.texts(screen).contains("Log out"));
        TvApp.click(screen, "Log out");
        // Log out turns the tile back into Log in.
        TvApp.waitUntil("the log-in tile", () -> TvApp.texts(screen).contains("Log in"));
    }

    /**
     * Returns the first ContentRow in the adapter, or null while none is there; the adapter is
     * read again on every call, so the wait that uses it sees rows added later.
     */
    private static Object recommendations(RowsSupportFragment rows) {
        for (int i = 0; i < rows.getAdapter().size(); i++) {
            if (rows.getAdapter().get(i) instanceof ContentRow) {
                return rows.getAdapter().get(i);
            }
        }
        return null;
    }
}
