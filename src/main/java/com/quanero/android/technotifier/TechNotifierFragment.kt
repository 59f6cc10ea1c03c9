/*
 * Shows a technical notice from the content service as a bar at the bottom of the host activity,
 * while this fragment is in the foreground. On each resume it reads a section name or guid from
 * its arguments and passes both to the view model's fetchContent. It then observes the result. A
 * successful result that is a tech error with a message becomes an indefinite Snackbar, with a
 * browser action when a link is given. onPause dismisses that Snackbar. The view model must exist,
 * from onActivityCreated, before onResume or buildSnackbar run.
 */
package com.quanero.android.technotifier

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView

import com.quanero.android.contentpage.ContentPageFragment
import com.quanero.android.contentpage.ContentPageViewModel
import com.quanero.android.data.resource.Resource

import se.quanero.android.R

class TechNotifierFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; onResume and buildSnackbar both read it, so neither may run
     * earlier.
     */
    private lateinit var viewModel: ContentPageViewModel
    /**
     * Holds the most recently built Snackbar; replaced on every qualifying result and read by
     * onPause and isSnackbarShown.
     */
    private var snackbar: Snackbar? = null
    private var contentLiveData: LiveData<*>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ContentPageViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()

        // showForSection stores only the section and showForGuid only the guid, so one of these
        // two is null when fetchContent is called.
        val sectionName = arguments?.getString(ARG_NOTIFICATION_SECTION)
        val guid = arguments?.getString(ARG_NOTIFICATION_GUID)

        // Loading and error statuses, null data, non-error content and empty messages are all
        // ignored, so nothing is shown for them.
        viewModel.fetchTechNotification(sectionName, guid).also { contentLiveData = it }.observe(this, Observer { techNotificationResource ->
            if (techNotificationResource?.status == Resource.ResourceStatus.SUCCESS) {
                val techNotification = techNotificationResource.data
                if (techNotification != null && techNotification.isTechError() && techNotification.getMessage().isNotEmpty()) {
                    val text = techNotification.getMessage()
                    // Captured here so the click handler below opens the link from this result.
                    val link = techNotification.getLink()
                    val activity = activity!!
                    snackbar = buildSnackbar(activity, text)

                    // Without a link the bar gets no button; being indefinite, it then stays until
                    // onPause dismisses it.
                    if (techNotification.getLink().isNotEmpty()) {
                        snackbar?.setAction(getString(R.string.tech_notification_action)) {
                            val browserIntent = Intent(Intent.ACTION_VIEW)
                            browserIntent.data = Uri.parse(link)
                            startActivity(browserIntent)
                            snackbar?.dismiss()
                        }
                    }

                    snackbar?.show()
                }
            }
        })
    }

    /**
     * Uses the bottom navigation as parent when the activity has one and anchors the bar to its
     * top edge; otherwise it uses the window content root. Either way the bar gets the
     * notification colour, the TechNotifierText style and up to five lines of text.
     */
    private fun buildSnackbar(activity: FragmentActivity, text: String): Snackbar {
        val snackbar: Snackbar
        if (activity.findViewById<View>(R.id.bottom_navigation) != null) {
            snackbar = Snackbar.make(activity.findViewById<View>(R.id.bottom_navigation), text, Snackbar.LENGTH_INDEFINITE)
            // Place the snackbar on top of the bottom navigation
            val params = snackbar.view.layoutParams as CoordinatorLayout.LayoutParams
            params.anchorId = R.id.bottom_navigation
            params.anchorGravity = Gravity.TOP
            params.gravity = Gravity.TOP
            snackbar.view.layoutParams = params
        } else {
            snackbar = Snackbar.make(activity.findViewById<View>(Window.ID_ANDROID_CONTENT), text, Snackbar.LENGTH_INDEFINITE)
        }

        // The colour is resolved through the view model's application context rather than the
        // activity.
        snackbar.view.setBackgroundColor(ContextCompat.getColor(viewModel.getApplication(), R.color.notification_color))
        val textView = snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView
        TextViewCompat.setTextAppearance(textView, R.style.TechNotifierText)
        textView.maxLines = 5
        return snackbar
    }

    /**
     * Dismissed before super so an indefinite bar does not outlive the fragment's foreground
     * state.
     */
    override fun onPause() {
        contentLiveData?.removeObservers(this)
        if (isSnackbarShown()) {
            snackbar?.dismiss()
        }
        super.onPause()
    }

    /**
     * False when no Snackbar has been built yet; otherwise whether it is shown.
     */
    fun isSnackbarShown(): Boolean {
        return snackbar != null && snackbar!!.isShown()
    }

    companion object {
        val TAG = TechNotifierFragment::class.java.simpleName!!
        val ARG_NOTIFICATION_SECTION = "ARG_NOTIFICATION_SECTION"
        val ARG_NOTIFICATION_GUID = "ARG_NOTIFICATION_GUID"

        /**
         * A null contentPageType stores a null section name.
         */
        fun showForSection(fragmentManager: FragmentManager,
                           containerId: Int,
                           contentPageType: ContentPageFragment.ContentPageType?) {
            val bundle = Bundle()
            val techNotifierFragment = TechNotifierFragment()
            bundle.putString(ARG_NOTIFICATION_SECTION, contentPageType?.techNotifierPage)
            techNotifierFragment.arguments = bundle
            // Adds the fragment to containerId under TAG on the given manager.
            fragmentManager.beginTransaction().replace(containerId, techNotifierFragment, TAG).commitAllowingStateLoss()
        }

        fun showForGuid(fragmentManager: FragmentManager,
                           containerId: Int,
                           guid: String?) {
            val bundle = Bundle()
            val techNotifierFragment = TechNotifierFragment()
            bundle.putString(ARG_NOTIFICATION_GUID, guid)
            techNotifierFragment.arguments = bundle
            fragmentManager.beginTransaction().replace(containerId, techNotifierFragment, TAG).commitAllowingStateLoss()
        }
    }
}
