/*
 * Asks the viewer to confirm a minimum age before a program plays, on a guided yes/no screen.
 * Injection runs in the initializer, so userService and the tracker are ready before any callback.
 * onAttach then builds the yes and no actions, which must exist before the action list is filled.
 * The program comes from the EXTRA_PLAY_PROGRAM argument. The yes id opens that program's video
 * and closes the activity, and the no id only closes it.
 */
package com.quanero.android.leanback

import android.content.Context
import android.os.Bundle
import android.support.v17.leanback.app.GuidedStepSupportFragment
import android.support.v17.leanback.widget.GuidanceStylist
import android.support.v17.leanback.widget.GuidedAction
import android.support.v4.content.ContextCompat
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.models.PlaybackType
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import com.quanero.android.common.ui.openVideo
import javax.inject.Inject
import se.quanero.android.R

class AgeConfirmFragment : GuidedStepSupportFragment() {

    @Inject
    protected lateinit var userService: LoginSession
    @Inject
    protected lateinit var googleAnalyticsIHelper: AnalyticsTracker

    private lateinit var confirmAgeAction: GuidedAction
    private lateinit var cancelAction: GuidedAction

    init {
        BaseApplication.getInstance().component.inject(this)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        confirmAgeAction = GuidedAction.Builder(context)
                .title(R.string.common_button_yes)
                .id(ACTION_YES)
                .build()

        cancelAction = GuidedAction.Builder(context)
                .title(R.string.common_button_no)
                .id(ACTION_NO)
                .build()
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // The program argument is required: if the arguments or the parcelable are missing, the
        // cast fails with an exception.
        val programObject = arguments?.getParcelable<ProgramObject>("EXTRA_PLAY_PROGRAM") as ProgramObject
        // The parental rating fills both format arguments of the message.
        val description = getString(R.string.videoplayer_minimum_age, programObject.parentalRating, programObject.parentalRating)
        val breadcrumb: String? = null
        val title: String? = null
        val icon = ContextCompat.getDrawable(requireContext(), R.mipmap.ic_launcher)
        return GuidanceStylist.Guidance(title, description, breadcrumb, icon)
    }

    /**
     * Adds the yes action first, then no, using the actions built in onAttach.
     */
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.add(confirmAgeAction)
        actions.add(cancelAction)
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        when (action?.id) {
            ACTION_YES -> {
                val programObject = arguments?.getParcelable<ProgramObject>("EXTRA_PLAY_PROGRAM") as ProgramObject
                // Playback always starts at position zero without a second age check, and the
                // current login state is passed along.
                programObject.openVideo(activity!!, userService.isLoggedIn, googleAnalyticsIHelper, PlaybackType.DEFAULT, parentSeasonId = 0L, ignoreAgeRating = true)
                activity!!.finish()
            }
            ACTION_NO -> activity!!.finish()
        }
    }

    companion object {
        private const val ACTION_YES = 0L
        private const val ACTION_NO = 1L
    }
}
