/*
 * Robolectric tests of the all-programs screen inside MainActivity. ContentScreens provides the
 * backend server and the intent that starts the app. The first test opens the screen from the
 * navigation, narrows the list with category and channel chips tapped by synthetic touches, and
 * then clicks a row. It checks the SeriesActivity intent that the click starts. The second test
 * stops the server after the main screen is set up, and the all-programs load then has to end on
 * an error message. The server is started again in a finally block.
 */
package com.quanero.android.allprograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
public class AllProgramsFragmentTest {

    @Before
    public void startBackend() {
        ContentScreens.backend();
    }

    @Test
    public void filtersNarrowTheListAndATapOpensTheSeries() {
        // setup() takes the activity through create, start and resume, so the start page loads
        // before navigation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        main.findViewById(R.id.nav_all_programs).performClick();
        // The list view exists only once the screen is attached, so the null check comes before
        // any text check.
        Wait.until(() -> main.findViewById(R.id.all_programs_list) != null
                && ContentScreens.showsText(main.findViewById(R.id.all_programs_list), "Bakverket"));
        View list = main.findViewById(R.id.all_programs_list);

        main.findViewById(R.id.allprograms_filter_button_container).performClick();
        tap(main.findViewById(R.id.allprograms_category_list), "Drama");
        // Drama removes "Bakverket" but keeps "Skärgårdsdoktorn".
        Wait.until(() -> !ContentScreens.showsText(list, "Bakverket"));
        assertTrue(ContentScreens.showsText(list, "Skärgårdsdoktorn"));

        // The category goes back to All first, so only the channel filter narrows the list. The
        // label below shows both filter values.
        tap(main.findViewById(R.id.allprograms_category_list), "All");
        tap(main.findViewById(R.id.allprograms_channel_list), "Quanero Ett");
        Wait.until(() -> ContentScreens.showsText(list, "Nattpatrullen") && !ContentScreens.showsText(list, "Bakverket"));
        assertEquals("Category: All, Channel: Quanero Ett", ((TextView) main.findViewById(R.id.allprograms_filter_text)).getText().toString());

        ListView rows = (ListView) ((ViewGroup) list).getChildAt(0);
        ((View) rows.getChildAt(0).findViewById(R.id.allprograms_format_title).getParent()).performClick();
        // The shadow application records the started intent instead of opening the activity.
        Intent series = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertTrue(series.getStringExtra("SERIES_PAGE_URL").contains("/page/series/300"));
    }

    @Test
    public void aServerThatCannotBeReachedEndsTheLoadingWithAMessage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        // The server stops only after setup, so the start page has loaded and only the
        // all-programs request fails.
        ContentScreens.backend().stop();
        try {
            main.findViewById(R.id.nav_all_programs).performClick();
            Wait.until(() -> main.findViewById(R.id.no_content_textview) != null
                    && main.findViewById(R.id.no_content_textview).getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.error_content_unavailable),
                    ((TextView) main.findViewById(R.id.no_content_textview)).getText().toString());
            assertEquals(View.GONE, main.findViewById(R.id.allprograms_progressbar).getVisibility());
        } finally {
            // The server is started again even when an assertion fails, so the following tests
            // find it running.
            ContentScreens.backend();
        }
    }

    /** Taps the filter chip showing the text, as a finger would. */
    private static void tap(RecyclerView chips, String text) {
        // Pending main-looper work runs first, so the chips are laid out and their positions are
        // valid.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            if (ContentScreens.showsText(chip, text)) {
                // The touch lands at the chip's centre in the RecyclerView's coordinates. For
                // example, left 100 and width 80 give x = 140.
                float x = chip.getLeft() + chip.getWidth() / 2f;
                float y = chip.getTop() + chip.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                chips.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // An UP at the same point 50 ms after the DOWN counts as a tap. Idling the looper
                // then delivers the click.
                chips.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A chip that is not on screen fails the test immediately.
        throw new AssertionError("no chip " + text);
    }
}
