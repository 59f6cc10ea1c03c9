/*
 * Reaches an episode page the way a user would: series 100 is opened from the main screen and its
 * first episode row is clicked. The intent that click recorded is then built into EpisodeActivity.
 * The test waits for details, extras and the high-resolution image, then checks that the image
 * starts the player and that the up arrow only finishes the page. A second page, built with
 * createIntent from the same episode with true as the last argument, shows a subformat section
 * whose show-all link opens the series page.
 */
package com.quanero.android.episodepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.quanero.android.main.MainActivity;
import com.quanero.android.seriespage.SeriesActivity;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.testing.Wait;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.quanero.android.R;

@RunWith(RobolectricTestRunner.class)
public class EpisodeActivityTest {

    @Before
    public void startBackend() {
        ContentScreens.backend();
    }

    @Test
    public void episodePageShowsDetailsImageAndExtrasAndItsImagePlays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        SeriesActivity.Companion.launchBySlug(main, 100, null);
        SeriesActivity series = ContentScreens.startedActivity(SeriesActivity.class);
        // The list view may be missing or empty until the series content loads, so both are
        // checked before its first row is clicked.
        Wait.until(() -> series.findViewById(R.id.episode_list_recyclerview) != null
                && ((RecyclerView) series.findViewById(R.id.episode_list_recyclerview)).getChildCount() > 0);
        ((RecyclerView) series.findViewById(R.id.episode_list_recyclerview)).getChildAt(0).performClick();
        // Robolectric records rather than starts activities, so the recorded intent is built into
        // the episode activity by hand.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EpisodeActivity episode = Robolectric.buildActivity(EpisodeActivity.class, opened).setup().get();

        // One wait covers all three parts, so no assertion runs before details, extras and the
        // image are all present.
        Wait.until(() -> ContentScreens.showsText(episode.findViewById(R.id.episode_details_container), "Ett år senare har Sara")
                && ContentScreens.showsText(episode.findViewById(R.id.episode_extras_container), "Trailer: Säsong 2")
                && ((ImageView) episode.findViewById(R.id.video_image_high_res)).getDrawable() != null);
        assertEquals("Tillbaka", ((android.widget.TextView) episode.findViewById(R.id.episode_toolbar_title)).getText().toString());
        assertTrue(ContentScreens.showsText(episode.findViewById(R.id.episode_details_container), "Skärgårdsdoktorn"));

        ((android.view.ViewGroup) episode.findViewById(R.id.episode_image_container)).getChildAt(0).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // the toolbar's up arrow goes back to the series page it came from
        shadowOf(episode).clickMenuItem(android.R.id.home);
        assertTrue(episode.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // an episode of another format links to that format's page instead of listing extras
        Intent subformat = EpisodeActivity.createIntent(series, opened.getParcelableExtra("EPISODE"), null, true);
        EpisodeActivity other = Robolectric.buildActivity(EpisodeActivity.class, subformat).setup().get();
        Wait.until(() -> ContentScreens.showsText(other.findViewById(R.id.episode_subformat_container), "Skärgårdsdoktorn"));
        other.findViewById(R.id.episode_subformat_show_all).performClick();
        Intent format = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The show-all link carries the same /page/series/100 path that the series page was opened
        // with.
        assertTrue(format.getStringExtra("SERIES_PAGE_URL").contains("/page/series/100"));
    }
}
