/*
 * Opens search from the search orb on the TV start page and checks the search key's two
 * behaviours. Without results, the key must not start any activity with a component; with results,
 * it starts a fresh TVSearchActivity. Typing into the visible EditText triggers the query. The
 * test waits for the results header and checks that only the matching series appears. Clicking its
 * card must start a series page for id 200. find walks the view tree to reach the orb and the text
 * field.
 */
package com.quanero.android.leanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v17.leanback.widget.SearchOrbView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.leanback.search.TVSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import com.quanero.android.start.DeviceUiMode;

/**
 * Search from the menu's search orb; typed text shows the matching series, which open. The
 * search key starts speech recognition while there are no results and a new search once there are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceUiMode.class, qualifiers = "w960dp-h540dp-land-television")
@LooperMode(LooperMode.Mode.PAUSED)
public class TvSearchTest {

    @Test
    public void typedTextShowsMatchingSeriesThatOpen() {
        TVActivity tv = TvApp.start().get();
        View screen = tv.getWindow().getDecorView();
        TvApp.waitUntil("the start page rows", () -> TvApp.texts(screen).contains("Skärgårdsdoktorn"));
        // The orb is the first visible SearchOrbView in depth-first order under the decor view.
        find(screen, SearchOrbView.class).performClick();

        TVSearchActivity search = TvApp.open(TVSearchActivity.class, TvApp.nextStarted(TVSearchActivity.class)).get();
        View searchScreen = search.getWindow().getDecorView();
        // Without results the remote's search key starts speech recognition, not a new search.
        search.onSearchRequested();
        // getNextStartedActivity removes and returns the next recorded start. The assertion holds
        // when nothing was started (null). It also holds for an intent without a component, as an
        // implicit speech-recognition intent would be.
        Intent started = shadowOf(TvApp.app()).getNextStartedActivity();
        assertNull(started == null ? null : started.getComponent());

        // Setting the text is enough to run the query. The results header appears only once the
        // backend's answer has been applied.
        find(searchScreen, EditText.class).setText("bakverket");
        TvApp.waitUntil("the results", () -> TvApp.texts(searchScreen).contains("Results for \"bakverket\""));
        assertTrue(TvApp.texts(searchScreen).toString(), TvApp.texts(searchScreen).contains("Bakverket"));
        // A series that does not match must be absent from the results.
        assertTrue(TvApp.texts(searchScreen).toString(), !TvApp.texts(searchScreen).contains("Skärgårdsdoktorn"));

        // With results the search key starts a new search.
        search.onSearchRequested();
        // With results on screen, the same key must now record a start of TVSearchActivity.
        TvApp.nextStarted(TVSearchActivity.class);

        // This start was recorded after the one consumed above, so nextStarted sees the series
        // page and not the search restart.
        TvApp.cardFor(searchScreen, item -> item instanceof ProgramObject && "200".equals(((ProgramObject) item).getGuid()))
                .performClick();
        Intent seriesPage = TvApp.nextStarted(TVActivity.class);
        assertEquals(TVActivity.TVPage.SERIES_PAGE, seriesPage.getSerializableExtra("EXTRA_PAGE"));
        assertTrue(seriesPage.getBundleExtra("EXTRA_BUNDLE").getString("EXTRA_PAGE_URL").contains("/page/series/200"));
    }

    /**
     * Pre-order depth-first search that returns the first view of the type that is itself visible.
     * The visibility check applies only to the matched view, so children of an invisible group are
     * still searched; TvApp.collect skips such groups.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when no view of the type is found in this subtree. The caller then goes on to
        // the next sibling.
        return null;
    }
}
