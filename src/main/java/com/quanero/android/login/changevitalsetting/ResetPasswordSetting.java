/*
 * Supplies the password-reset setup for the shared settings screen: new-password and confirmation
 * hints, a masked text input type, the labels, and a submit listener. The listener calls the
 * view's submitResetPassword, which checks that both fields match before sending them with the
 * token.
 */
package com.quanero.android.login.changevitalsetting;

import android.text.InputType;
import android.view.View;

import com.quanero.android.login.callback.VitalSettingPresenter;

import se.quanero.android.R;

public class ResetPasswordSetting extends VitalSettingPresenter {

    public ResetPasswordSetting(VitalSettingPresenter.VitalSettingView presenterView) {
        super(presenterView);
    }

    @Override
    public View.OnClickListener getSubmitClickListener() {
        // The lambda goes through onSubmitClicked, which ignores the clicked view and calls the
        // view's submitResetPassword.
        return view -> this.onSubmitClicked(view);
    }

    private void onSubmitClicked(View view) {
        this.view.submitResetPassword();
    }

    @Override
    public int getNewValueHintResId() {
        return R.string.change_password_hint_new_password;
    }

    @Override
    public int getValidationHintResId() {
        return R.string.change_password_hint_new_password_confirm;
    }

    @Override
    public int getInputType() {
        // The fragment enables the password visibility toggle only when it sees exactly this
        // combination.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    @Override
    public int getSubmitTextResId() {
        return R.string.change_password_confirm_new_password;
    }

    @Override
    public int getClarificationTextResId() {
        return R.string.change_password_we_use_same_login_explanation;
    }
}
