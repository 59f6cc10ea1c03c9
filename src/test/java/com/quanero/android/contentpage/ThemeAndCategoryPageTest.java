package com.quanero.android.contentpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quanero.android.BaseApplication;
import com.quanero.android.categorydetails.CategoryDetailsActivity;
import com.quanero.android.common.ui.ThemeManager;
import com.quanero.android.main.MainActivity;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import se.quanero.android.R;

@RunWith(RobolectricTestRunner.class)
public class ThemeAndCategoryPageTest {

    @Before
    public void startBackend() {
        ContentScreens.backend();
    }

    @Test
    public void themeAndChannelPagesShowTheirBlocks() {
        MainActivity app = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();

        ThemePageActivity.Launcher.start(app, ThemeManager.INSTANCE.buildThemeUrl("sommar", ""), "theme sommar");
        ThemePageActivity theme = ContentScreens.startedActivity(ThemePageActivity.class);
        RecyclerView themeBlocks = theme.findViewById(R.id.contentpage_root_list);
        Wait.until(() -> themeBlocks.getAdapter() != null && themeBlocks.getAdapter().getItemCount() > 0);
        assertTrue(theme.findViewById(R.id.category_logo).isShown());
        assertTrue(ContentScreens.showsText(themeBlocks, "Populära serier"));
        assertTrue(ContentScreens.showsText(themeBlocks, "Bakverket – S1 A3: Surdeg"));

        String channelPage = BaseApplication.getInstance().getChannel("1").getLinks().getPrimaryLink().getHref();
        CategoryDetailsActivity.Companion.launch(app, "Quanero Ett", channelPage, "channel");
        CategoryDetailsActivity channel = ContentScreens.startedActivity(CategoryDetailsActivity.class);
        RecyclerView channelBlocks = channel.findViewById(R.id.contentpage_root_list);
        Wait.until(() -> channelBlocks.getAdapter() != null && channelBlocks.getAdapter().getItemCount() > 0);
        assertEquals("Quanero Ett", ((TextView) channel.findViewById(R.id.category_title)).getText().toString());
        assertTrue(ContentScreens.showsText(channelBlocks, "Nattpatrullen"));
        assertFalse(ContentScreens.showsText(channelBlocks, "Bakverket"));
    }
}
