/*
 * Tests the TV series page against the backend's series data. The first test opens series 100 from
 * the start page. It checks the details row, switches season through the dialog, and logs in
 * through the favourite action. It then toggles the heart and waits for stored progress and a Play
 * label for the last watched episode. The second test opens series 600 from the all-programs grid
 * and checks that its episode cards are fully laid out, with the row title above them. The helpers
 * read the fragment's rows adapter directly, and episodeRow finds the episode row by id 56.
 * Episode items are either a ProgramObject or a Pair of a ProgramObject and its progress.
 */
package com.quanero.android.leanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.DetailsOverviewRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.view.View;
import android.widget.TextView;

import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.data.rest.dto.StreamProgress;
import com.quanero.android.leanback.series.SeriesFragment;
import com.quanero.android.leanback.series.SeriesRowWithId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import com.quanero.android.start.DeviceUiMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import se.quanero.android.R;

/**
 * The TV series page: title and details rows, Play, the season dialog switching seasons,
 * the favourite action (log-in first when logged out) and the episodes with their progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceUiMode.class, qualifiers = "w960dp-h540dp-land-television")
@LooperMode(LooperMode.Mode.PAUSED)
public class TvSeriesPageTest {

    @Test
    public void seriesPageSwitchesSeasonsKeepsFavouritesAndShowsProgress() {
        TVActivity start = TvApp.start().get();
        View startScreen = start.getWindow().getDecorView();
        TvApp.waitUntil("the start page rows", () -> TvApp.texts(startScreen).contains("Skärgårdsdoktorn"));
        TvApp.cardFor(startScreen, item -> item instanceof ProgramObject && "100".equals(((ProgramObject) item).getGuid()))
                .performClick();
        TVActivity series = TvApp.open(TVActivity.class, TvApp.nextStarted(TVActivity.class)).get();
        View page = series.getWindow().getDecorView();
        SeriesFragment fragment = (SeriesFragment) series.getSupportFragmentManager().findFragmentById(R.id.main_frame);

        // "Play Tillbaka" shows only once the episodes have loaded, because the Play action is
        // labelled with an episode title.
        TvApp.waitUntil("the details row", () -> TvApp.texts(page).contains("Play Tillbaka"));
        List<String> texts = TvApp.texts(page);
        assertTrue(texts.toString(), texts.contains("Skärgårdsdoktorn"));
        assertTrue(texts.toString(), texts.contains("Season: Säsong 2"));
        assertTrue(texts.toString(), texts.contains("Favourite"));
        // Titles are read from the episode row's adapter, not the screen. Cards that are out of
        // view still count, and their order is the adapter's order.
        assertEquals(List.of("Tillbaka", "Färjan"), episodeTitles(fragment));

        // The season dialog lists the seasons; picking one loads its episodes.
        TvApp.click(page, "Season: Säsong 2");
        // The season label opens a dialog. ShadowDialog gives the most recently shown dialog,
        // which is that one.
        Dialog seasons = ShadowDialog.getLatestDialog();
        TvApp.click(seasons.getWindow().getDecorView(), "Säsong 1");
        // Picking a season replaces the episode row's items. The wait polls until the adapter
        // holds exactly the three first-season titles in order.
        TvApp.waitUntil("the first season's episodes",
                () -> List.of("Ankomsten", "Stormen", "Midsommar").equals(episodeTitles(fragment)));
        assertTrue(TvApp.texts(page).toString(), TvApp.texts(page).contains("Season: Säsong 1"));

        // Logged out, the favourite action opens the log-in page; once logged in it marks the series.
        TvApp.click(page, "Favourite");
        // While logged out, the favourite action must start the log-in page instead of changing
        // the heart.
        Intent loginPage = TvApp.nextStarted(TVActivity.class);
        assertEquals(TVActivity.TVPage.LOGIN, loginPage.getSerializableExtra("EXTRA_PAGE"));
        TVActivity login = TvApp.open(TVActivity.class, loginPage).get();
        // The backend accepts these credentials, so the page finishes. The series page then
        // reloads with the user's favourite and progress.
        TvApp.logIn(login, "anna.berg@example.com", "Sommar2026");
        TvApp.waitUntil("the log-in page to close", login::isFinishing);
        // The stored user has starred the series and watched two episodes of the first season.
        TvApp.waitUntil("the starred series", () -> isHeart(fragment, R.drawable.ic_tv_heart_solid));
        // The stored user already has the series starred, so this click turns the heart hollow.
        TvApp.click(page, "Favourite");
        TvApp.waitUntil("the unstarred series", () -> isHeart(fragment, R.drawable.ic_tv_heart_hollow));
        // Only items stored as a Pair carry progress. The position must equal the value the
        // backend holds for that episode.
        TvApp.waitUntil("the episode's progress", () -> {
            StreamProgress watched = progressOf(fragment, "Stormen");
            return watched != null && watched.getPosition() == 610_000L;
        });
        // Once progress is known, the Play action names the last watched episode instead of the
        // first.
        TvApp.waitUntil("Play on the last watched episode", () -> TvApp.texts(page).contains("Play Stormen"));
    }

    /** A series of one season and no clips opens from "All programs"; its episode cards show picture, title and duration. */
    @Test
    public void oneSeasonSeriesWithoutClipsShowsReadableEpisodeCards() {
        TVActivity tv = TvApp.start().get();
        View screen = tv.getWindow().getDecorView();
        BrowseSupportFragment menu = (BrowseSupportFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        TvApp.waitUntil("the start page rows", () -> TvApp.texts(screen).contains("Skärgårdsdoktorn"));
        // The third menu section is "All programs". Series 600 is found in its grid.
        menu.setSelectedPosition(2);
        TvApp.waitUntil("the all-programs grid", () -> TvApp.texts(screen).contains("Fjällräddarna"));
        TvApp.cardFor(screen, item -> item instanceof ProgramObject && "600".equals(((ProgramObject) item).getGuid()))
                .performClick();
        TVActivity series = TvApp.open(TVActivity.class, TvApp.nextStarted(TVActivity.class)).get();
        View page = series.getWindow().getDecorView();
        SeriesFragment fragment = (SeriesFragment) series.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        TvApp.waitUntil("the episodes", () -> List.of("Larmet", "Lavinen").equals(episodeTitles(fragment)));

        // Selecting the episode row by its id lays its cards out, so cardFor and the size checks
        // see them.
        TvApp.selectRow(fragment.getRowsSupportFragment(), row -> row instanceof SeriesRowWithId && ((SeriesRowWithId) row).getId() == 56L);
        TvApp.waitUntil("the selected card's synopsis", () -> TvApp.texts(page).contains("En skidåkare saknas ovanför trädgränsen."));
        // The card's item may be a bare ProgramObject or a Pair with progress. program unwraps
        // either case before the guid is compared.
        View card = TvApp.cardFor(page, item -> (item instanceof ProgramObject || item instanceof Pair)
                && "600101".equals(program(item).getGuid()));
        // Each part must be fully visible: its visible rect must exist and be as tall as the view,
        // and the height must be above zero. A part clipped by the card fails.
        for (int id : new int[] {R.id.tv_series_episode_image, R.id.tv_series_episode_title, R.id.tv_series_episode_duration}) {
            View part = card.findViewById(id);
            Rect shown = new Rect();
            assertTrue(part.isShown() && part.getGlobalVisibleRect(shown) && shown.height() == part.getHeight() && part.getHeight() > 0);
        }
        assertEquals("Larmet", ((TextView) card.findViewById(R.id.tv_series_episode_title)).getText().toString());
        // the row's title lies above the cards
        int[] title = new int[2];
        int[] cards = new int[2];
        TvApp.textView(page, "Säsong 1").getLocationOnScreen(title);
        card.getLocationOnScreen(cards);
        assertTrue(title[1] + TvApp.textView(page, "Säsong 1").getHeight() <= cards[1]);
    }

    /**
     * Returns the adapter of the first SeriesRowWithId with id 56, or null while that row is not
     * in the rows adapter yet.
     */
    private static ObjectAdapter episodeRow(SeriesFragment fragment) {
        for (int i = 0; i < fragment.getRowsAdapter().size(); i++) {
            Object row = fragment.getRowsAdapter().get(i);
            if (row instanceof SeriesRowWithId && ((SeriesRowWithId) row).getId() == 56L) {
                return ((SeriesRowWithId) row).getAdapter();
            }
        }
        return null;
    }

    /**
     * For a Pair, the episode is the first element. Any other item is cast directly, so it must be
     * a ProgramObject.
     */
    private static ProgramObject program(Object item) {
        return item instanceof Pair ? (ProgramObject) ((Pair<?, ?>) item).getFirst() : (ProgramObject) item;
    }

    /**
     * Returns an empty list when the episode row is missing, so a wait comparing titles keeps
     * polling instead of failing.
     */
    private static List<String> episodeTitles(SeriesFragment fragment) {
        List<String> titles = new ArrayList<>();
        ObjectAdapter episodes = episodeRow(fragment);
        for (int i = 0; episodes != null && i < episodes.size(); i++) {
            titles.add(program(episodes.get(i)).getTitle());
        }
        return titles;
    }

    /**
     * Returns the second element of the first Pair whose episode has the title. Returns null when
     * the row is missing, no title matches, or the episode is a bare ProgramObject with no
     * progress.
     */
    private static StreamProgress progressOf(SeriesFragment fragment, String title) {
        ObjectAdapter episodes = episodeRow(fragment);
        for (int i = 0; episodes != null && i < episodes.size(); i++) {
            Object item = episodes.get(i);
            if (item instanceof Pair && title.equals(program(item).getTitle())) {
                return (StreamProgress) ((Pair<?, ?>) item).getSecond();
            }
        }
        return null;
    }

    /**
     * Assumes the details overview row is the second row and that the favourite is the last of its
     * actions.
     */
    private static Action favouriteIcon(SeriesFragment fragment) {
        DetailsOverviewRow details = (DetailsOverviewRow) fragment.getRowsAdapter().get(1);
        return (Action) details.getActionsAdapter().get(details.getActionsAdapter().size() - 1);
    }

    /**
     * Compares the resource id the icon drawable was created from, as recorded by Robolectric's
     * drawable shadow, with the given heart resource.
     */
    private static boolean isHeart(SeriesFragment fragment, int heart) {
        return shadowOf(favouriteIcon(fragment).getIcon()).getCreatedFromResId() == heart;
    }
}
