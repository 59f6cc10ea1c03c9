/*
 * Binds a VideoViewHolder's image, texts, meta area, remove button, channel logo and progress bar
 * from its item view. Every lookup is required.
 */
package com.quanero.android.contentpage.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.quanero.android.common.custom_views.ChannelLogoView
import se.quanero.android.R

/**
 * The nested holder's binary name plus _ViewBinding, which is the name Butter Knife looks up for
 * VideoContentAdapter.VideoViewHolder.
 */
class `VideoContentAdapter$VideoViewHolder_ViewBinding`(
    target: VideoContentAdapter.VideoViewHolder,
    source: View
) : Unbinder {
    private var target: VideoContentAdapter.VideoViewHolder? = target

    /**
     * Eight required lookups, all run when the binding is constructed. If one of them fails,
     * construction stops with a message naming that field.
     */
    init {
        target.image = Utils.findRequiredViewAsType(source, R.id.startpage_item_video_image, "field 'image'", ImageView::class.java)
        target.seriesTitle = Utils.findRequiredViewAsType(source, R.id.startpage_item_video_title, "field 'seriesTitle'", TextView::class.java)
        target.episodeTitle = Utils.findRequiredViewAsType(source, R.id.startpage_item_video_promo, "field 'episodeTitle'", TextView::class.java)
        target.timeText = Utils.findRequiredViewAsType(source, R.id.startpage_item_video_time, "field 'timeText'", TextView::class.java)
        // The meta wrapper and the remove button are bound as plain Views, so their layout
        // elements may be of any view type.
        target.metaDataWrapper = Utils.findRequiredView(source, R.id.startpage_item_video_meta_wrapper, "field 'metaDataWrapper'")
        target.removeButton = Utils.findRequiredView(source, R.id.startpage_video_remove, "field 'removeButton'")
        // The element with id channel_logo must be a ChannelLogoView or a subclass, otherwise the
        // typed lookup fails. The progress bar below must likewise be a ProgressBar.
        target.channelLogo = Utils.findRequiredViewAsType(source, R.id.channel_logo, "field 'channelLogo'", ChannelLogoView::class.java)
        target.videoProgress = Utils.findRequiredViewAsType(source, R.id.startpage_video_progress, "field 'videoProgress'", ProgressBar::class.java)
    }

    override fun unbind() {
        // Throws if this binding was already cleared. Otherwise it drops only this reference, and
        // the holder keeps all eight views it was given.
        this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null
    }
}
