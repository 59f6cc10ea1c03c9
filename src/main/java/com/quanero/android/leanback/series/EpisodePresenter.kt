/*
 * Binds episode cards for the series page. Each card shows an image, title and duration, plus an
 * optional progress bar when the item is paired with a StreamProgress. Binding installs an
 * EpisodeFocusListener on the card, so focus toggles the play button and title colour.
 * HorizontalRowPresenter calls the same listener to report row selection, which shows or hides the
 * dim overlay. One overlayHidden flag is shared by every card this presenter creates or binds, and both
 * creating and binding views read it.
 */
package com.quanero.android.leanback.series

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
import com.quanero.android.common.ui.chooseValue
import com.quanero.android.common.ui.loadImageInto
import com.quanero.android.common.ui.setTextOrHide
import se.quanero.android.R

class EpisodePresenter(context: Context) : Presenter() {

    /**
     * getDimension returns a float that is truncated to whole pixels; these sizes are passed to
     * the image loader.
     */
    private val episodeWidth = context.resources.getDimension(R.dimen.tv_series_page_episode_width).toInt()
    private val episodeHeight = context.resources.getDimension(R.dimen.tv_series_page_episode_height).toInt()

    /**
     * Written by any card's setNonFocusOverlayHidden, so it reflects the last row-selection call across all
     * rows using this presenter.
     */
    private var overlayHidden = false

    class EpisodeViewHolder(itemView: View) : Presenter.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.tv_series_episode_image)
        val titleView: TextView = itemView.findViewById(R.id.tv_series_episode_title)
        val progressBar: ProgressBar = itemView.findViewById(R.id.tv_series_episode_item_progress)
        val durationView: TextView = itemView.findViewById(R.id.tv_series_episode_duration)
        val playButtonView: ImageView = itemView.findViewById(R.id.tv_series_episode_play_button)
        val overlayView: View = itemView.findViewById(R.id.non_focus_overlay)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup?): Presenter.ViewHolder {
        val layout = R.layout.tv_series_episode_item
        val v = LayoutInflater.from(viewGroup?.context).inflate(layout, viewGroup, false)
        v.isFocusable = true
        v.isFocusableInTouchMode = true
        v.isSelected = false

        val overlayView = v.findViewById<View>(R.id.non_focus_overlay)
        overlayView?.visibility = chooseValue(overlayHidden, View.INVISIBLE, View.VISIBLE)
        return EpisodeViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        val holder = viewHolder as EpisodeViewHolder
        // Items are either a bare ProgramObject or a Pair of an episode and a nullable
        // StreamProgress; any other item returns early and leaves the view as it was.
        val episode = when {
            item is ProgramObject -> {
                item
            }
            item is Pair<*, *> -> {
                item.first as ProgramObject
            }
            else -> {
                return
            }
        }

        // The logo URL is preferred, and the nested image URL is used only when there is no logo.
        val imageUrl = episode.getLogoUrl() ?: episode.images?.imageUrl?.url
        holder.imageView.loadImageInto(imageUrl, episodeWidth, episodeHeight)
        holder.titleView.text = episode.title
        holder.durationView.setTextOrHide(episode.video?.duration?.displayText)
        holder.overlayView.visibility = chooseValue(overlayHidden, View.GONE, View.VISIBLE)
        // For bare ProgramObject items, the progress bar is hidden.
        if (item is Pair<*, *>) {
            val progress = item.second as StreamProgress?
            if (progress != null) {
                holder.progressBar.visibility = View.VISIBLE
                holder.progressBar.max = 100
                // This is a percentage of duration; for example, position 300 with duration 1200 gives
                // 300 / 1200 * 100 = 25. A missing position counts as 0.
                holder.progressBar.progress =
                        ((progress.position?.toDouble() ?: 0.0)
                                / (progress.duration?.toDouble() ?: 1.0)
                                * 100).toInt()
            } else {
                holder.progressBar.visibility = View.GONE
            }
        } else {
            holder.progressBar.visibility = View.GONE
        }

        // Each bind replaces the listener with one bound to this holder, and its
        // OnRowSelectedListener side lets HorizontalRowPresenter find it among the grid's
        // children.
        viewHolder.view.onFocusChangeListener = object : EpisodeFocusListener() {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                holder.playButtonView.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                // The title is marked selected only while the card has focus.
                holder.titleView.isSelected = hasFocus
                v?.context?.let {
                    val colorResource = if (hasFocus) R.color.tv_light_text_focused else R.color.tv_light_text_unfocused
                    val color = ContextCompat.getColor(it, colorResource)
                    holder.titleView.setTextColor(color)
                }
            }

            override fun setNonFocusOverlayHidden(selected: Boolean) {
                // Updating the shared flag makes cards created or bound later start in the same
                // overlay state.
                overlayHidden = selected
                holder.overlayView.visibility = chooseValue(selected, View.GONE, View.VISIBLE)
            }
        }
    }

    /**
     * Nothing is released on unbind; the focus listener stays on the view until the next bind
     * replaces it.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }
}
