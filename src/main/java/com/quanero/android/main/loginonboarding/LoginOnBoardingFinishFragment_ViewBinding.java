/*
 * Binds LoginOnBoardingFinishFragment's finishBtn to the finish-button view in the given root and
 * releases it in unbind.
 */
package com.quanero.android.main.loginonboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class LoginOnBoardingFinishFragment_ViewBinding implements Unbinder {
    private LoginOnBoardingFinishFragment target;

    public LoginOnBoardingFinishFragment_ViewBinding(LoginOnBoardingFinishFragment target, View source) {
        this.target = target;

        target.finishBtn = Utils.findRequiredView(source, R.id.login_onboarding_finish_button, "field 'finishBtn'");
    }

    @Override
    public void unbind() {
        LoginOnBoardingFinishFragment target = this.target;
        // A second unbind throws because target was already cleared. Nulling finishBtn drops the
        // fragment's reference to the view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.finishBtn = null;
    }
}
