package com.quanero.android.leanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Row;
import android.view.View;

import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import com.quanero.android.start.DeviceUiMode;

import java.util.Arrays;
import java.util.List;

import se.quanero.android.R;

/** The TV main menu and its start page, whose cards open a series page or play a video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceUiMode.class, qualifiers = "w960dp-h540dp-land-television")
@LooperMode(LooperMode.Mode.PAUSED)
public class TvMainMenuTest {

    @Test
    public void menuShowsTheSectionsAndStartPageCardsOpenSeriesOrPlayAndSportShowsItsRows() {
        TVActivity tv = TvApp.start().get();
        View screen = tv.getWindow().getDecorView();
        TvApp.waitUntil("the start page rows", () -> TvApp.texts(screen).contains("Omgång 30"));

        List<String> texts = TvApp.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Start", "Sport", "All programs", "Settings")));
        // The feature box and a series row come from the start page the server sends.
        assertTrue(texts.toString(), texts.contains("Skärgårdsdoktorn"));
        // The row the server flags hidden is left out.
        ObjectAdapter rows = ((RowsSupportFragment) ((BrowseSupportFragment) tv.getSupportFragmentManager()
                .findFragmentById(R.id.main_frame)).getMainFragment()).getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            HeaderItem header = ((Row) rows.get(i)).getHeaderItem();
            assertFalse(header != null && "Dolda klipp".equals(header.getName()));
        }

        // A series card (no play link) opens its series page.
        TvApp.cardFor(screen, item -> item instanceof ProgramObject && "100".equals(((ProgramObject) item).getGuid()))
                .performClick();
        Intent seriesPage = TvApp.nextStarted(TVActivity.class);
        assertEquals(TVActivity.TVPage.SERIES_PAGE, seriesPage.getSerializableExtra("EXTRA_PAGE"));
        assertTrue(seriesPage.getBundleExtra("EXTRA_BUNDLE").getString("EXTRA_PAGE_URL").contains("/page/series/100"));

        // A video card plays its video.
        TvApp.cardFor(screen, item -> item instanceof ProgramObject && ((ProgramObject) item).hasLink()
                && ((ProgramObject) item).getParentalRating() == null).performClick();
        TvApp.nextStarted(ExoPlayerActivity.class);

        // The Sport section shows the sport page's rows.
        ((BrowseSupportFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame)).setSelectedPosition(1);
        TvApp.waitUntil("the sport page rows", () -> TvApp.texts(screen).contains("Derbyt live")
                && !TvApp.texts(screen).contains("Skärgårdsdoktorn"));
        // "Live och kommande" also holds the live broadcast still to come
        TvApp.waitUntil("the coming live broadcast", () -> TvApp.texts(screen).contains("Nyårskonserten"));
    }
}
