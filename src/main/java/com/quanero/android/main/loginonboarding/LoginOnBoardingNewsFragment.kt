/*
 * Shows the news page, the first page of the login onboarding pager. It only supplies its layout
 * and name, wires no views and takes no listener.
 */
package com.quanero.android.main.loginonboarding

import android.os.Bundle
import android.view.View
import com.quanero.android.common.BaseFragment
import se.quanero.android.R

class LoginOnBoardingNewsFragment : BaseFragment() {

    override fun getFragmentName(): String {
        return LoginOnBoardingNewsFragment::class.java.simpleName
    }

    override fun setupView(view: View?, savedInstanceState: Bundle?) {
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_login_onboarding_news
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
