/*
 * Builds the non-cancelable app rating prompt. Both buttons log the choice to analytics, store the
 * current time as when the dialog was shown, and clear the watched-video list. This keeps
 * RateUsHelper from offering the prompt again or counting videos during the cooldown. Accepting
 * also opens the app's store listing.
 */
package com.quanero.android.common.custom_views

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.quanero.android.BaseApplication
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import se.quanero.android.R

internal class RateUsDialogBuilder(mContext: Context, mAnalytics: AnalyticsTracker) : AlertDialog.Builder(mContext) {
    private val context = mContext
    private val analytics = mAnalytics

    init {
        // Back and outside taps cannot dismiss the dialog, so the user has to choose one of the
        // buttons.
        setCancelable(false)
        setMessage(context.getString(R.string.rate_us_dialog_title))

        setPositiveButton(context.getString(R.string.rate_us_dialog_yes),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        analytics.trackRatingPopup("rate")
                        val appPackageName = context.packageName
                        BaseApplication.getInstance().setTimeSinceRatingDialogShown(System.currentTimeMillis())
                        BaseApplication.getInstance().clearRatingVideosWatched()

                        try {
                            // Tries the store app's market scheme first; if no activity handles
                            // it, falls back to the store's web page.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)))
                        } catch (anfe: ActivityNotFoundException) {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
                        }
                    }
                })

        setNegativeButton(context.getString(R.string.rate_us_dialog_no),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        analytics.trackRatingPopup("close")
                        // Declining resets the same state as accepting, so the next prompt waits
                        // for the full cooldown and five new qualifying videos.
                        BaseApplication.getInstance().setTimeSinceRatingDialogShown(System.currentTimeMillis())
                        BaseApplication.getInstance().clearRatingVideosWatched()
                    }
                })
    }
}
