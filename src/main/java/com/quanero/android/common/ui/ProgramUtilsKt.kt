/*
 * Kotlin extensions shared by UI code. Flag checks look for fixed strings in ProgramObject.flags
 * and treat null flags as false. Those checks drive the badge choice, the temporal label and
 * openVideo, which sends a click to an age screen, a login screen, a cast session or the player.
 * Image helpers pass the URL through ImageLoader.resizeUrl before loading it.
 */
package com.quanero.android.common.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.support.v17.leanback.widget.ObjectAdapter
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quanero.android.BaseApplication
import com.bumptech.glide.request.RequestOptions
import com.quanero.android.chromecast.ChromeCastActivity
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.models.PlaybackType
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import com.quanero.android.leanback.TVActivity
import com.quanero.android.startpage.StartPageBlob
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity
import se.quanero.android.R
import java.util.Calendar

/**
 * Null or empty text hides the view with GONE, so it takes no layout space; other text makes the
 * view visible again, which also restores a recycled view that was hidden before.
 */
fun TextView.setTextOrHide(text: CharSequence?) {
    if (TextUtils.isEmpty(text)) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        setText(text)
    }
}

fun StartPageBlob.setStartPageTextOrHide(text: CharSequence?) {
    if (TextUtils.isEmpty(text)) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        setText(text.toString())
    }
}

fun ProgramObject.isQuaneroExclusive() = flags?.contains("is_quanero_exclusive") ?: false
fun ProgramObject.isOneOff() = flags?.contains("one_off") ?: false
fun ProgramObject.isNewSeries() = flags?.contains("new_series") ?: false

/**
 * A null wrapper counts as empty for all three lists, so the result is false.
 */
fun Block.hasAnyContent(): Boolean =
    !this.programWrapper?.programList.isNullOrEmpty() ||
            !this.programWrapper?.channels.isNullOrEmpty() ||
            !this.programWrapper?.categories.isNullOrEmpty()

fun Block.isHeaderItem(): Boolean =
    this.blockType == "category-header" || this.blockType == "channel-header"


fun ProgramObject.isLive() = type == "live"

fun Block.isUserContent() = TextUtils.equals(contentType, "userContent")

/**
 * Any non-null parentalRating maps to 18 whatever it contains, and null maps to null; openVideo
 * treats any positive value as restricted.
 */
fun ProgramObject.getAgeRating() : Int? {
    val rating = if (parentalRating == null) {
        null
    } else {
        18
    }

    return rating
}

fun ProgramObject.isShowChannelBug() = flags?.contains("show_thumbnail_channelbug") ?: false

fun ProgramObject.getTemporalContextLabel(): String? {
    // Only a tag whose name contains "temporal_context" and whose value is exactly "2" produces a
    // label.
    val hasTemporalContext = this.tags?.firstOrNull { it.name.contains("temporal_context") && it.value == "2" }
    if ( hasTemporalContext != null) {

        // One-off outranks new series, so a program with both flags gets the one-off string; a
        // program with neither flag gets the new season string.
        return when {
            this.isOneOff() -> BaseApplication.getInstance().getString(R.string.startpage_temporal_context_new_on_quanero)
            this.isNewSeries() -> BaseApplication.getInstance().getString(R.string.startpage_temporal_context_new_series)
            else -> BaseApplication.getInstance().getString(R.string.startpage_temporal_context_new_season)
        }
    }
    return null
}

/**
 * The channel bug outranks the exclusive flag; if the bug is wanted but the first channel has no
 * logo URL, the view is hidden instead of showing the exclusive badge.
 */
fun ProgramObject.setBadgeImage(imageView: ImageView) {
    if (this.isShowChannelBug()) {
        val logoUrl = BaseApplication.getInstance().getChannel(this.channels?.firstOrNull()?.name)?.images?.logo?.url

        if (logoUrl != null) {
            imageView.visibility = View.VISIBLE
            imageView.loadImageInto(logoUrl, 0, imageView.height)
        } else {
            imageView.visibility = View.GONE
        }
    } else if (this.isQuaneroExclusive()) {
        imageView.visibility = View.VISIBLE
        imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, R.drawable.ic_featurebox_quanero_exclusive))
    } else {
        imageView.visibility = View.GONE
    }
}

fun ProgramObject.isLoginRequired() = flags?.contains("login_required") ?: false
fun ProgramObject.getLoginRequiredMessage() = this.video?.loginRequired?.message
fun ProgramObject.getLoginRequiredImageUrl() = this.video?.loginRequired?.image?.url

/**
 * Does nothing unless hasLink() is true. The age check runs first unless ignoreAgeRating is set.
 * Next, a login-required program with no logged-in user opens the TV video screen. Otherwise two
 * analytics events fire, and playback starts either by casting or in ExoPlayerActivity.
 */
