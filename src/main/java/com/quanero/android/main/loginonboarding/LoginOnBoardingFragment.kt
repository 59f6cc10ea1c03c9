/*
 * Hosts the login onboarding flow: a ViewPager of onboarding pages with a TabLayout indicator,
 * plus the listener contract its pages call back on. setupView builds a new pager adapter on the
 * child fragment manager and gives it the listener held here. The adapter then passes it on to its
 * create-account and finish pages.
 */
package com.quanero.android.main.loginonboarding

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import butterknife.BindView
import com.quanero.android.common.BaseFragment
import se.quanero.android.R

class LoginOnBoardingFragment : BaseFragment() {

    /**
     * Both callbacks come from button taps on the pager's pages.
     */
    interface LoginOnBoardingListener {
        fun onCreateAccountClicked()
        fun onFinishClicked()
    }

    private var listener: LoginOnBoardingListener? = null

    @BindView(R.id.login_onboarding_pager)
    protected lateinit var pager: ViewPager

    @BindView(R.id.login_onboarding_tab)
    protected lateinit var tab: TabLayout

    override fun getFragmentName(): String {
        return LoginOnBoardingFragment::class.java.simpleName
    }

    override fun setupView(view: View?, savedInstanceState: Bundle?) {
        pager.adapter = LoginOnBoardingPagerAdapter(childFragmentManager)
        tab.setupWithViewPager(pager, true)
        var adapter = pager.adapter as LoginOnBoardingPagerAdapter
        // The listener reaches the pages only here, so setListener must be called before the view
        // is set up.
        adapter.setListener(listener)
    }

    fun setListener(listener: LoginOnBoardingListener) {
        this.listener = listener
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_login_onboarding
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
