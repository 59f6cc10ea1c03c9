/*
 * Opens the main screen logged out and waits for the latest-episodes row to load. It then checks
 * that the favourites and continue-watching rows are absent, logs in, and waits until both rows
 * show with their programmes. rowsShow walks every adapter position through
 * StartPageTest.holderAt, which lays out each position before reading its holder.
 */
package com.quanero.android.contentpage;

import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanero.android.main.MainActivity;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.quanero.android.R;

/** The start page's personal rows: hidden while logged out, loaded with the user's token once logged in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalRowsTest {

    @Before
    public void startBackend() {
        ContentScreens.backend();
    }

    @Test
    public void favouritesAndContinueWatchingAppearWithTheirProgramsOnLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        RecyclerView page = main.findViewById(R.id.contentpage_root_list);
        // Waiting for a loaded row first gives the two absence checks meaning, since an unloaded
        // page would pass them too.
        Wait.until(() -> rowsShow(page, "Senaste avsnitten"));
        assertFalse(rowsShow(page, "Mina favoriter"));
        assertFalse(rowsShow(page, "Fortsätt titta"));

        ContentScreens.logIn();
        // Both headings and one programme from each row must show, so rows that appear empty do
        // not pass.
        Wait.until(() -> rowsShow(page, "Mina favoriter") && rowsShow(page, "Skärgårdsdoktorn")
                && rowsShow(page, "Fortsätt titta") && rowsShow(page, "S1 A2: Stormen"));
    }

    /** Whether one of the page's rows (laid out one by one) shows the text. */
    private static boolean rowsShow(RecyclerView page, String text) {
        // The adapter is re-read on every pass and a null adapter ends the loop, so an unloaded
        // page returns false instead of throwing.
        for (int i = 0; page.getAdapter() != null && i < page.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = StartPageTest.holderAt(page, i);
            // Positions whose holder is still null after layout are skipped.
            if (row != null && ContentScreens.showsText(row.itemView, text)) {
                return true;
            }
        }
        return false;
    }
}
