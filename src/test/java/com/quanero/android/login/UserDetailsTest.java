/*
 * Creates a user through the identity API with no gender, no birth date and no accepted terms,
 * then logs that user in from My page. The login screen must then show the completion form,
 * prefilled with the stored first name and without an email field. Saving a birth date, a gender
 * and the terms must close it. The profile screen must then show the saved date. A changed postal
 * code must be saved and appear in the backend's own record. A first name changed directly on the
 * backend must appear after the form's refresh listener runs.
 */
package com.quanero.android.login;

import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.find;
import static com.quanero.android.login.LoginTestSupport.identity;
import static com.quanero.android.login.LoginTestSupport.myPage;
import static com.quanero.android.login.LoginTestSupport.openFromMyPage;
import static com.quanero.android.login.LoginTestSupport.pickBirthday;
import static com.quanero.android.login.LoginTestSupport.row;
import static com.quanero.android.login.LoginTestSupport.shown;
import static com.quanero.android.login.LoginTestSupport.showsText;
import static com.quanero.android.login.LoginTestSupport.text;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.JsonParser;
import com.quanero.android.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import se.quanero.android.R;

/** Complete the registration after log-in, edit the profile, pull to reload the user. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsTest {
    /**
     * Not the shared test user. This one exists only because setUp creates it.
     */
    private static final String EMAIL = "olle.strand@example.com";
    private static final String PASSWORD = "Sommar2027";

    @Before
    public void setUp() throws Exception {
        // The reset returns the backend to its data files, so it must come before the POST below
        // or the new user would be wiped.
        LoginTestSupport.backend();
        // A user whose sign-up elsewhere left out gender, birth date and the terms.
        identity("POST", "/auth/pwd/users", null, "{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD
                + "\",\"givenName\":\"Olle\",\"familyName\":\"Strand\",\"address\":{\"postalCode\":\"11122\"}}");
    }

    @Test
    public void registrationIsCompletedThenTheProfileEditedAndReloaded() throws Exception {
        MainActivity main = myPage();
        Activity login = openFromMyPage(main, main.getString(R.string.myviafree_login_button_text));
        type(login, R.id.login_page_email_input, EMAIL);
        type(login, R.id.login_page_password_input, PASSWORD);
        click(login, R.id.login_page_login_btn);
        // With the registration incomplete, the login leads to the completion form instead of
        // finishing the screen.
        until(() -> shown(login, R.id.complete_registration_first_name));
        // Unlike the sign-up path, the email field is hidden here, since the user already has one.
        assertFalse(shown(login, R.id.complete_registration_email));
        assertEquals("Olle", text(login, R.id.complete_registration_first_name));
        // Month 0 is January, so the profile screen must later show this date as 1980-01-31.
        pickBirthday(login, 1980, 0, 31);
        click(login, R.id.complete_registration_gender_choice_other);
        click(login, R.id.complete_registration_accept_terms_and_conditions);
        click(login, R.id.complete_registration_save_wrapper);
        until(login::isFinishing);
        until(() -> row(main, "Olle") != null);

        Activity settings = openFromMyPage(main, main.getString(R.string.user_details_title));
        // The saved birth date comes back in year-month-day form.
        assertEquals("1980-01-31", text(settings, R.id.birthday_selector));
        type(settings, R.id.complete_registration_postal_code, "22100");
        click(settings, R.id.complete_registration_save_wrapper);
        // showsText searches the whole window, so a confirmation in a Snackbar counts as well.
        until(() -> showsText(settings, settings.getString(R.string.user_details_user_updated)));

        AccountManager accounts = AccountManager.get(settings);
        Account account = accounts.getAccountsByType(settings.getString(R.string.account_type))[0];
        // The account's user data holds a JSON object; its userId field names the user in the
        // identity API's paths.
        String userId = new JsonParser().parse(accounts.getUserData(account, "com.quanero.android.user_data"))
                .getAsJsonObject().get("userId").getAsString();
        // The stored access token; identity() sends it in the Authorization header.
        String token = accounts.getUserData(account, "com.quanero.android.auth_token");
        // Checks the backend's record itself, not only what the screen shows.
        assertTrue(identity("GET", "/users/" + userId, token, null).contains("\"22100\""));
        // The name changes elsewhere; pulling the form down shows it.
        identity("PATCH", "/users/" + userId, token, "{\"givenName\":\"Olof\"}");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) find(settings, R.id.complete_registation_swipe_layout);
        // The pull gesture is not simulated. Instead, the refresh listener is read from the
        // layout's private field and called directly, so this depends on the support library
        // keeping that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Polls because the reload answers asynchronously; the form must show the name changed on
        // the backend.
        until(() -> "Olof".equals(text(settings, R.id.complete_registration_first_name)));
    }
}
