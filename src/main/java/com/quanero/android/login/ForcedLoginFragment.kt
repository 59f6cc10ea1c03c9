/*
 * Shows a mandatory-login screen whose login and create-account buttons forward taps to a listener
 * set from outside, and reports open, button and close events to the analytics tracker. Upsell
 * text and image come from fragment arguments, falling back to remote config, and the image URL is
 * resized to screen width before loading.
 */
package com.quanero.android.login

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quanero.android.common.BaseFragment
import com.quanero.android.common.ui.ImageLoader
import se.quanero.android.R

class ForcedLoginFragment : BaseFragment() {

	companion object

	/**
	 * Must be assigned before the user taps; while it is null, taps are still tracked but nothing
	 * navigates.
	 */
	var listener: ChooseLoginMethodFragment.LoginActions? = null

	override fun getContentViewId(): Int = R.layout.fragment_forced_login_wrapper

	override fun getFragmentName(): String = "ForcedLoginFragment"

	override fun setupView(view: View?, savedInstanceState: Bundle?) {
		gaTracker.trackMandatoryLogin("open")

		view?.findViewById<View>(R.id.forced_login_login_button)?.setOnClickListener {
			gaTracker.trackMandatoryLogin("login")
			listener?.onExistingUserRequested()
		}

		view?.findViewById<View>(R.id.forced_login_create_account_button)?.setOnClickListener {
			gaTracker.trackMandatoryLogin("create account")
			listener?.onCreateAccountRequested()
		}

		// Arguments take precedence; remote config supplies the defaults
		val loginUpsellText = arguments?.getString("BUNDLE_PARAM_VIDEO_LOGIN_UPSELL_TEXT") ?: FirebaseRemoteConfig.getInstance().getString("mandatory_login_upsell_text")
		// Remote config is used only when the argument is missing and the getter returns null.
		val loginUpsellImageUrl = arguments?.getString("BUNDLE_PARAM_VIDEO_LOGIN_UPSELL_IMAGE_URL") ?: FirebaseRemoteConfig.getInstance().getString("mandatory_login_image_url")
		val resizedImageUrl = ImageLoader.resizeToScreenWidth(loginUpsellImageUrl, resources)
		view?.findViewById<TextView>(R.id.forced_login_upsell_text)?.text = loginUpsellText

		ImageLoader.loadWithPlaceholder(resizedImageUrl, view?.findViewById<ImageView>(R.id.forced_login_image))
	}

	override fun onDestroy() {
		super.onDestroy()
		// Close is tracked only if the user is still logged out, so leaving after a successful
		// login records no close event.
		if (!utils.isLoggedIn) {
			gaTracker.trackMandatoryLogin("close")
		}
	}
}
