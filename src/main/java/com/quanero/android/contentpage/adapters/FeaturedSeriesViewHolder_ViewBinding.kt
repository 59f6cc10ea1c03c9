/*
 * Binds FeaturedSeriesViewHolder's view fields by looking each id up in source and casting it to
 * the field's type. unbind clears them again. It keeps its own reference to the holder, and that
 * reference decides whether unbind is still allowed.
 */
package com.quanero.android.contentpage.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.quanero.android.common.custom_views.ChannelLogoView
import se.quanero.android.R

class `FeaturedSeriesBlockAdapter$FeaturedSeriesViewHolder_ViewBinding`(
    target: FeaturedSeriesBlockAdapter.FeaturedSeriesViewHolder,
    source: View
) : Unbinder {
    private var target: FeaturedSeriesBlockAdapter.FeaturedSeriesViewHolder? = null

    init {
        this.target = target
        // Only the channel logo is looked up as optional, so a layout without it leaves the field
        // null instead of failing, and the adapter reaches it with a safe call.
        target.channelLogoImageView = Utils.findOptionalViewAsType(
            source,
            R.id.channel_logo,
            "field 'channelLogoImageView'",
            ChannelLogoView::class.java!!
        )
        target.seriesImageView = Utils.findRequiredViewAsType(
            source,
            R.id.featured_series_imageView,
            "field 'seriesImageView'",
            ImageView::class.java!!
        )
        target.seriesTitleTextView = Utils.findRequiredViewAsType(
            source,
            R.id.series_title_textView,
            "field 'seriesTitleTextView'",
            TextView::class.java!!
        )
        target.seriesSubTitleTextView = Utils.findRequiredViewAsType(
            source,
            R.id.series_subtitle_textView,
            "field 'seriesSubTitleTextView'",
            TextView::class.java!!
        )
        target.newSeasonTextView = Utils.findRequiredViewAsType(
            source,
            R.id.new_season_textView,
            "field 'newSeasonTextView'",
            TextView::class.java!!
        )
    }

    override fun unbind() {
        // A second unbind finds the reference already cleared and throws IllegalStateException, so
        // unbind works once per binding.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null
        target.channelLogoImageView = null
        target.seriesImageView = null
        target.seriesTitleTextView = null
        target.seriesSubTitleTextView = null
        target.newSeasonTextView = null
    }
}
