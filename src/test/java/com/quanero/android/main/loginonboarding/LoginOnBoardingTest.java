/*
 * Robolectric test that builds MainActivity from the start-app intent and checks that the login
 * onboarding pager has four pages. It then leaves the onboarding twice. First, the create-account
 * button on the third page opens the login screen in its check-if-user-exists state. Second, after
 * the shown flag is cleared, the finish button on the fourth page is used. Each exit must remove
 * the pager from the activity and set the application's onboarding-shown flag.
 */
package com.quanero.android.main.loginonboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.quanero.android.BaseApplication;
import com.quanero.android.login.LoginActivityContainer;
import com.quanero.android.login.LoginPageFragment;
import com.quanero.android.login.LoginTestSupport;
import com.quanero.android.main.MainActivity;
import com.quanero.android.testing.ContentScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.quanero.android.R;

/** The login onboarding on the first start: its four pages and their two buttons. */
@RunWith(RobolectricTestRunner.class)
public class LoginOnBoardingTest {
    @Before
    public void setUp() throws Exception {
        // Runs before the test, ahead of any activity being built.
        LoginTestSupport.backend();
    }

    @Test
    public void firstStartShowsFourPagesWhoseButtonsEndTheOnboarding() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        ViewPager pager = main.findViewById(R.id.login_onboarding_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 2 is the third of the four pages (0 to 3); idling the main looper lets the page
        // change settle before the button is looked up and clicked.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.login_onboarding_create_account_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records activities started by the app; getNextStartedActivity takes the
        // oldest recorded intent off that queue, here the one the button started.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivityContainer.class.getName(), login.getComponent().getClassName());
        // The login screen reads its first page state from the "extra.start_state" extra.
        assertEquals(LoginPageFragment.PageState.CHECK_IF_USER_EXISTS_METHOD, login.getSerializableExtra("extra.start_state"));
        // A null lookup means the onboarding view has left the activity's hierarchy.
        assertNull(main.findViewById(R.id.login_onboarding_pager));
        assertTrue(BaseApplication.getInstance().isLoginOnBoardingShown());

        // Clearing the flag makes the next MainActivity show the onboarding again; without it the
        // pager lookup below returns null.
        BaseApplication.getInstance().setLoginOnBoardingShown(false);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, ContentScreens.startApp()).setup().get();
        ViewPager pages = again.findViewById(R.id.login_onboarding_pager);
        // Index 3 is the last page, the one that holds the finish button.
        pages.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.login_onboarding_finish_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This exit starts nothing that the test checks; only the removed pager and the flag are
        // asserted.
        assertNull(again.findViewById(R.id.login_onboarding_pager));
        assertTrue(BaseApplication.getInstance().isLoginOnBoardingShown());
    }
}
