/*
 * Drives the TV app from its start page into a channel's page through the channels row, then into
 * the menu's all-programs grid, and checks that a series card clicked on each opens the series
 * page for that card's id. The main looper is paused, so each click is followed by TvApp.waitUntil
 * or TvApp.nextStarted; these idle the looper until the backend's answers have been applied.
 * Robolectric only records started activities, so each new page is opened from its recorded intent
 * with TvApp.open. seriesUrl checks that an intent is for a series page and returns the page URL
 * from its bundle.
 */
package com.quanero.android.leanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.view.View;

import com.quanero.android.common.data.rest.dto.CategoryChannel;
import com.quanero.android.common.data.rest.dto.ProgramObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import com.quanero.android.start.DeviceUiMode;

import se.quanero.android.R;

/** A channel's page (ContentBrowseFragment) from the start page, and the all-programs grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceUiMode.class, qualifiers = "w960dp-h540dp-land-television")
@LooperMode(LooperMode.Mode.PAUSED)
public class TvCategoryAndAllProgramsTest {

    @Test
    public void channelPageAndAllProgramsListSeriesThatOpenTheirPages() {
        TVActivity tv = TvApp.start().get();
        View screen = tv.getWindow().getDecorView();
        BrowseSupportFragment menu = (BrowseSupportFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // The start page rows are filled only after the backend answers. Selecting a row before
        // that would find an empty adapter, and selectRow would throw "no such row".
        TvApp.waitUntil("the start page rows", () -> TvApp.texts(screen).contains("Skärgårdsdoktorn"));

        // The channels row of the start page opens a channel's page.
        TvApp.selectRow((RowsSupportFragment) menu.getMainFragment(),
                row -> row instanceof ListRow && ((ListRow) row).getHeaderItem() != null
                        && "Kanaler".equals(((ListRow) row).getHeaderItem().getName()));
        // TvApp collects only visible, laid-out views, so the channel cards can be found only
        // after the selection has scrolled their row into place.
        TvApp.waitUntil("the channel cards", () -> TvApp.texts(screen).contains("Quanero Ett"));
        TvApp.cardFor(screen, item -> item instanceof CategoryChannel && "1".equals(((CategoryChannel) item).getId()))
                .performClick();
        Intent channelPage = TvApp.nextStarted(TVActivity.class);
        assertEquals(TVActivity.TVPage.CATEGORY_DETAILS, channelPage.getSerializableExtra("EXTRA_PAGE"));
        // The channel page must be built from the recorded intent, because nothing in this test
        // process opens it automatically.
        TVActivity channel = TvApp.open(TVActivity.class, channelPage).get();
        View grid = channel.getWindow().getDecorView();
        TvApp.waitUntil("the channel's series", () -> TvApp.texts(grid).containsAll(
                java.util.Arrays.asList("Skärgårdsdoktorn", "Nattpatrullen")));
        assertTrue(channel.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ContentBrowseFragment);
        // The predicate casts every bound item to ProgramObject, so every card in the channel grid
        // has to hold a ProgramObject.
        TvApp.cardFor(grid, item -> "300".equals(((ProgramObject) item).getGuid())).performClick();
        assertTrue(seriesUrl(TvApp.nextStarted(TVActivity.class)).contains("/page/series/300"));

        // "All programs" in the menu shows every series.
        menu.setSelectedPosition(2);
        // The first activity and its decor view are still alive, so the menu switch is checked on
        // the original screen. The series intent from the channel page was already taken by
        // nextStarted, so the next call sees only the new start.
        TvApp.waitUntil("the all-programs grid", () -> TvApp.texts(screen).contains("Bakverket"));
        TvApp.cardFor(screen, item -> item instanceof ProgramObject && "200".equals(((ProgramObject) item).getGuid()))
                .performClick();
        assertTrue(seriesUrl(TvApp.nextStarted(TVActivity.class)).contains("/page/series/200"));
    }

    /**
     * Fails unless the page kind is SERIES_PAGE. The URL is read from the nested EXTRA_BUNDLE and
     * not from the intent's own extras.
     */
    private static String seriesUrl(Intent page) {
        assertEquals(TVActivity.TVPage.SERIES_PAGE, page.getSerializableExtra("EXTRA_PAGE"));
        return page.getBundleExtra("EXTRA_BUNDLE").getString("EXTRA_PAGE_URL");
    }
}
