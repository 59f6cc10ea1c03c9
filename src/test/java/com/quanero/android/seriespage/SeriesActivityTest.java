package com.quanero.android.seriespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quanero.android.contentpage.ThemePageActivity;
import com.quanero.android.formatpage.EpisodeListActivity;
import com.quanero.android.main.MainActivity;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.quanero.android.R;

@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {

    @Before
    public void startBackend() {
        ContentScreens.backend();
    }

    @Test
    public void seriesPageForALoggedInUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        ContentScreens.logIn();
        SeriesActivity.Companion.launchBySlug(main, 100, null);
        SeriesActivity series = ContentScreens.startedActivity(SeriesActivity.class);
        View favourite = series.findViewById(R.id.series_favorite_toggle);
        // the header, the starred mark the user has, the sponsor logo and the related blocks
        Wait.until(() -> ContentScreens.showsText(series.findViewById(R.id.series_header_container), "En läkare flyttar ut")
                && favourite.isSelected()
                && ((ViewGroup) series.findViewById(R.id.format_sponsorlogo_container)).getChildCount() > 0
                && ContentScreens.showsText(series.findViewById(R.id.series_extra_container), "Liknande serier"));

        // the theme's logo opens the theme page
        series.findViewById(R.id.format_theme_logo).performClick();
        Intent theme = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ThemePageActivity.class.getName(), theme.getComponent().getClassName());
        assertTrue(theme.getStringExtra("EXTRA_PAGE_URL").contains("/page/theme/sommar"));

        // the first season's chip loads its episodes, and the last one watched there is offered
        RecyclerView seasons = series.findViewById(R.id.series_seasons_recyclerview);
        seasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        Wait.until(() -> ContentScreens.showsText(series.findViewById(R.id.series_content_container), "Ankomsten")
                && ContentScreens.showsText(series.findViewById(R.id.series_image_container), "S1 A2: Stormen"));
        assertFalse(ContentScreens.showsText(series.findViewById(R.id.series_content_container), "Tillbaka"));
        series.findViewById(R.id.format_play_image).performClick();
        Intent resumed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(resumed.getStringExtra("PLAY_LINK").contains("/page/player/100102"));
        // the page's own episodes show no subformat title
        assertFalse(series.findViewById(R.id.formatpage_subformat_title).isShown());

        // the toggle takes the starred mark off on the server
        assertTrue(ContentScreens.favouritesOnServer().contains("Skärgårdsdoktorn"));
        favourite.performClick();
        Wait.until(() -> !favourite.isSelected());
        assertFalse(ContentScreens.favouritesOnServer().contains("Skärgårdsdoktorn"));
        // the second season's header brought its own sponsor logo, in place of the first one's
        assertEquals(1, ((ViewGroup) series.findViewById(R.id.format_sponsorlogo_container)).getChildCount());

        // a season of more than five episodes shows five and offers "show all", which opens the whole list
        SeriesActivity.Companion.launchBySlug(main, 400, null);
        SeriesActivity football = ContentScreens.startedActivity(SeriesActivity.class);
        Wait.until(() -> ContentScreens.showsText(football.findViewById(R.id.series_content_container), "Omgång 29")
                && football.findViewById(R.id.episode_list_show_all).isShown());
        assertFalse(ContentScreens.showsText(football.findViewById(R.id.series_content_container), "Omgång 30"));
        football.findViewById(R.id.episode_list_show_all).performClick();
        EpisodeListActivity all = ContentScreens.startedActivity(EpisodeListActivity.class);
        Wait.until(() -> ContentScreens.showsText(all.findViewById(R.id.episode_list_recyclerview), "Omgång 30")
                && ContentScreens.showsText(all.findViewById(R.id.toolbar), "2026"));

        // a series of one season and no clips shows its episodes
        SeriesActivity.Companion.launchBySlug(main, 600, null);
        SeriesActivity oneSeason = ContentScreens.startedActivity(SeriesActivity.class);
        Wait.until(() -> ContentScreens.showsText(oneSeason.findViewById(R.id.series_content_container), "Lavinen"));
    }
}
