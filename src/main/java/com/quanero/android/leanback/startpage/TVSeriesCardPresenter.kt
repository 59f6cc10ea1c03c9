/*
 * Creates and binds tv_video_item cards for ProgramObject or FormatItem items, loading the image
 * at the card size and filling title and subtitle. Two nullable flags shape each card:
 * showInfoField shrinks the info area and ties the non-focus overlay to focus, while showOverlay
 * keeps the overlay hidden. A focus listener is attached once per view and updates the
 * presenter-wide overlayHidden flag. Only later onCreateViewHolder calls read that flag.
 */
package com.quanero.android.leanback.startpage

import android.content.Context
import android.support.v17.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.models.FormatItem
import com.quanero.android.common.ui.loadImageInto
import com.quanero.android.common.ui.setBadgeImage
import com.quanero.android.leanback.TvCardFocusListener
import se.quanero.android.R

class TVSeriesCardPresenter(
        context: Context,
        val showInfoField: Boolean? = false,
        val showOverlay: Boolean? = false
) : Presenter() {
    /**
     * Dimensions are read once from the constructing context and truncated from float to int.
     */
    private val cardWidth: Int = context.resources.getDimension(R.dimen.tv_card_width).toInt()
    private val cardHeight: Int = context.resources.getDimension(R.dimen.tv_card_height).toInt()
    private val cardLessInfoHeight: Int = context.resources.getDimension(R.dimen.tv_card_less_info_height).toInt()
    /**
     * One flag is shared by all cards of this presenter. Any card's listener can set it, but only
     * views created afterwards pick it up.
     */
    private var overlayHidden = false

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val view = inflater.inflate(R.layout.tv_video_item, parent, false)

        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.isSelected = false

        // Only exactly false takes this branch; true and null both hide the overlay.
        if (showOverlay == false) {
            val nonFocusOverLay: View? = view.findViewById(R.id.non_focus_overlay)
            if (nonFocusOverLay != null) {
                nonFocusOverLay.visibility = if (overlayHidden) View.INVISIBLE else View.VISIBLE
            }
        } else {
            val nonFocusOverLay: View? = view.findViewById(R.id.non_focus_overlay)
            if (nonFocusOverLay != null) {
                nonFocusOverLay.visibility = View.INVISIBLE
            }
        }

        // Only exactly true shrinks the info field; null behaves like false.
        if (showInfoField == true) {
            view.findViewById<View>(R.id.info_field).layoutParams.height = cardLessInfoHeight
        }

        return TVSeriesViewHolder(view)
    }

    override fun onBindViewHolder(itemViewHolder: Presenter.ViewHolder?, item: Any?) {
        val holder = itemViewHolder as TVSeriesViewHolder
        // Any item that is not a ProgramObject is cast to FormatItem, so other types throw
        // ClassCastException.
        val isProgram = item is ProgramObject

        // A program gives its card image URL and title; a FormatItem gives its image URL
        // and title.
        val (imageUrl, label) = if (isProgram) (item as ProgramObject)
                .images?.cardImage?.url to (item as ProgramObject).title
        else (item as FormatItem).imageUrl to (item as FormatItem).title

        // The subtitle is the series name for programs and the description for FormatItems; a null
        // value leaves the text empty.
        val name = if (isProgram) (item as ProgramObject).series?.title
        else (item as FormatItem).description

        if (isProgram) {
            (item as ProgramObject).setBadgeImage(holder.logoView)
        }
        holder.imageView.loadImageInto(imageUrl, cardWidth, cardHeight)

        holder.titleView.text = label
        holder.episodeNameView.text = name

        // Recycled views keep their listener, so it is created only on the first bind and captures
        // that bind's holder, which stays paired with the view.
        if (holder.view.onFocusChangeListener !is TvCardFocusListener) {
            val onFocusChangeListener = object : TvCardFocusListener(holder.view.context, holder.view, holder.titleView) {
                override fun onFocusStateChanged(view: View, hasFocus: Boolean) {
                    // When both flags are true, the showOverlay block below runs last, so the
                    // overlay stays invisible and the episode name appears only on focus.
                    if (showInfoField == true) {
                        holder.nonFocusOverlay.visibility = if (hasFocus) View.INVISIBLE else View.VISIBLE
                    } else {
                        holder.episodeNameView.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                    }
                    if (showOverlay == true) {
                        holder.nonFocusOverlay.visibility = View.INVISIBLE
                        holder.episodeNameView.visibility = if (!hasFocus) View.INVISIBLE else View.VISIBLE
                    }
                }

                override fun setNonFocusOverlayHidden(hidden: Boolean) {
                    super.setNonFocusOverlayHidden(hidden)
                    overlayHidden = hidden
                }
            }
            holder.view.onFocusChangeListener = onFocusChangeListener
        }
    }

    /**
     * Binding keeps no per-item state to release.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {}

    class TVSeriesViewHolder(view: View) : Presenter.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.tv_video_item_image)

        val titleView: TextView = view.findViewById(R.id.tv_video_item_title)
        val episodeNameView: TextView = view.findViewById(R.id.tv_video_item_episode_name)

        val nonFocusOverlay: View = view.findViewById(R.id.non_focus_overlay)
        private val progressBar: ProgressBar = view.findViewById(R.id.tv_video_item_progress)
        private val daysLeftView: TextView = view.findViewById(R.id.tv_video_broadcast_days_left_label)
        private val playButton: ImageView = view.findViewById(R.id.tv_video_item_play_button)
        val logoView: ImageView = view.findViewById(R.id.logo_imageView)

        init {
            // The progress bar, days-left label and play button are always hidden on these cards.
            progressBar.visibility = View.GONE
            daysLeftView.visibility = View.GONE
            playButton.visibility = View.GONE
        }
    }
}
