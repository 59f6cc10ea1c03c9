package com.quanero.android.login;

import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.host;
import static com.quanero.android.login.LoginTestSupport.pickBirthday;
import static com.quanero.android.login.LoginTestSupport.shown;
import static com.quanero.android.login.LoginTestSupport.startedLoginScreen;
import static com.quanero.android.login.LoginTestSupport.text;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.AccountManager;
import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import se.quanero.android.R;

/** Job 2: sign up (email check, create form, age check), then log in as the new user. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private static final String NEW_EMAIL = "erik.lund@example.com";
    private static final String NEW_PASSWORD = "Hemligt99";

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.backend();
    }

    @Test
    public void newEmailGetsTheCreateFormTheAgeCheckThenAnAccount() {
        Activity host = host();
        LoginActivityContainer.startCheckIfUserExists(host);
        Activity activity = startedLoginScreen(host);

        type(activity, R.id.login_page_email_input, NEW_EMAIL);
        click(activity, R.id.login_page_check_user_existing_btn);
        until(() -> shown(activity, R.id.complete_registration_first_name));
        assertEquals(NEW_EMAIL, text(activity, R.id.complete_registration_email));
        assertFalse(LoginTestSupport.find(activity, R.id.complete_registration_email).isEnabled());

        type(activity, R.id.complete_registration_password_input, NEW_PASSWORD);
        type(activity, R.id.complete_registration_first_name, "Erik");
        type(activity, R.id.complete_registration_last_name, "Lund");
        type(activity, R.id.complete_registration_postal_code, "41301");
        click(activity, R.id.complete_registration_gender_choice_male);
        click(activity, R.id.complete_registration_accept_terms_and_conditions);
        click(activity, R.id.complete_registration_subscribe_to_newsletter);

        Calendar child = Calendar.getInstance();
        child.add(Calendar.YEAR, -12);
        pickBirthday(activity, child.get(Calendar.YEAR), child.get(Calendar.MONTH), child.get(Calendar.DAY_OF_MONTH));
        click(activity, R.id.complete_registration_save_wrapper);
        assertEquals(activity.getString(R.string.user_details_error_user_age_to_low), text(activity, R.id.complete_registration_error_message));
        assertFalse(activity.isFinishing());

        pickBirthday(activity, 1990, Calendar.MARCH, 9);
        click(activity, R.id.complete_registration_save_wrapper);
        until(activity::isFinishing);
        assertEquals(NEW_EMAIL, AccountManager.get(activity).getAccountsByType(activity.getString(R.string.account_type))[0].name);

        Activity login = Robolectric.buildActivity(LoginActivityContainer.class).setup().get();
        type(login, R.id.login_page_email_input, NEW_EMAIL);
        type(login, R.id.login_page_password_input, NEW_PASSWORD);
        click(login, R.id.login_page_login_btn);
        until(login::isFinishing);
    }
}
