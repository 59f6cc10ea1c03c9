/*
 * Binds the login onboarding fragment's pager and tab fields to a ViewPager and a TabLayout found
 * in the given root, and clears both in unbind.
 */
package com.quanero.android.main.loginonboarding;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class LoginOnBoardingFragment_ViewBinding implements Unbinder {
    private LoginOnBoardingFragment target;

    public LoginOnBoardingFragment_ViewBinding(LoginOnBoardingFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing or the view has a different
        // class.
        target.pager = Utils.findRequiredViewAsType(source, R.id.login_onboarding_pager, "field 'pager'", ViewPager.class);
        target.tab = Utils.findRequiredViewAsType(source, R.id.login_onboarding_tab, "field 'tab'", TabLayout.class);
    }

    @Override
    public void unbind() {
        LoginOnBoardingFragment target = this.target;
        // Only the first unbind succeeds. Any later call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
        target.tab = null;
    }
}
