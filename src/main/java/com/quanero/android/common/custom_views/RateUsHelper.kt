/*
 * Decides when to show the rating prompt and collects the videos that count towards it.
 * recordRatingEvent stores videos watched to at least 90%, up to five of them. showIfEligible
 * opens RateUsDialogBuilder once five are stored and the install age, crash-free time, enablement
 * flag and dialog cooldown checks all pass. The dialog's buttons reset the count and the cooldown.
 */
package com.quanero.android.common.custom_views

import android.content.Context
import com.quanero.android.BaseApplication
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import com.quanero.android.common.ui.Logger

object RateUsHelper {

    private val TAG = "RateUsDialog"

    // Limits in milliseconds: 14 days since first opened, 7 days since last crash,
    // 182 days since the dialog was last shown.
    fun showIfEligible(context: Context, analytics: AnalyticsTracker) {
        val baseApplication = BaseApplication.getInstance()

        // Logs each criterion on its own line, so a failing condition can be spotted in debug
        // output.
        Logger.debugFormat(TAG, "criterias:\n" +
                "isAppRatingEnabled: %s\n" +
                "enough time after app installed passed: %s\n" +
                "amount of watched videos: %s/5\n" +
                "enough time since last crash: %s\n" +
                "enough time since dialog was shown: %s",
                baseApplication.isAppRatingEnabled(),
                baseApplication.getTimeSinceFirstOpened() >= 1209600000L,
                baseApplication.getRatingVideosWatched().size,
                baseApplication.getTimeSinceLastCrash() >= 604800000L,
                baseApplication.getTimeSinceRatingDialogShown() >= 15724800000L)

        if (baseApplication.getTimeSinceFirstOpened() >= 1209600000L &&
                baseApplication.getRatingVideosWatched().size >= 5 &&
                baseApplication.getTimeSinceLastCrash() >= 604800000L &&
                baseApplication.isAppRatingEnabled() &&
                baseApplication.getTimeSinceRatingDialogShown() >= 15724800000L) {

            RateUsDialogBuilder(context, analytics).show()
        }
    }


    fun recordRatingEvent(videoId: String?, watched: Long?, total: Long?) {
        if (videoId != null && watched != null && total != null) {
            val baseApplication = BaseApplication.getInstance()
            val timeSinceDialog = baseApplication.getTimeSinceRatingDialogShown()
            // A value of 0 falls outside this range, so recording goes ahead; so does any value
            // from the 182-day mark on.
            if (timeSinceDialog in 1L..15724799999L) {
                // does not record event if the dialog had been shown recently
                return
            }

            // Once five videos are stored nothing more is added, which caps the list at the count
            // showIfEligible needs.
            if (baseApplication.getRatingVideosWatched().size < 5) {
                // For example, 540 of 600 gives 0.9, which meets the threshold and saves the id.
                val viewingRatio = watched.toDouble() / total.toDouble()
                if (viewingRatio >= getRatingThreshold()) {
                    baseApplication.saveWatchedVideoForRatingDialog(videoId)
                }
            }
        }
    }

    fun getRatingThreshold(): Double {
        return 0.9
    }
}
