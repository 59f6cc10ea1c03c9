/*
 * Drives the login screen opened from My page against the backend server that
 * LoginTestSupport.backend() resets to its data files. A wrong password must show the failure
 * message and keep the screen open. The stored password must then close the screen and leave
 * exactly one account of the app's type, named by the email. My page, still open underneath, must
 * then list a row showing "Anna".
 */
package com.quanero.android.login;

import static com.quanero.android.login.LoginTestSupport.EMAIL;
import static com.quanero.android.login.LoginTestSupport.PASSWORD;
import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.myPage;
import static com.quanero.android.login.LoginTestSupport.openFromMyPage;
import static com.quanero.android.login.LoginTestSupport.row;
import static com.quanero.android.login.LoginTestSupport.shown;
import static com.quanero.android.login.LoginTestSupport.text;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.quanero.android.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.quanero.android.R;

/** Log in with email and password, from My page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the backend's data files and with
        // ButterKnife's click debouncing switched back on.
        LoginTestSupport.backend();
    }

    @Test
    public void wrongPasswordIsRefusedThenTheStoredUserGetsIn() {
        MainActivity main = myPage();
        Activity login = openFromMyPage(main, main.getString(R.string.myviafree_login_button_text));
        type(login, R.id.login_page_email_input, EMAIL);
        type(login, R.id.login_page_password_input, "Vinter2026");
        click(login, R.id.login_page_login_btn);
        // The login answer arrives after the click, so the test polls for the message rather than
        // asserting at once.
        until(() -> shown(login, R.id.login_page_login_failed_message));
        assertEquals(login.getString(R.string.login_wrong_credentials), text(login, R.id.login_page_login_failed_message));
        // A refused login must leave the screen open for another try.
        assertFalse(login.isFinishing());

        // Only the password is retyped; the email field keeps the value typed above.
        type(login, R.id.login_page_password_input, PASSWORD);
        click(login, R.id.login_page_login_btn);
        until(login::isFinishing);
        Account[] accounts = AccountManager.get(login).getAccountsByType(login.getString(R.string.account_type));
        // Exactly one account means the refused attempt stored nothing of its own.
        assertEquals(1, accounts.length);
        assertEquals(EMAIL, accounts[0].name);
        // row() scrolls My page's list item by item, so the row is found even when it starts off
        // screen.
        until(() -> row(main, "Anna") != null);
    }
}
