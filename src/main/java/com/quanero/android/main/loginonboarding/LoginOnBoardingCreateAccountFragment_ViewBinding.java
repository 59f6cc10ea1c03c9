/*
 * Binds LoginOnBoardingCreateAccountFragment's createAccountBtn to the create-account button view
 * in the given root, and clears it in unbind, which may run only once.
 */
package com.quanero.android.main.loginonboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class LoginOnBoardingCreateAccountFragment_ViewBinding implements Unbinder {
    private LoginOnBoardingCreateAccountFragment target;

    public LoginOnBoardingCreateAccountFragment_ViewBinding(LoginOnBoardingCreateAccountFragment target, View source) {
        this.target = target;

        // This is a plain View lookup with no type cast. A missing id raises an exception naming
        // the field.
        target.createAccountBtn = Utils.findRequiredView(source, R.id.login_onboarding_create_account_button, "field 'createAccountBtn'");
    }

    @Override
    public void unbind() {
        LoginOnBoardingCreateAccountFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.createAccountBtn = null;
    }
}
