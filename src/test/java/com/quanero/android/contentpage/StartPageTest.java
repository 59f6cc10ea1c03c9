/*
 * Checks the logged-out start page block by block. Once the adapter fills, each block's holder is
 * fetched with holderAt, a card or button in it is clicked, and next() reads the intent that click
 * started. holderAt is package-visible because PersonalRowsTest reuses it for its row scans.
 */
package com.quanero.android.contentpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;

import com.quanero.android.main.MainActivity;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.categorydetails.CategoryDetailsActivity;
import com.quanero.android.contentpage.blocks.UpsellBlockViewHolder;
import com.quanero.android.login.LoginActivityContainer;
import com.quanero.android.contentpage.blocks.CategoryBlockViewHolder;
import com.quanero.android.seriespage.SeriesActivity;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;
import com.quanero.android.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.quanero.android.R;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    @Before
    public void startBackend() {
        ContentScreens.backend();
    }

    @Test
    public void blocksShowAsTheirHoldersAndCardsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        RecyclerView page = activity.findViewById(R.id.contentpage_root_list);
        // The count is asserted as soon as the first items appear, so the page's blocks are
        // expected to arrive together.
        Wait.until(() -> page.getAdapter() != null && page.getAdapter().getItemCount() > 0);
        // 8 of the page's 11 blocks: favorites and recommendations are empty while logged out, and the row
        // the server flags hidden is left out
        assertEquals(8, page.getAdapter().getItemCount());
        assertTrue(holderAt(page, 0) instanceof com.quanero.android.contentpage.blocks.FeatureBoxBlockVariantBViewHolder);
        assertTrue(ContentScreens.showsText(holderAt(page, 0).itemView, "Skärgårdsdoktorn"));
        // The feature box's first card opens the series page, carrying its page URL in
        // SERIES_PAGE_URL.
        click(holderAt(page, 0), 0);
        Intent series = next();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertTrue(series.getStringExtra("SERIES_PAGE_URL").contains("/page/series/100"));

        // The second block's first card starts the player directly.
        click(holderAt(page, 1), 0);
        assertEquals(ExoPlayerActivity.class.getName(), next().getComponent().getClassName());

        // a logged-out user is offered an account where continue watching would be
        assertTrue(holderAt(page, 2) instanceof UpsellBlockViewHolder);
        holderAt(page, 2).itemView.findViewById(R.id.startpage_login_create_account_button).performClick();
        assertEquals(LoginActivityContainer.class.getName(), next().getComponent().getClassName());

        // The fourth block's see-all button opens the theme page with the theme URL in
        // EXTRA_PAGE_URL.
        holderAt(page, 3).itemView.findViewById(R.id.block_see_all).performClick();
        Intent theme = next();
        assertEquals(ThemePageActivity.class.getName(), theme.getComponent().getClassName());
        assertTrue(theme.getStringExtra("EXTRA_PAGE_URL").contains("/page/theme/sommar"));

        // Position 7 is the last of the eight blocks, a category row whose card opens the category
        // details screen.
        assertTrue(holderAt(page, 7) instanceof CategoryBlockViewHolder);
        click(holderAt(page, 7), 0);
        Intent category = next();
        assertEquals(CategoryDetailsActivity.class.getName(), category.getComponent().getClassName());
    }

    private static Intent next() {
        // Idles the main looper first so a start posted by the click gets recorded; a missing
        // start fails with a clear message instead of a later null.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Taps the card at the given position of a block's inner list. */
    private static void click(RecyclerView.ViewHolder block, int position) {
        // The card list inside a block is its own RecyclerView, so position here counts cards, not
        // blocks.
        RecyclerView cards = block.itemView.findViewById(R.id.block_list);
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        // Scrolls, forces a measure and layout pass at the list's current size, then idles the
        // looper, so the scrolled-to holder is bound before the lookup; the result can still be
        // null if that position was not laid out.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }
}
