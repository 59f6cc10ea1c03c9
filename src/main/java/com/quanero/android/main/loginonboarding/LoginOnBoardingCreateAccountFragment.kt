/*
 * Shows the create-account page of the login onboarding pager and forwards a tap on its button to
 * the shared onboarding listener. The pager adapter hands the listener in through setListener;
 * with no listener or a null one, taps do nothing.
 */
package com.quanero.android.main.loginonboarding

import android.os.Bundle
import android.view.View
import butterknife.BindView
import com.quanero.android.common.BaseFragment
import se.quanero.android.R

class LoginOnBoardingCreateAccountFragment : BaseFragment() {

    /**
     * The click lambda reads this field at tap time rather than at setup, so a listener set after
     * the view is built still gets taps.
     */
    private var listener: LoginOnBoardingFragment.LoginOnBoardingListener? = null

    @BindView(R.id.login_onboarding_create_account_button)
    protected lateinit var createAccountBtn: View

    override fun getFragmentName(): String {
        return LoginOnBoardingCreateAccountFragment::class.java.simpleName
    }

    override fun setupView(view: View?, savedInstanceState: Bundle?) {
        createAccountBtn.setOnClickListener {
            listener?.onCreateAccountClicked()
        }
    }

    fun setListener(listener: LoginOnBoardingFragment.LoginOnBoardingListener?) {
        this.listener = listener
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_login_onboarding_create_account
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
