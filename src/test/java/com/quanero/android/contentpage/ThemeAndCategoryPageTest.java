/*
 * Opens a theme page and a channel page from the main screen and checks what each shows. On the
 * theme page the logo is measured at full height; after the app bar collapses, the logo must
 * shrink to the action bar's height and stay visible. The test then scrolls to the last block and
 * expects the up arrow to finish the page. The channel page is launched from channel 1's primary
 * link and must show its title and its own programmes, but not the theme's. UpNavigation is
 * installed as a shadow for the whole class.
 */
package com.quanero.android.contentpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanero.android.BaseApplication;
import com.quanero.android.categorydetails.CategoryDetailsActivity;
import com.quanero.android.common.ui.ThemeManager;
import com.quanero.android.main.MainActivity;
import com.quanero.android.start.UpNavigation;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import se.quanero.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpNavigation.class)
public class ThemeAndCategoryPageTest {

    @Before
    public void startBackend() {
        ContentScreens.backend();
    }

    @Test
    public void themeAndChannelPagesShowTheirBlocks() {
        MainActivity app = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();

        // The theme URL is built from the slug with an empty second argument; startedActivity then
        // builds the activity that this launch recorded.
        ThemePageActivity.Launcher.start(app, ThemeManager.INSTANCE.buildThemeUrl("sommar", ""), "theme sommar");
        ThemePageActivity theme = ContentScreens.startedActivity(ThemePageActivity.class);
        RecyclerView themeBlocks = theme.findViewById(R.id.contentpage_root_list);
        Wait.until(() -> themeBlocks.getAdapter() != null && themeBlocks.getAdapter().getItemCount() > 0);
        // the logo shows in full over the bar and shrinks into the toolbar's row as the bar collapses
        ImageView logo = theme.findViewById(R.id.category_logo);
        Wait.until(() -> logo.isShown() && logo.getHeight() > 0);
        // At full size the logo's height equals the category_logo_height dimension.
        assertEquals(theme.getResources().getDimensionPixelSize(R.dimen.category_logo_height), logo.getHeight());
        assertTrue(logo.getGlobalVisibleRect(new Rect()));
        ((AppBarLayout) theme.findViewById(R.id.app_bar_layout)).setExpanded(false, false);
        Wait.until(() -> logo.getHeight() == theme.getSupportActionBar().getHeight());
        assertTrue(logo.getGlobalVisibleRect(new Rect()));
        assertTrue(ContentScreens.showsText(themeBlocks, "Populära serier"));
        // Scrolling to the last position brings the final block into layout so its episode title
        // can be found.
        themeBlocks.scrollToPosition(themeBlocks.getAdapter().getItemCount() - 1);
        Wait.until(() -> ContentScreens.showsText(themeBlocks, "Bakverket – S1 A3: Surdeg"));
        // the up arrow shows and leaves the page
        View up = upArrow(theme.findViewById(R.id.toolbar));
        assertTrue(up.isShown() && up.getGlobalVisibleRect(new Rect()));
        up.performClick();
        assertTrue(theme.isFinishing());

        // The channel URL comes from the channel's primary link, the same link the app stores for
        // channel 1.
        String channelPage = BaseApplication.getInstance().getChannel("1").getLinks().getPrimaryLink().getHref();
        CategoryDetailsActivity.Companion.launch(app, "Quanero Ett", channelPage, "channel");
        CategoryDetailsActivity channel = ContentScreens.startedActivity(CategoryDetailsActivity.class);
        RecyclerView channelBlocks = channel.findViewById(R.id.contentpage_root_list);
        Wait.until(() -> channelBlocks.getAdapter() != null && channelBlocks.getAdapter().getItemCount() > 0);
        TextView title = channel.findViewById(R.id.category_title);
        assertEquals("Quanero Ett", title.getText().toString());
        assertTrue(title.getGlobalVisibleRect(new Rect()));
        assertTrue(ContentScreens.showsText(channelBlocks, "Nattpatrullen"));
        // The theme page's programme being absent shows that the channel page loaded its own
        // blocks.
        assertFalse(ContentScreens.showsText(channelBlocks, "Bakverket"));
    }

    private static View upArrow(Toolbar toolbar) {
        // Only the toolbar's direct children are searched, and the first ImageButton is taken as
        // the up arrow; a toolbar without one fails the test.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no up arrow");
    }
}
