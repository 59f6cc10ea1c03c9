/*
 * Presents program cards for TV rows from either a bare ProgramObject or a Pair of a ProgramObject
 * and its StreamProgress. Each tile is inflated once, with its child views cached in
 * VideoViewHolder. Binding fills in the image, titles, badge, an optional availability label and,
 * for pairs, a watched-progress bar. A TvCardFocusListener attached on first bind shows the
 * episode line and play button only while the card is focused. The presenter-wide overlayHidden
 * flag is shared by every card this presenter creates, so an overlay change reported by one card's
 * listener carries over to tiles inflated later.
 */
package com.quanero.android.leanback.startpage

import android.content.Context
import android.support.v17.leanback.widget.Presenter
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.data.rest.dto.StreamProgress
import com.quanero.android.common.ui.DateFormatter
import com.quanero.android.common.ui.PlayerNavigator
import com.quanero.android.common.ui.chooseValue
import com.quanero.android.common.ui.loadImageInto
import com.quanero.android.common.ui.setBadgeImage
import com.quanero.android.common.ui.setTextOrHide
import com.quanero.android.leanback.TvCardFocusListener
import se.quanero.android.R

class VideoCardPresenter(context: Context, private val timeAspectMode: TimeDisplayMode = TimeDisplayMode.DO_NOT_SHOW) : Presenter() {
    /**
     * The card size in pixels is read once from resources and passed to image loading, so images
     * are requested at tile size.
     */
    private val cardWidth = context.resources.getDimension(R.dimen.tv_card_width).toInt()
    private val cardHeight = context.resources.getDimension(R.dimen.tv_card_height).toInt()

    private var overlayHidden: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        val tile = LayoutInflater.from(parent?.context).inflate(R.layout.tv_video_item, parent, false)
        tile.isFocusable = true
        tile.isFocusableInTouchMode = true
        tile.isSelected = false
        // New tiles start with the overlay state last reported through setNonFocusOverlayHidden;
        // tiles that already exist keep theirs.
        tile.findViewById<View>(R.id.non_focus_overlay)?.visibility = if (overlayHidden) View.INVISIBLE else View.VISIBLE
        return VideoViewHolder(tile)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // A Pair item must hold a ProgramObject first or the cast throws; items of any other type
        // return before anything is bound.
        val program = when (item) {
            is ProgramObject -> item
            is Pair<*, *> -> item.first as ProgramObject
            else -> return
        }
        val videoViewHolder = viewHolder as VideoViewHolder
        val context = viewHolder.view.context

        // Uses the program's logo URL first and falls back to the image URL under images; either
        // may be null.
        val imageUrl = program.getLogoUrl() ?: program.images?.imageUrl?.url
        videoViewHolder.image.loadImageInto(imageUrl, cardWidth, cardHeight)

        val playButton = videoViewHolder.playButton
        videoViewHolder.title.text = program.episode?.title
        // Shows the program title and the relative broadcast time joined by joinDetails as
        // "<title> | <time text>".
        videoViewHolder.episodeName.text = joinDetails(
                program.title ?: "",
                DateFormatter.formatTimeAgoWithCase(context.applicationContext, program.broadcast?.start, true))

        // Install the card focus listener only once per card view
        if (viewHolder.view.onFocusChangeListener !is TvCardFocusListener) {
            // Card views are recycled, so the type check above keeps one listener per view. The
            // listener holds this holder's views and toggles their visibility and title selection
            // on focus.
            viewHolder.view.onFocusChangeListener = object : TvCardFocusListener(viewHolder.view.context, viewHolder.view, videoViewHolder.title) {
                override fun onFocusStateChanged(view: View, hasFocus: Boolean) {
                    val visibilityAndroidConstant = if (hasFocus) View.VISIBLE else View.INVISIBLE
                    videoViewHolder.episodeName.visibility = visibilityAndroidConstant
                    playButton.visibility = visibilityAndroidConstant
                    videoViewHolder.title.isSelected = hasFocus
                }

                override fun setNonFocusOverlayHidden(isHidden: Boolean) {
                    super.setNonFocusOverlayHidden(isHidden)

                    // Remember the overlay state for cards created later
                    overlayHidden = isHidden
                }
            }
        }

        when (timeAspectMode) {
            TimeDisplayMode.DO_NOT_SHOW -> videoViewHolder.daysLeftLabel.visibility = View.GONE
            TimeDisplayMode.SHOW_TIME_REMAINING -> {
                if (program.availability?.end != null) {
                    videoViewHolder.daysLeftLabel.setTextOrHide(DateFormatter.formatTimeUntil(context, program.availability?.end))
                    // With fewer than ten days left, e.g. 3, the label gets white text on the
                    // soon-unavailable background. With 10 or more, e.g. 12, it gets black text on
                    // the regular time-remaining background. The label is hidden when endDate is null.
                    val soonUnavailable = PlayerNavigator.daysUntil(program.availability?.end) < 10
                    videoViewHolder.daysLeftLabel.setTextColor(ContextCompat.getColor(context,
                            chooseValue(soonUnavailable, R.color.white, R.color.black)))
                    videoViewHolder.daysLeftLabel.setBackgroundResource(chooseValue(soonUnavailable,
                            R.drawable.tv_time_tabel_soon_unavailable_bg, R.drawable.tv_time_label_time_remaining_bg))
                } else {
                    videoViewHolder.daysLeftLabel.visibility = View.GONE
                }
            }
        }

        if (item is Pair<*, *>) {
            videoViewHolder.progress.visibility = View.VISIBLE
            val progress = item.second as StreamProgress?
            videoViewHolder.progress.max = 100
            // Computes percent watched. For example, position 30000 and duration 120000 give 0.25
            // * 100 = 25, and a null progress gives 0 / 1 = 0.
            videoViewHolder.progress.progress = ((progress?.position ?: 0L).toDouble() / (progress?.duration ?: 1L).toDouble() * 100).toInt()
        } else {
            videoViewHolder.progress.visibility = View.GONE
            videoViewHolder.progress.progress = 0
        }

        program.setBadgeImage(videoViewHolder.logo)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

    /**
     * Joins the two parts with a spaced pipe, e.g. "A" and "B" give "A | B".
     */
    private fun joinDetails(first: String, second: String) = "$first | $second"

    /**
     * Looks up the child views once per inflated tile, so binding does not search the view
     * hierarchy again.
     */
    class VideoViewHolder(itemView: View) : Presenter.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.tv_video_item_image)
        val playButton: ImageView = itemView.findViewById(R.id.tv_video_item_play_button)
        val title: TextView = itemView.findViewById(R.id.tv_video_item_title)
        val progress: ProgressBar = itemView.findViewById(R.id.tv_video_item_progress)
        val episodeName: TextView = itemView.findViewById(R.id.tv_video_item_episode_name)
        val daysLeftLabel: TextView = itemView.findViewById(R.id.tv_video_broadcast_days_left_label)
        val logo: ImageView = itemView.findViewById(R.id.logo_imageView)
    }

    /**
     * Selects whether the video card shows the remaining availability time.
     */
    enum class TimeDisplayMode {
        DO_NOT_SHOW,
        SHOW_TIME_REMAINING
    }
}
