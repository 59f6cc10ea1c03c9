/*
 * Robolectric tests of My page, each built by LoginTestSupport.myPage against its test backend. On
 * a phone, the test logs in through the login activity and waits for the user's row to appear. It
 * then opens a static page in a WebView and the Messenger link, and logs out, checking that the
 * account is removed and the login row returns. On a tablet configuration, the list keeps a detail
 * pane beside it. The test follows which fragment that pane holds, from the logged-out sign-up
 * fragment, through the landing fragment after login, to the change-password fragment. No new
 * activity is started for these rows.
 */
package com.quanero.android.myviafree;

import static com.quanero.android.login.LoginTestSupport.EMAIL;
import static com.quanero.android.login.LoginTestSupport.PASSWORD;
import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.logOutFromMyPage;
import static com.quanero.android.login.LoginTestSupport.myPage;
import static com.quanero.android.login.LoginTestSupport.openFromMyPage;
import static com.quanero.android.login.LoginTestSupport.row;
import static com.quanero.android.login.LoginTestSupport.tap;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.quanero.android.login.LoginActivityContainer;
import com.quanero.android.login.LoginTestSupport;
import com.quanero.android.login.changevitalsetting.ChangeVitalSettingFragment;
import com.quanero.android.main.MainActivity;
import com.quanero.android.testing.ContentScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.quanero.android.R;

/** My page: the settings list of a logged-in user, a static page, Messenger support, log out; on a tablet, two panes. */
@RunWith(RobolectricTestRunner.class)
public class MyQuaneroTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test, so both tests start from the same backend setup.
        LoginTestSupport.backend();
    }

    @Test
    public void settingsOfTheLoggedInUserOpenPagesAndMessengerThenLogOut() {
        MainActivity main = myPage();
        Activity login = openFromMyPage(main, main.getString(R.string.myviafree_login_button_text));
        type(login, R.id.login_page_email_input, EMAIL);
        type(login, R.id.login_page_password_input, PASSWORD);
        // Submitting the login happens in the login activity, while the rows appear in
        // MainActivity; until polls until the user's name "Anna" shows up as a row.
        click(login, R.id.login_page_login_btn);
        until(() -> row(main, "Anna") != null);
        // These rows are checked by their localized titles, so they depend on the string resources
        // rather than fixed text.
        assertNotNull(row(main, main.getString(R.string.myviafree_change_password)));
        assertNotNull(row(main, main.getString(R.string.settings_licenses_title)));

        // The static page row is found by its literal title, and the activity it starts is then
        // taken from the started-activity queue.
        tap(main, "Användarvillkor");
        StaticPageActivity page = ContentScreens.startedActivity(StaticPageActivity.class);
        assertEquals("Användarvillkor", page.getSupportActionBar().getTitle());
        WebView body = page.findViewById(R.id.staticpage_webview);
        // The page body is passed to loadDataWithBaseURL, whose last data the WebView shadow
        // keeps; the test only checks that a known sentence is in it.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Genom att använda tjänsten"));

        tap(main, main.getString(R.string.myviafree_customer_service_on_messenger));
        // The support row starts an intent whose data URI contains the Messenger app's package
        // name.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString().contains("com.facebook.orca"));

        logOutFromMyPage(main);
        // Logging out must remove every account of the app's account type from AccountManager, not
        // just change the rows.
        assertEquals(0, AccountManager.get(main).getAccountsByType(main.getString(R.string.account_type)).length);
        // With the user gone, the logout row disappears and the login row takes its place.
        assertNull(row(main, main.getString(R.string.myviafree_logout)));
        assertNotNull(row(main, main.getString(R.string.myviafree_login_button_text)));
    }

    /**
     * Smallest width 600dp with a 1024x768 landscape screen selects the tablet resources, where My
     * page shows a list and a detail pane together.
     */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void onATabletTheChosenRowOpensBesideTheList() {
        MainActivity main = myPage();
        // While logged out, the detail pane first holds LoginSignupFragment; its login button then
        // starts the login activity.
        until(() -> detail(main) instanceof LoginSignupFragment);
        detail(main).getView().findViewById(R.id.myviafree_item_login_button).performClick();
        Activity login = ContentScreens.startedActivity(LoginActivityContainer.class);
        type(login, R.id.login_page_email_input, EMAIL);
        type(login, R.id.login_page_password_input, PASSWORD);
        click(login, R.id.login_page_login_btn);
        // The welcome text is formatted with the user's name, so it only appears once the
        // logged-in user has loaded.
        until(() -> detail(main) instanceof LoginLandingFragment
                && LoginTestSupport.showsText(main, main.getString(R.string.myviafree_welcome, "Anna")));

        // On a tablet the change-password row replaces the fragment in the detail pane instead of
        // starting an activity.
        tap(main, main.getString(R.string.myviafree_change_password));
        until(() -> detail(main) instanceof ChangeVitalSettingFragment);
    }

    /** What My page shows in its detail pane. */
    private static Fragment detail(MainActivity main) {
        // Returns the fragment in the item_detail_container of the first MyQuaneroFragment's child
        // manager. It returns null when no MyQuaneroFragment is attached or the container is
        // empty, so inside until the instanceof checks just keep polling.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyQuaneroFragment) {
                return fragment.getChildFragmentManager().findFragmentById(R.id.item_detail_container);
            }
        }
        return null;
    }
}
