/*
 * Describes one flow of the change-vital-setting screen (update password, reset password, change
 * email): the hints of its two fields, the input type of the first, the labels, and the click
 * listener that hands the submit back to the screen. The screen is the VitalSettingView given to
 * the constructor.
 */
package com.quanero.android.login.callback;

import android.support.annotation.StringRes;
import android.view.View;

public abstract class VitalSettingPresenter {

    protected final VitalSettingView view;

    public VitalSettingPresenter(VitalSettingView view) {
        this.view = view;
    }

    public abstract View.OnClickListener getSubmitClickListener();

    @StringRes
    public abstract int getNewValueHintResId();

    @StringRes
    public abstract int getValidationHintResId();

    /**
     * The InputType of the first field.
     */
    public abstract int getInputType();

    @StringRes
    public abstract int getSubmitTextResId();

    @StringRes
    public abstract int getClarificationTextResId();

    /**
     * The screen: each flow's submit listener calls its one method.
     */
    public interface VitalSettingView {
        void submitPasswordChange();

        void submitResetPassword();

        void submitEmailChange();
    }
}
