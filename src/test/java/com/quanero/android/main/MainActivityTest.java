/*
 * Checks the main screen against the content backend started by ContentScreens.backend(). One test
 * moves through the start, sports, all-programs and My page tabs. It expects back to return to the
 * start page with its tab selected, the search action to start SearchActivity, and the toolbar's
 * media route item to be visible. The other test removes and then restores the active network, and
 * expects the no-network notice to appear and then go away.
 */
package com.quanero.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.quanero.android.allprograms.AllProgramsFragment;
import com.quanero.android.contentpage.ContentPageFragment;
import com.quanero.android.myviafree.MyQuaneroFragment;
import com.quanero.android.search.SearchActivity;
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
public class MainActivityTest {

    @Before
    public void startBackend() {
        ContentScreens.backend();
    }

    @Test
    public void bottomNavigationSwitchesPagesAndBackReturnsToStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        // && makes blockCount run only once the page is a ContentPageFragment, so page(activity)
        // is not null there.
        Wait.until(() -> page(activity) instanceof ContentPageFragment && blockCount(activity) > 0);
        assertEquals(ContentPageFragment.Companion.getStartFragmentTag(), page(activity).getTag());
        // The start page's list must already contain this heading from the backend's content.
        assertTrue(ContentScreens.showsText(activity.findViewById(R.id.contentpage_root_list), "Senaste avsnitten"));

        activity.findViewById(R.id.nav_sports_page).performClick();
        // Both the tag and the text are polled, because the sports page loads its blocks after the
        // tab switch.
        Wait.until(() -> ContentPageFragment.Companion.getSportFragmentTag().equals(page(activity).getTag())
                && ContentScreens.showsText(page(activity).getView(), "Derbyt live"));

        activity.findViewById(R.id.nav_all_programs).performClick();
        Wait.until(() -> page(activity) instanceof AllProgramsFragment);

        activity.findViewById(R.id.nav_my_quanero).performClick();
        Wait.until(() -> page(activity) instanceof MyQuaneroFragment);

        // Back from My page must go straight to the start page, not to the all-programs tab opened
        // before it.
        activity.onBackPressed();
        Wait.until(() -> ContentPageFragment.Companion.getStartFragmentTag().equals(page(activity).getTag()));
        assertEquals(R.id.nav_start_page, ((android.support.design.widget.BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());

        activity.findViewById(R.id.action_search).performClick();
        // Search opens its own activity, so the test checks the recorded start instead of a
        // fragment.
        assertEquals(SearchActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item).isVisible());
    }

    @Test
    public void losingTheNetworkShowsANoticeUntilItIsBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        String notice = activity.getString(R.string.error_message_no_network);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored afterwards.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Changing the shadow alone notifies nothing; the broadcast makes the activity recheck the
        // network.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The notice is searched across the whole window, since it need not sit inside the page's
        // views.
        Wait.until(() -> ContentScreens.showsText(activity.getWindow().getDecorView(), notice));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> !ContentScreens.showsText(activity.getWindow().getDecorView(), notice));
    }

    private static Fragment page(MainActivity activity) {
        // The page currently in the container; null before any fragment has been added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private static int blockCount(MainActivity activity) {
        RecyclerView list = page(activity).getView() == null ? null : page(activity).getView().findViewById(R.id.contentpage_root_list);
        // Returns 0 while the view, list or adapter is still missing, so the wait keeps polling
        // instead of throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
