/*
 * Signs up a new email from My page. Checking an unknown email must open the create form with that
 * email filled in and not editable. A birth date twelve years back must be refused with the age
 * error while the screen stays open, and a 1990 date must be accepted and close it. After logging
 * out, the new email and password must log the same user back in, and both times My page must show
 * an "Erik" row.
 */
package com.quanero.android.login;

import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.find;
import static com.quanero.android.login.LoginTestSupport.logOutFromMyPage;
import static com.quanero.android.login.LoginTestSupport.myPage;
import static com.quanero.android.login.LoginTestSupport.openFromMyPage;
import static com.quanero.android.login.LoginTestSupport.pickBirthday;
import static com.quanero.android.login.LoginTestSupport.row;
import static com.quanero.android.login.LoginTestSupport.shown;
import static com.quanero.android.login.LoginTestSupport.text;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.quanero.android.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import se.quanero.android.R;

/** Sign up from My page (email check, create form, age check), then log in as the new user. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * The test relies on this email being unknown to the backend's data, so that the existence
     * check leads to the create form.
     */
    private static final String NEW_EMAIL = "erik.lund@example.com";
    private static final String NEW_PASSWORD = "Hemligt99";

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.backend();
    }

    @Test
    public void newEmailGetsTheCreateFormTheAgeCheckThenAnAccount() {
        MainActivity main = myPage();
        Activity signUp = openFromMyPage(main, main.getString(R.string.login_create_user_title));
        type(signUp, R.id.login_page_email_input, NEW_EMAIL);
        click(signUp, R.id.login_page_check_user_existing_btn);
        // The create form appears after the check's answer arrives, so the test waits for its
        // first-name field.
        until(() -> shown(signUp, R.id.complete_registration_first_name));
        assertEquals(NEW_EMAIL, text(signUp, R.id.complete_registration_email));
        assertFalse(find(signUp, R.id.complete_registration_email).isEnabled());

        // find() takes the last match in drawing order, so the typing goes to the form the user
        // currently sees.
        type(signUp, R.id.complete_registration_password_input, NEW_PASSWORD);
        type(signUp, R.id.complete_registration_first_name, "Erik");
        type(signUp, R.id.complete_registration_last_name, "Lund");
        type(signUp, R.id.complete_registration_postal_code, "41301");
        click(signUp, R.id.complete_registration_gender_choice_male);
        // click() idles the main looper after each tap, so each toggle has taken effect before the
        // next step.
        click(signUp, R.id.complete_registration_accept_terms_and_conditions);
        click(signUp, R.id.complete_registration_subscribe_to_newsletter);
        // Today's date moved back 12 years. If today were 5 May of year Y, the picker would get
        // Y-12, month 4 and day 5, because Calendar.MONTH is 0-based like pickBirthday's month.
        Calendar child = Calendar.getInstance();
        child.add(Calendar.YEAR, -12);
        pickBirthday(signUp, child.get(Calendar.YEAR), child.get(Calendar.MONTH), child.get(Calendar.DAY_OF_MONTH));
        click(signUp, R.id.complete_registration_save_wrapper);
        // The error is asserted without waiting, so it must already be shown once the click and
        // the looper's queued work have run.
        assertEquals(signUp.getString(R.string.user_details_error_user_age_to_low), text(signUp, R.id.complete_registration_error_message));
        assertFalse(signUp.isFinishing());

        // Calendar.MARCH is 2, the 0-based month that pickBirthday takes.
        pickBirthday(signUp, 1990, Calendar.MARCH, 9);
        click(signUp, R.id.complete_registration_save_wrapper);
        until(signUp::isFinishing);
        // The sign-up itself must log the user in, since My page then shows the new name.
        until(() -> row(main, "Erik") != null);

        // Confirms the logout dialog, so that My page offers the login row again.
        logOutFromMyPage(main);
        Activity login = openFromMyPage(main, main.getString(R.string.myviafree_login_button_text));
        type(login, R.id.login_page_email_input, NEW_EMAIL);
        type(login, R.id.login_page_password_input, NEW_PASSWORD);
        click(login, R.id.login_page_login_btn);
        until(login::isFinishing);
        // Polls again because My page reloads the user after the login screen finishes.
        until(() -> row(main, "Erik") != null);
    }
}
