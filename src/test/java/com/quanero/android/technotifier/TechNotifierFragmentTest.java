package com.quanero.android.technotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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

@RunWith(RobolectricTestRunner.class)
public class TechNotifierFragmentTest {

    @Before
    public void startBackend() {
        ContentScreens.backend();
    }

    @Test
    public void aPagesOrSeriesNoticeShowsAsASnackbarWithItsLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        View screen = main.getWindow().getDecorView();
        Wait.until(() -> ContentScreens.showsText(main.findViewById(R.id.contentpage_root_list), "Senaste avsnitten"));
        // The start page shows no notice, so the one awaited next must come from the sports page.
        assertFalse(ContentScreens.showsText(screen, "problem med livesändningarna"));

        main.findViewById(R.id.nav_sports_page).performClick();
        Wait.until(() -> ContentScreens.showsText(screen, "Vi har just nu problem med livesändningarna i Sport."));
        main.findViewById(R.id.snackbar_action).performClick();
        // Robolectric records the snackbar's VIEW intent instead of opening a browser.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(main.getString(R.string.backend_url) + "/help", browser.getDataString());
        Wait.until(() -> !ContentScreens.showsText(screen, "problem med livesändningarna"));

        // a series page shows the notice for its series' guid
        SeriesActivity.Companion.launchBySlug(main, 200, null);
        SeriesActivity series = ContentScreens.startedActivity(SeriesActivity.class);
        Wait.until(() -> ContentScreens.showsText(series.getWindow().getDecorView(), "Avsnitten av Bakverket kan tyvärr inte spelas"));
    }
}
