/*
 * Supplies the email-change setup for the shared settings screen: an email hint for the first
 * field, a password hint for the second, the email input type, the labels, and a click listener.
 * The listener forwards submit to the view's submitEmailChange, which reads the two fields in that
 * order.
 */
package com.quanero.android.login.changevitalsetting;

import android.text.InputType;
import android.view.View;

import com.quanero.android.login.callback.VitalSettingPresenter;

import se.quanero.android.R;

public class ChangeEmailSetting extends VitalSettingPresenter {

    public ChangeEmailSetting(VitalSettingPresenter.VitalSettingView presenterView) {
        super(presenterView);
    }

    @Override
    public View.OnClickListener getSubmitClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeEmailSetting.this.view.submitEmailChange();
            }
        };
    }

    @Override
    public int getNewValueHintResId() {
        return R.string.your_new_email;
    }

    @Override
    public int getValidationHintResId() {
        return R.string.your_password;
    }

    @Override
    public int getInputType() {
        // This is not the text plus password combination, so the fragment leaves the password
        // visibility toggle off for this flow.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    @Override
    public int getSubmitTextResId() {
        return R.string.change_email_title;
    }

    @Override
    public int getClarificationTextResId() {
        return R.string.login_change_email_we_use_same_login_explanation;
    }
}
