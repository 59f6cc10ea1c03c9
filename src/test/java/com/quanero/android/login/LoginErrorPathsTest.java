/*
 * Exercises refusals and branches of the log-in flows against the in-process backend server. Each
 * test starts a LoginActivityContainer flow from a host activity, takes the screen that flow
 * started, fills fields and waits for an error text or a switch of screen. setUp registers a
 * second account, so that the email change has an address to collide with. The last test expires
 * the backend's access tokens to check that the app renews the stored log-in when it starts.
 */
package com.quanero.android.login;

import static com.quanero.android.login.LoginTestSupport.EMAIL;
import static com.quanero.android.login.LoginTestSupport.PASSWORD;
import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.host;
import static com.quanero.android.login.LoginTestSupport.identity;
import static com.quanero.android.login.LoginTestSupport.logIn;
import static com.quanero.android.login.LoginTestSupport.myPage;
import static com.quanero.android.login.LoginTestSupport.pickBirthday;
import static com.quanero.android.login.LoginTestSupport.shown;
import static com.quanero.android.login.LoginTestSupport.startedLoginScreen;
import static com.quanero.android.login.LoginTestSupport.text;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;

import com.quanero.android.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import se.quanero.android.R;

/** The branches and refusals the log-in, sign-up and account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorPathsTest {
    /**
     * The address of the second account, which exists before every test.
     */
    private static final String OTHER_EMAIL = "olle.strand@example.com";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = LoginTestSupport.backend();
        // This POST to /auth/pwd/users registers OTHER_EMAIL with its own password before each
        // test.
        identity("POST", "/auth/pwd/users", null, "{\"email\":\"" + OTHER_EMAIL + "\",\"password\":\"Sommar2027\"}");
    }

    @Test
    public void emailCheckRefusesABadAddressAndSendsAKnownOneToTheLogIn() {
        Activity host = host();
        LoginActivityContainer.startCheckIfUserExists(host);
        Activity screen = startedLoginScreen(host);
        // The address lacks a dot in its domain; the error is asserted right after the click, with
        // no wait.
        type(screen, R.id.login_page_email_input, "anna@example");
        click(screen, R.id.login_page_check_user_existing_btn);
        assertEquals(screen.getString(R.string.login_wrong_email), text(screen, R.id.login_page_login_failed_message));

        // A known address switches the screen to password entry and keeps the typed address in the
        // field.
        type(screen, R.id.login_page_email_input, EMAIL);
        click(screen, R.id.login_page_check_user_existing_btn);
        until(() -> shown(screen, R.id.login_page_user_already_exists) && shown(screen, R.id.login_page_password_input));
        assertEquals(EMAIL, text(screen, R.id.login_page_email_input));
    }

    @Test
    public void passwordAndEmailChangesShowWhatTheServerRefused() {
        // The user is logged in first, so the change forms act on an existing account.
        logIn(EMAIL, PASSWORD);
        Activity host = host();
        LoginActivityContainer.startChangePassword(host, null);
        Activity password = startedLoginScreen(host);
        // The first field carries the current password, so a wrong value there brings the
        // invalid-old-password message.
        fill(password, "Fel2026xyz", "Vinter2027");
        click(password, R.id.change_password_submit_button_container);
        until(() -> password.getString(R.string.change_password_invalid_old_password).equals(text(password, R.id.change_password_error_message)));

        LoginActivityContainer.startChangeEmail(host);
        Activity email = startedLoginScreen(host);
        // On the email screen the first field is the new address and the second the password, so a
        // wrong password gives the invalid-password message.
        fill(email, "anna@example.org", "Fel2026xyz");
        click(email, R.id.change_password_submit_button_container);
        until(() -> email.getString(R.string.user_details_error_invalid_password).equals(text(email, R.id.change_password_error_message)));
        // With the right password, the address registered in setUp is refused as already taken.
        fill(email, OTHER_EMAIL, PASSWORD);
        click(email, R.id.change_password_submit_button_container);
        until(() -> email.getString(R.string.create_user_user_already_exists).equals(text(email, R.id.change_password_error_message)));
    }

    @Test
    public void formsShowWhatTheServerRefused() throws Exception {
        Activity host = host();
        LoginActivityContainer.startCheckIfUserExists(host);
        Activity signUp = startedLoginScreen(host);
        type(signUp, R.id.login_page_email_input, "erik.lund@example.com");
        click(signUp, R.id.login_page_check_user_existing_btn);
        until(() -> shown(signUp, R.id.complete_registration_first_name));
        type(signUp, R.id.complete_registration_password_input, "Hemligt99");
        type(signUp, R.id.complete_registration_first_name, "Erik");
        type(signUp, R.id.complete_registration_last_name, "Lund");
        type(signUp, R.id.complete_registration_postal_code, "41301");
        pickBirthday(signUp, 1990, 2, 9);
        click(signUp, R.id.complete_registration_gender_choice_male);
        click(signUp, R.id.complete_registration_accept_terms_and_conditions);
        // Meanwhile the address gets an account elsewhere: the form hands over to the email log-in.
        identity("POST", "/auth/pwd/users", null, "{\"email\":\"erik.lund@example.com\",\"password\":\"Annat2027\"}");
        click(signUp, R.id.complete_registration_save_wrapper);
        // The form returns to the email log-in view and keeps the address it was given.
        until(() -> shown(signUp, R.id.login_page_user_already_exists));
        assertEquals("erik.lund@example.com", text(signUp, R.id.login_page_email_input));

        logIn(EMAIL, PASSWORD);
        LoginActivityContainer.startUpdateUserSettings(host);
        Activity profile = startedLoginScreen(host);
        // A four-digit postal code is refused, and the message shows in the registration form's
        // error text.
        type(profile, R.id.complete_registration_postal_code, "1234");
        click(profile, R.id.complete_registration_save_wrapper);
        until(() -> profile.getString(R.string.user_details_error_invalid_postal_code).equals(text(profile, R.id.complete_registration_error_message)));
    }

    @Test
    public void theStartRenewsAnExpiredLogInWithItsRefreshToken() throws Exception {
        logIn(EMAIL, PASSWORD);
        // Expiring the tokens makes the stored access token fail on the next check.
        backend.expireAccessTokens();
        // the splash's stored log-in check is refused the old token, refreshes it and keeps the user
        MainActivity main = myPage();
        // A row with the user's name and no log-in row show that the session was kept.
        until(() -> LoginTestSupport.row(main, "Anna") != null);
        assertNull(LoginTestSupport.row(main, main.getString(R.string.myviafree_login_button_text)));
    }

    /**
     * Sets both fields of the change screen directly; the password and email screens share these
     * view ids, so one helper serves both.
     */
    private static void fill(Activity activity, String first, String second) {
        ((TextInputLayout) LoginTestSupport.find(activity, R.id.change_password_first_password)).getEditText().setText(first);
        ((TextInputLayout) LoginTestSupport.find(activity, R.id.change_password_second_password)).getEditText().setText(second);
    }
}
