/*
 * Binds FormatViewHolder's view fields by looking each id up in source. Every lookup is required,
 * so the layout must contain all six views, channel logo included. unbind clears the fields again
 * and works only while this object still holds its reference to the holder.
 */
package com.quanero.android.contentpage.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.quanero.android.common.custom_views.ChannelLogoView
import se.quanero.android.R

class `FormatContentAdapter$FormatViewHolder_ViewBinding`(
    target: FormatContentAdapter.FormatViewHolder,
    source: View
) : Unbinder {
    private var target: FormatContentAdapter.FormatViewHolder? = null

    init {
        this.target = target
        // Each typed lookup casts the found view to the given class, so an id bound to a view of
        // another type fails here rather than later in the adapter.
        target.image = Utils.findRequiredViewAsType(
            source,
            R.id.startpage_series_image,
            "field 'image'",
            ImageView::class.java!!
        )
        // The remove button is looked up without a cast, since the holder only needs a View to
        // attach a click listener.
        target.removeBtn =
            Utils.findRequiredView(source, R.id.startpage_series_remove, "field 'removeBtn'")
        target.channelLogo = Utils.findRequiredViewAsType(
            source,
            R.id.channel_logo,
            "field 'channelLogo'",
            ChannelLogoView::class.java!!
        )
        target.title = Utils.findRequiredViewAsType(
            source,
            R.id.startpage_series_title,
            "field 'title'",
            TextView::class.java!!
        )
        target.contexualLabel =
            Utils.findRequiredViewAsType(
                source,
                R.id.startpage_item_series_contextual_label,
                "field 'contexualLabel'",
                TextView::class.java!!
            )
        target.temporalContextLabel =
            Utils.findRequiredViewAsType(
                source,
                R.id.startpage_series_temporal_context,
                "field 'temporalContextLabel'",
                TextView::class.java!!
            )
    }

    override fun unbind() {
        // Clearing the held reference first makes any later unbind throw IllegalStateException
        // instead of clearing the fields twice.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null
        target.image = null
        target.removeBtn = null
        target.channelLogo = null
        target.title = null
        target.contexualLabel = null
        target.temporalContextLabel = null
    }
}
