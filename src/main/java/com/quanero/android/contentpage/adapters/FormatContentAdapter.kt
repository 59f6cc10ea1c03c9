/*
 * Fills format cards from ProgramObject items, with image sizes taken from dimension resources
 * unless fullWidth asks for sizes based on the screen. onCreateViewHolder inflates a card, may
 * recompute the shared size fields, and attaches click handlers that look up the item by the
 * holder's position when tapped. onBindViewHolder loads the logo image at the current size, sets
 * the channel logo and title, and picks a subtitle. For format type 9 with a known season count
 * the subtitle is a season count, otherwise it is the series contextual label. whiteTitle only
 * changes the title colour when a holder is built.
 */
package com.quanero.android.contentpage.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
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

class FormatContentAdapter(private val context: Context,
                           listener: ContentAdapter.ContentListener,
                           private val formatType: Int,
                           private val fullWidth: Boolean = false,
                           private val whiteTitle: Boolean = false,
                           private val extraFlag: Boolean = false) :
    ContentPageAdapter<RecyclerView.ViewHolder, ProgramObject>(listener) {

    /**
     * Both season strings are read once at construction, and the plural one is used as a format
     * string taking the season count.
     */
    private val oneSeasonSubtitle: String = context.getString(R.string.startpage_number_of_seasons_singular)
    private val multiSeasonSubtitle: String = context.getString(R.string.startpage_number_of_seasons)
    /**
     * getDimension returns pixels as a float, which toInt truncates. These defaults apply only
     * while fullWidth is false.
     */
    private var itemWidth: Int = context.resources.getDimension(R.dimen.default_item_format_width).toInt()
    private var itemHeight: Int = context.resources.getDimension(R.dimen.default_item_format_height).toInt()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormatViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.startpage_format_item, parent, false)
        val holder = FormatViewHolder(view, whiteTitle)

        if (fullWidth) {
            val divisor = if (DeviceUtils.isTablet(context.applicationContext)) 4 else 2
            // A 1080 px phone screen gives 540 px width and 303 px height (303.75 truncated). A
            // 1600 px tablet gives 400 by 225.
            itemWidth = parent.context.resources.displayMetrics.widthPixels / divisor
            // 16:9 aspect ratio
            itemHeight = (itemWidth * 0.5625f).toInt()
            // The card stretches to its parent's width, while the image request still uses the
            // computed itemWidth.
            holder.itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // Reading holder.adapterPosition inside the handler, rather than capturing a position,
        // resolves the item at its index when tapped.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = items[holder.adapterPosition] as ProgramObject
            listener.onSeriesClicked(item,
                ImageLoader.resizeUrl(item.getLogoUrl(), itemWidth, itemHeight),
                gaTrackingName)
        }

        // The remove button routes to onRemoveSeriesClicked instead of onSeriesClicked. It is set
        // up once per holder because removeBtn is a required binding.
        holder.removeBtn!!.setOnClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = items[holder.adapterPosition] as ProgramObject
            listener.onRemoveSeriesClicked(item)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position] as ProgramObject
        val viewHolder = holder as FormatViewHolder
        viewHolder.image!!.loadImageInto(item.getLogoUrl(), itemWidth, itemHeight)
        // -1 means no channel logo
        viewHolder.channelLogo!!.setChannelId(if (item.isShowChannelBug()) (item.channels.orEmpty().firstOrNull()?.id?.toInt()?: -1) else -1)
        // The title is assigned directly rather than through setTextOrHide, so a missing title
        // leaves the view visible but empty.
        viewHolder.title!!.text = item.title
        // With formatType 9 and three seasons, the plural format string gets 3. Any other type, or
        // a null season count, falls back to contextualLabel, which may itself be null.
        viewHolder.contexualLabel!!.text = if (formatType == 9 && item.series?.numberOfSeasons != null) {
            getSeasonSubtitle(item.series!!.numberOfSeasons!!)
        } else {
            item.series?.contextualLabel
        }

        viewHolder.temporalContextLabel!!.setTextOrHide(item.getTemporalContextLabel())
    }

    /**
     * Exactly 1 picks the singular string. Every other count, including 0, goes through the plural
     * format.
     */
    private fun getSeasonSubtitle(numberOfSeasons: Int)
            = if (numberOfSeasons == 1) {
        oneSeasonSubtitle
    } else {
        String.format(multiSeasonSubtitle, numberOfSeasons)
    }

    /**
     * A nested rather than inner class, so it cannot read adapter fields, and the title colour
     * flag is passed in.
     */
    class FormatViewHolder(itemView: View, whiteTitle: Boolean) : RecyclerView.ViewHolder(itemView) {

        @JvmField
        @BindView(R.id.startpage_series_image)
        var image: ImageView? = null

        @JvmField
        @BindView(R.id.startpage_series_remove)
        var removeBtn: View? = null

        @JvmField
        @BindView(R.id.channel_logo)
        var channelLogo: ChannelLogoView? = null


        @JvmField
        @BindView(R.id.startpage_series_title)
        var title: TextView? = null

        @JvmField
        @BindView(R.id.startpage_item_series_contextual_label)
        var contexualLabel: TextView? = null

        @JvmField
        @BindView(R.id.startpage_series_temporal_context)
        var temporalContextLabel: TextView? = null

        init {
            ButterKnife.bind(this, itemView)
            if (whiteTitle) {
                // Runs after ButterKnife.bind, because title is assigned only by that call.
                title!!.setTextColor((ContextCompat.getColor(itemView.context, R.color.white)))
            }
        }
    }
}
