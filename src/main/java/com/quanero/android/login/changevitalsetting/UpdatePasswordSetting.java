/*
 * Supplies the password-update setup for the shared settings screen: old and new password hints, a
 * masked text input type, the labels, and a submit listener. The listener calls the view's
 * submitPasswordChange, which checks both passwords and sends them with the current user and
 * session token.
 */
package com.quanero.android.login.changevitalsetting;

import android.text.InputType;
import android.view.View;

import com.quanero.android.login.callback.VitalSettingPresenter;

import se.quanero.android.R;

public class UpdatePasswordSetting extends VitalSettingPresenter {

    public UpdatePasswordSetting(VitalSettingPresenter.VitalSettingView presenterView) {
        super(presenterView);
    }

    @Override
    public View.OnClickListener getSubmitClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdatePasswordSetting.this.view.submitPasswordChange();
            }
        };
    }

    @Override
    public int getNewValueHintResId() {
        // The first field holds the old password in this flow; submitPasswordChange reads it from
        // mNewValueField as oldPassword.
        return R.string.change_password_hint_old_password;
    }

    @Override
    public int getValidationHintResId() {
        return R.string.change_password_hint_new_password;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    @Override
    public int getSubmitTextResId() {
        return R.string.change_password_button_title;
    }

    @Override
    public int getClarificationTextResId() {
        return R.string.change_password_we_use_same_login_explanation;
    }
}
