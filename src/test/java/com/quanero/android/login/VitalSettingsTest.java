/*
 * Exercises password and email maintenance. The login screen's forgot-password link opens the
 * restore screen, which asks for a reset mail. The backend's reset token is then given to the
 * splash screen as a deep link, which leads through the main screen to a reset form. The new
 * password is then used on the login screen, which is still open. Finally My page's
 * change-password and change-email screens are used, and the backend must accept a session for the
 * new email and the latest password.
 */
package com.quanero.android.login;

import static com.quanero.android.login.LoginTestSupport.EMAIL;
import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.find;
import static com.quanero.android.login.LoginTestSupport.identity;
import static com.quanero.android.login.LoginTestSupport.myPage;
import static com.quanero.android.login.LoginTestSupport.openFromMyPage;
import static com.quanero.android.login.LoginTestSupport.showsText;
import static com.quanero.android.login.LoginTestSupport.text;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.quanero.android.SplashActivity;
import com.quanero.android.login.restorepassword.RestorePasswordActivity;
import com.quanero.android.main.MainActivity;
import com.quanero.android.testing.ContentScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import se.quanero.android.R;

/** Ask for a reset mail, reset with its link, change the password, change the email. */
@RunWith(RobolectricTestRunner.class)
public class VitalSettingsTest {
    /**
     * Kept from setUp so the test can read the reset token the backend issued for the email.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = LoginTestSupport.backend();
    }

    @Test
    public void resetByMailThenPasswordAndEmailChanged() throws Exception {
        MainActivity main = myPage();
        Activity login = openFromMyPage(main, main.getString(R.string.myviafree_login_button_text));
        click(login, R.id.login_page_forgot_password);
        RestorePasswordActivity restore = ContentScreens.startedActivity(RestorePasswordActivity.class);
        type(restore, R.id.restore_password_email, EMAIL);
        click(restore, R.id.restore_password_submit_button_container);
        // Built from the same format resource the screen uses, with the email filled in.
        String sent = restore.getString(R.string.change_password_restore_sent_email_text, EMAIL);
        until(() -> sent.equals(text(restore, R.id.restore_password_text)));

        // The mail's link opens the app, which opens the reset with its token.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("quanero://quanero/reset/" + backend.passwordResetToken(EMAIL)))).setup();
        // The splash screen starts the next screen later, so the test waits for it. peek leaves
        // the intent queued for the next line to take.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The main screen built from the splash's intent is the one that goes on to start the
        // reset screen.
        Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity reset = ContentScreens.startedActivity(LoginActivityContainer.class);
        // The reset form takes the new password twice.
        fill(reset, "Host2027xx", "Host2027xx");
        click(reset, R.id.change_password_submit_button_container);
        until(() -> showsText(reset, reset.getString(R.string.myviafree_password_changed)));

        // The login screen opened earlier is still open, so the new password is tried there.
        type(login, R.id.login_page_email_input, EMAIL);
        type(login, R.id.login_page_password_input, "Host2027xx");
        click(login, R.id.login_page_login_btn);
        until(login::isFinishing);

        // The change-password row only appears once My page shows the logged-in user, so the test
        // waits for it.
        until(() -> LoginTestSupport.row(main, main.getString(R.string.myviafree_change_password)) != null);
        Activity change = openFromMyPage(main, main.getString(R.string.myviafree_change_password));
        fill(change, "Host2027xx", "Vinter2027");
        click(change, R.id.change_password_submit_button_container);
        until(() -> showsText(change, change.getString(R.string.myviafree_password_changed)));

        Activity email = openFromMyPage(main, main.getString(R.string.change_email_title));
        // The change-email screen reuses the change-password layouts. Its first field must come
        // filled with the current email, and the second takes the password.
        assertEquals(EMAIL, field(email, R.id.change_password_first_password).getText().toString());
        fill(email, "anna.berg@example.org", "Vinter2027");
        click(email, R.id.change_password_submit_button_container);
        until(() -> showsText(email, email.getString(R.string.myviafree_email_changed)));
        // A session answer containing an access token proves the backend now knows the new email
        // with the latest password.
        assertTrue(identity("POST", "/auth/pwd/sessions", null,
                "{\"email\":\"anna.berg@example.org\",\"password\":\"Vinter2027\"}").contains("accessToken"));
    }

    private static EditText field(Activity activity, int layoutId) {
        // The ids name TextInputLayout wrappers; the editable field is the one inside each.
        return ((TextInputLayout) find(activity, layoutId)).getEditText();
    }

    private static void fill(Activity activity, String first, String second) {
        // Both screens that use fill share these two ids, so one helper fills either the password
        // pair or the new email and the password.
        field(activity, R.id.change_password_first_password).setText(first);
        field(activity, R.id.change_password_second_password).setText(second);
    }
}