fun ProgramObject.openVideo(
    activity: Activity,
    loggedIn: Boolean,
    googleAnalyticsIHelper: AnalyticsTracker,
    playerInitiator: PlaybackType = PlaybackType.DEFAULT,
    isCasting: Boolean = false,
    parentSeasonId: Long = -1,
    ignoreAgeRating: Boolean = false
) {
        if (this.hasLink()) {
            if (!ignoreAgeRating) {
                val ageRating = this.getAgeRating()
                // Elvis binds tighter than >, so this is (ageRating ?: 0) > 0; a null rating
                // becomes 0 and passes.
                if (ageRating ?: 0 > 0) {
                    TVActivity.startAgeRestriction(activity, this)
                    return
                }
            }

            if (this.isLoginRequired() && !loggedIn) {
                TVActivity.startLogin(activity, this)
            } else {
                if (isCasting) {
                    googleAnalyticsIHelper.trackFirebaseEvent("openVideo_click")
                    googleAnalyticsIHelper.trackFirebaseEvent("castView_from_videoClick")
                    // Casting does nothing when the program link is null, and it always starts at
                    // position 0.
                    this.links?.programLink?.href?.let {
                        ChromeCastActivity.start(activity, it, 0L)
                    }
                } else {
                    googleAnalyticsIHelper.trackFirebaseEvent("openVideo_click")
                    googleAnalyticsIHelper.trackFirebaseEvent("playerView_from_videoClick")
                    activity.startActivity(
                        ExoPlayerActivity.createIntent(
                            activity,
                            this.links?.programLink?.href,
                            parentSeasonId,
                            playerInitiator
                        )
                    )
                }
            }


        }
}

fun ImageView.loadImageInto(url: String?, width: Int = 0, height: Int = 0): String {
    val resizedUrl = ImageLoader.resizeUrl(url, width, height)
    ImageLoader.loadWithPlaceholder(resizedUrl, this)
    return resizedUrl
}

/**
 * Works like loadImageInto, but loads through loadWithRequestOptions with the given placeholder.
 */
fun ImageView.loadImageWithPlaceholder(url: String?, width: Int = 0, height: Int = 0, placeholder: Drawable?): String {
    val resizedUrl = ImageLoader.resizeUrl(url, width, height)
    ImageLoader.loadWithRequestOptions(resizedUrl, this, RequestOptions.noTransformation(), placeholder)
    return resizedUrl
}

/**
 * Skips the block when the activity is null or finishing.
 */
inline fun runIfActive(activity: android.support.v4.app.FragmentActivity?, block: ()->Unit) {
    if (activity != null && !activity.isFinishing) {
        block()
    }
}

/**
 * Uses size() as the loop bound and passes each get(idx) to action after a cast to T; because T is
 * reified, an item of another type throws ClassCastException.
 */
inline fun <reified T : Any> ObjectAdapter.forEachItem(action: (T) -> Unit) {
    val length = this.size()
    if (length > 0) {
        for (idx in 0 until length) {
            action(this.get(idx) as T)
        }
    }
}

/**
 * Walks the items the same way as forEachItem but stops at the first match; returns null when
 * nothing matches or the bound is zero.
 */
inline fun <reified T : Any> ObjectAdapter.findItem(predicate: (T) -> Boolean): T? {
    val length = this.size()
    var firstSatisfyingItem: T? = null
    if (length > 0) {
        for (idx in 0 until length) {
            val currentItem = this.get(idx) as T
            if (predicate(currentItem)) {
                firstSatisfyingItem = currentItem
                break
            }
        }
    }
    return firstSatisfyingItem
}

/**
 * Edits the program lists in place. Only blocks whose first program has a video are scanned; the
 * other blocks keep all their programs.
 */
fun List<Block>.removeUnavailableItems() {
    this.filter {
        it.programWrapper?.programList?.firstOrNull()?.video != null
    }.forEach { block ->
        val iterator = (block.programWrapper?.programList as? MutableList<ProgramObject>)?.iterator()

        //Removes items which is before start and after end date from availability
        while (iterator != null && iterator.hasNext()) {
            val program = iterator.next()
            // A program is removed when its end is not after now or its start is after now, and a
            // missing date keeps it. For example, a program that started yesterday and ends
            // tomorrow stays, while one that ended yesterday is removed.
            if (program.availability?.end?.let { !DateFormatter.isAfter(it, Calendar.getInstance().time) } == true)
                iterator.remove()
            else if (program.availability?.start?.let { DateFormatter.isAfter(it, Calendar.getInstance().time) } == true)
                iterator.remove()
        }
    }
}

/**
 * Runs exactly one lambda; both default to no-ops, so the caller can supply just one branch.
 */
inline fun  runIfElse(condition: Boolean, actionIsTrue : ()->Unit = {},
                      actionIsFalse: ()->Unit = {}) {
    if (condition) {
        actionIsTrue.invoke()
    } else {
        actionIsFalse.invoke()
    }
}

/**
 * Both values are evaluated before the call, so only the result is chosen lazily, not the work.
 */
inline fun <reified T> chooseValue(condition: Boolean,
                      valueIsTrue: T, valueIsFalse: T ): T {
    return if (condition) {
        valueIsTrue
    } else {
        valueIsFalse
    }
}
