/*
 * Fills featured-series cards from ProgramObject items, sizing each card's image from the screen
 * width. onCreateViewHolder inflates a card and stores a width and 16:9 height in adapter fields.
 * onBindViewHolder and the holder's click handler both read those fields, so the size used to load
 * an image matches the size of the URL sent to the listener. Because the fields are shared by all
 * holders, at least one holder must be created before any bind or click reads them.
 */
package com.quanero.android.contentpage.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.quanero.android.BaseApplication
import com.quanero.android.common.custom_views.ChannelLogoView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.getTemporalContextLabel
import com.quanero.android.common.ui.isShowChannelBug
import com.quanero.android.common.ui.loadImageInto
import com.quanero.android.common.ui.setTextOrHide
import com.quanero.android.contentpage.ContentAdapter
import se.quanero.android.R

class FeaturedSeriesBlockAdapter(listener: ContentAdapter.ContentListener) : ContentPageAdapter<RecyclerView.ViewHolder, ProgramObject>(listener) {

    /**
     * Starts at 0 and is overwritten on every onCreateViewHolder, so all holders use the most
     * recent value.
     */
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedSeriesViewHolder {
        // 16:9 aspect ratio
        val resizedHeight = 0.5625f

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.featured_series_item, parent, false)
        val holder = FeaturedSeriesViewHolder(view)

        if (DeviceUtils.isTablet(holder.itemView.context)) {
            // On tablets three cards share the screen width: a 1536 px wide screen gives 512 px
            // width and a height of 288.
            itemWidth = parent.context.resources.displayMetrics.widthPixels / 3
        } else {
            // On phones the card spans the whole screen: 1080 px gives a height of 1080 * 0.5625 =
            // 607.5, truncated to 607.
            itemWidth = BaseApplication.getInstance().resources.displayMetrics.widthPixels
        }

        itemHeight = (itemWidth * resizedHeight).toInt()
        return holder
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every entry in items is cast to ProgramObject, so any other type throws
        // ClassCastException here.
        val item = items[position] as ProgramObject
        val viewHolder = holder as FeaturedSeriesViewHolder
        // -1 means no channel logo
        viewHolder.channelLogoImageView?.setChannelId(
            if (item.isShowChannelBug())
                (item.channels.orEmpty().firstOrNull()?.id?.toInt()
                    ?: -1)
            else -1)

        // The image, title and subtitle views are required bindings, so these non-null assertions
        // depend on the layout containing them, while the optional channel logo uses a safe call
        // above.
        viewHolder.seriesImageView!!.loadImageInto(item.images?.imageUrl?.url, itemWidth, itemHeight)
        viewHolder.seriesTitleTextView!!.setTextOrHide(item.title)
        viewHolder.seriesSubTitleTextView!!.setTextOrHide(item.series?.subtitle)
        viewHolder.newSeasonTextView!!.setTextOrHide(item.getTemporalContextLabel())
    }

    inner class FeaturedSeriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        @JvmField
        @BindView(R.id.channel_logo)
        var channelLogoImageView: ChannelLogoView? = null

        @JvmField
        @BindView(R.id.featured_series_imageView)
        var seriesImageView: ImageView? = null

        @JvmField
        @BindView(R.id.series_title_textView)
        var seriesTitleTextView: TextView? = null

        @JvmField
        @BindView(R.id.series_subtitle_textView)
        var seriesSubTitleTextView: TextView? = null

        @JvmField
        @BindView(R.id.new_season_textView)
        var newSeasonTextView: TextView? = null

        init {
            ButterKnife.bind(this, itemView)
            itemView.setOnClickListener(this)

        }

        override fun onClick(v: View) {
            // The position is read at click time, so the item reflects the holder's current place
            // in the list.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val item = items[adapterPosition] as ProgramObject
            // Resizes the same URL with the same dimensions used in onBindViewHolder, so the
            // listener receives the image URL matching the shown card.
            val imageUrl = ImageLoader.resizeUrl(item.images?.imageUrl?.url, itemWidth, itemHeight)
            listener.onSeriesClicked(item, imageUrl, gaTrackingName)

        }
    }
}
