/*
 * Turns content-page click callbacks into analytics events and screen launches. Subclasses supply
 * the activity, login session and tracker. Each handler reports the click under the screen name
 * given at construction, or under a fixed label, then opens the series, player, theme, login or
 * category screen. onRemoveVideoClicked and onRemoveSeriesClicked are not implemented here, so concrete
 * subclasses must provide them.
 */
package com.quanero.android.contentpage

import android.widget.Toast
import com.quanero.android.categorydetails.CategoryDetailsActivity
import com.quanero.android.common.BaseActivity
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.models.PlaybackType
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import com.quanero.android.common.ui.PlayerNavigator
import com.quanero.android.common.ui.getAgeRating
import com.quanero.android.common.ui.getLoginRequiredImageUrl
import com.quanero.android.common.ui.getLoginRequiredMessage
import com.quanero.android.common.ui.isLoginRequired
import com.quanero.android.login.LoginActivityContainer
import com.quanero.android.seriespage.SeriesActivity
import se.quanero.android.R

abstract class ContentNavigator(private val screenName: String) : ContentAdapter.ContentListener {
    /**
     * Nullable: onSeriesClicked and onPlayClicked do nothing when it is null, while onThemeClicked
     * and onCategoryClicked require it to be set.
     */
    abstract val activity: BaseActivity?
    abstract val userService: LoginSession
    abstract val tracker: AnalyticsTracker

    override fun onSeriesClicked(item: ProgramObject, lowResImageUrl: String?, gaTrackingName: String) {
        if (activity != null) {
            // The episode title is preferred for tracking, so an item with episode "Ep 3" is
            // tracked as "Ep 3", and one without an episode is tracked under its own title.
            val episodeName = item.episode?.title ?: item.title

            tracker.trackFormatClickWithVariant(screenName, gaTrackingName, episodeName)

            // The click is tracked before this check, so it is counted even when there is no
            // series link and only the long "content unavailable" toast appears.
            if (item.links?.series?.href != null) {
                SeriesActivity.launch(activity!!, item.links.series.href, lowResImageUrl)
            } else {
                activity?.let {
                    val toast = Toast.makeText(it, R.string.error_content_unavailable, Toast.LENGTH_LONG)
                    toast.show()
                }
            }
        }
    }

    override fun onPlayClicked(item: ProgramObject, gaTrackingName: String) {
        // The local copy lets the rest of the method use a non-null activity, and returns before
        // tracking when there is none.
        val activity = activity ?: return

        // Sport clips are never cast
        val isChromeCasting = if (item.isSportClip()) false else activity.isCastSessionActive

        tracker.trackVideoClick(item.links?.video?.href, screenName, gaTrackingName)
        PlayerNavigator.openVideo(
            activity,
            item.getGuidAsLong(),
            -1,
            item.links?.programLink?.href,
            isChromeCasting,
            item.isLoginRequired(),
            item.getLoginRequiredMessage(),
            item.getLoginRequiredImageUrl(),
            userService.isLoggedIn,
            PlaybackType.DEFAULT,
            item.getAgeRating(),
            tracker
        )
    }

    override fun onThemeClicked(themeUrl: String, gaTrackingName: String) {
        // Nothing is tracked here; gaTrackingName is only forwarded to the theme screen.
        ThemePageActivity.start(activity!!, themeUrl, gaTrackingName)
    }

    override fun onStartPageClicked(gaTrackingName: String) {
        // Tracked under the fixed label "start page" rather than screenName.
        tracker.trackAuthenticationClick("start page", gaTrackingName)
        LoginActivityContainer.startCheckIfUserExists(activity)
    }

    override fun onCategoryClicked(name: String, categoryUrl: String, componentName: String, gaTrackingName: String) {
        // Tracks componentName, while gaTrackingName is passed on to the category screen.
        tracker.trackFormatClickAction(screenName, componentName)
        CategoryDetailsActivity.launch(activity!!, name, categoryUrl, gaTrackingName)
    }
}
