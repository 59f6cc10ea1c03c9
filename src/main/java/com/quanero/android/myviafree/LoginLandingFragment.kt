/*
 * Shows the login landing page with a welcome line built from the current user's given name.
 */
package com.quanero.android.myviafree

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.quanero.android.common.BaseFragment
import se.quanero.android.R

class LoginLandingFragment : BaseFragment() {

    override fun getFragmentName(): String {
        return LoginLandingFragment::class.java.simpleName
    }

    override fun setupView(view: View?, savedInstanceState: Bundle?) {
        if (view != null) {
            // If the view or the user_name_text view is missing, no text is set.
            view.findViewById<TextView>(R.id.user_name_text)?.let { nameView ->
                val welcomeFormat = getString(R.string.myviafree_welcome)
                // A missing user or given name falls back to an empty string, so a format such as
                // "Welcome %s" gives "Welcome " and not "Welcome null".
                val pArray = arrayOf(utils.user?.givenName ?: "")
                val welcomeText = String.format(welcomeFormat, *pArray)
                nameView.text = welcomeText
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_login_landing_page
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
