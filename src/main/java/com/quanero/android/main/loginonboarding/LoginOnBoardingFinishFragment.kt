/*
 * Shows the last onboarding page and forwards a tap on its finish button to the shared onboarding
 * listener as onFinishClicked. The listener comes from the pager adapter through setListener and
 * is read only on tap, so taps before it is set are ignored.
 */
package com.quanero.android.main.loginonboarding

import android.os.Bundle
import android.view.View
import butterknife.BindView
import com.quanero.android.common.BaseFragment
import se.quanero.android.R

class LoginOnBoardingFinishFragment : BaseFragment() {

    private var listener: LoginOnBoardingFragment.LoginOnBoardingListener? = null

    @BindView(R.id.login_onboarding_finish_button)
    protected lateinit var finishBtn: View

    override fun getFragmentName(): String {
        return LoginOnBoardingFinishFragment::class.java.simpleName
    }

    override fun setupView(view: View?, savedInstanceState: Bundle?) {
        finishBtn.setOnClickListener {
            listener?.onFinishClicked()
        }
    }

    fun setListener(listener: LoginOnBoardingFragment.LoginOnBoardingListener?) {
        this.listener = listener
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_login_onboarding_finish
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
