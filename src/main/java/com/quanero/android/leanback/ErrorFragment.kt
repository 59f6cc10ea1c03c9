/*
 * A leanback error screen with a sad-cloud image, the message passed to newInstance, and a dismiss
 * button that removes the fragment again.
 */
package com.quanero.android.leanback

import android.content.Context
import android.os.Bundle
import android.support.v17.leanback.app.ErrorSupportFragment
import android.support.v4.content.ContextCompat
import android.view.View
import tv.freewheel.ad.R

class ErrorFragment : ErrorSupportFragment() {

    companion object {
        private val TAG: String = ErrorFragment::class.java.simpleName

        private const val ERROR_MESSAGE = "ARG_ERROR_MESSAGE"

        /**
         * The message may be null; onCreate reads it back from the arguments.
         */
        fun newInstance(errorMessage: String?): ErrorFragment {
            val args = Bundle()
            val fragment = ErrorFragment()
            args.putString(ERROR_MESSAGE, errorMessage)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDefaultBackground(true)
        // app_name resolves through the imported R class, while the drawable and button text use
        // the fully qualified app R.
        setTitle(resources.getString(R.string.app_name))
        val error = arguments?.getString(ERROR_MESSAGE)
        configureError(context, error)
    }

    private fun configureError(context: Context?, errorMessage: String?) {
        // This is called from onCreate, when the fragment is attached and context is non-null,
        // which the !! relies on.
        imageDrawable = ContextCompat.getDrawable(context!!, se.quanero.android.R.drawable.lb_ic_sad_cloud)
        message = errorMessage
        buttonText = getString(se.quanero.android.R.string.tv_dialog_dismiss)
        buttonClickListener = View.OnClickListener {
            fragmentManager!!.beginTransaction()
                    .remove(this)
                    .commit()
        }
    }


}
