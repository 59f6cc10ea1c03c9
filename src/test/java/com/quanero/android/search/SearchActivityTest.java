/*
 * Robolectric test of search, opened from the search action of MainActivity. The test sets queries
 * on the SearchView without submitting, and waits for the results list to show matching titles. A
 * query that matches nothing shows the empty text and leaves the adapter with zero items. Tapping
 * a result starts SeriesActivity with that series' page url.
 */
package com.quanero.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.quanero.android.main.MainActivity;
import com.quanero.android.seriespage.SeriesActivity;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.quanero.android.R;

/**
 * Relies on ContentScreens' backend for the catalogue that the queries below match against.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void startBackend() {
        ContentScreens.backend();
    }

    @Test
    public void typingShowsMatchesOrTheNoResultTextAndAResultOpensItsSeries() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        main.findViewById(R.id.action_search).performClick();
        SearchActivity search = ContentScreens.startedActivity(SearchActivity.class);
        SearchView field = search.findViewById(R.id.search_view);
        RecyclerView results = search.findViewById(R.id.discover_recyclerview);

        // Passing false sets the text without submitting, so results must follow the typed text
        // alone.
        field.setQuery("bak", false);
        Wait.until(() -> ContentScreens.showsText(results, "Bakverket"));
        // "Nattpatrullen" does not contain "bak", so only matching titles stay in the list.
        assertFalse(ContentScreens.showsText(results, "Nattpatrullen"));

        field.setQuery("zzzz", false);
        Wait.until(() -> search.findViewById(R.id.search_empty_text).isShown());
        // An empty result still replaces the earlier rows: the adapter holds zero items, not the
        // "bak" matches.
        assertEquals(0, results.getAdapter().getItemCount());

        field.setQuery("natt", false);
        Wait.until(() -> ContentScreens.showsText(results, "Nattpatrullen"));
        // After the "natt" query the first row is Nattpatrullen, whose series page url ends in
        // /page/series/300.
        results.getChildAt(0).performClick();
        Intent series = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertTrue(series.getStringExtra("SERIES_PAGE_URL").contains("/page/series/300"));
    }
}
