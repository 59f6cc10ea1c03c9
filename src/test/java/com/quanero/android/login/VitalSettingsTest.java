package com.quanero.android.login;

import static com.quanero.android.login.LoginTestSupport.EMAIL;
import static com.quanero.android.login.LoginTestSupport.PASSWORD;
import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.host;
import static com.quanero.android.login.LoginTestSupport.logIn;
import static com.quanero.android.login.LoginTestSupport.showsText;
import static com.quanero.android.login.LoginTestSupport.startedLoginScreen;
import static com.quanero.android.login.LoginTestSupport.text;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;

import com.quanero.android.login.restorepassword.RestorePasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import se.quanero.android.R;

/** Job 5: change the password, ask for a reset mail, reset with its token, change the email. */
@RunWith(RobolectricTestRunner.class)
public class VitalSettingsTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = LoginTestSupport.backend();
    }

    @Test
    public void passwordChangedThenResetByMailThenEmailChanged() {
        Activity app = host();
        logIn(EMAIL, PASSWORD);

        LoginActivityContainer.startChangePassword(app, null);
        Activity change = startedLoginScreen(app);
        fill(change, PASSWORD, "Vinter2027");
        click(change, R.id.change_password_submit_button_container);
        until(() -> showsText(change, change.getString(R.string.myviafree_password_changed)));

        Activity restore = Robolectric.buildActivity(RestorePasswordActivity.class).setup().get();
        type(restore, R.id.restore_password_email, EMAIL);
        click(restore, R.id.restore_password_submit_button_container);
        String sent = restore.getString(R.string.change_password_restore_sent_email_text, EMAIL);
        until(() -> sent.equals(text(restore, R.id.restore_password_text)));

        LoginActivityContainer.startChangePassword(app, backend.passwordResetToken(EMAIL));
        Activity reset = startedLoginScreen(app);
        fill(reset, "Host2027xx", "Host2027xx");
        click(reset, R.id.change_password_submit_button_container);
        until(() -> showsText(reset, reset.getString(R.string.myviafree_password_changed)));

        LoginActivityContainer.startChangeEmail(app);
        Activity email = startedLoginScreen(app);
        assertEquals(EMAIL, field(email, R.id.change_password_first_password).getText().toString());
        fill(email, "anna.berg@example.org", "Host2027xx");
        click(email, R.id.change_password_submit_button_container);
        until(() -> showsText(email, email.getString(R.string.myviafree_email_changed)));

        logIn("anna.berg@example.org", "Host2027xx");
    }

    private static android.widget.EditText field(Activity activity, int layoutId) {
        return ((TextInputLayout) LoginTestSupport.find(activity, layoutId)).getEditText();
    }

    private static void fill(Activity activity, String first, String second) {
        field(activity, R.id.change_password_first_password).setText(first);
        field(activity, R.id.change_password_second_password).setText(second);
    }
}
