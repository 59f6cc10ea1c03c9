package com.quanero.android.login;

import static com.quanero.android.login.LoginTestSupport.EMAIL;
import static com.quanero.android.login.LoginTestSupport.PASSWORD;
import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.shown;
import static com.quanero.android.login.LoginTestSupport.text;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.quanero.android.R;

/** Job 1: log in with email and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        LoginTestSupport.backend();
    }

    @Test
    public void wrongPasswordIsRefusedThenTheStoredUserGetsIn() {
        Activity activity = Robolectric.buildActivity(LoginActivityContainer.class).setup().get();
        type(activity, R.id.login_page_email_input, EMAIL);
        type(activity, R.id.login_page_password_input, "Vinter2026");
        click(activity, R.id.login_page_login_btn);
        until(() -> shown(activity, R.id.login_page_login_failed_message));
        assertEquals(activity.getString(R.string.login_wrong_credentials), text(activity, R.id.login_page_login_failed_message));
        assertFalse(activity.isFinishing());

        type(activity, R.id.login_page_password_input, PASSWORD);
        click(activity, R.id.login_page_login_btn);
        until(activity::isFinishing);
        Account[] accounts = AccountManager.get(activity).getAccountsByType(activity.getString(R.string.account_type));
        assertEquals(1, accounts.length);
        assertEquals(EMAIL, accounts[0].name);
    }
}
