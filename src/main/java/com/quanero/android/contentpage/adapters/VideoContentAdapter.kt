/*
 * Binds `ProgramObject` items into video cards in a RecyclerView and sends card taps to the
 * `ContentListener`. Each holder gets its click listeners once, in onCreateViewHolder. Each
 * listener looks up the item by the holder's current adapter position when tapped, so a recycled
 * holder reports the item it now shows. Stream progress is kept in a map keyed by stream guid.
 * updateProgress fills the map and onBindViewHolder reads it, but updateProgress does not notify
 * the adapter, so the bars change only on the next bind.
 */
package com.quanero.android.contentpage.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.quanero.android.common.custom_views.ChannelLogoView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.data.rest.dto.StreamProgress
import com.quanero.android.common.ui.DateFormatter
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.PlayerNavigator
import com.quanero.android.common.ui.chooseValue
import com.quanero.android.common.ui.isShowChannelBug
import com.quanero.android.common.ui.loadImageInto
import com.quanero.android.contentpage.ContentAdapter.ContentListener
import se.quanero.android.R

class VideoContentAdapter(context: Context, listener: ContentListener, displayMode: Int, whiteText: Boolean = false, showProgress: Boolean = false) : ContentPageAdapter<VideoContentAdapter.VideoViewHolder, ProgramObject>(listener) {

    /**
     * The width and height come from dimension resources, truncated to whole pixels. They size
     * both the thumbnail load and the banner URL passed on a series click.
     */
    val itemWidth = context.resources.getDimension(R.dimen.default_item_video_width).toInt()
    val itemHeight = context.resources.getDimension(R.dimen.default_item_video_height).toInt()
    private val displayMode = displayMode
    private val whiteText = whiteText
    private val showProgress = showProgress
    /**
     * Keyed by stream guid; a later entry with the same guid replaces the earlier one.
     */
    private var progressByStreamId: HashMap<String, StreamProgress> = HashMap();

    /**
     * Tapping the metadata area opens the series with a resized banner, tapping the card plays it,
     * and the remove button reports the program through onRemoveVideoClicked.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): VideoViewHolder {
        val holder = VideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.startpage_item_video, parent, false), whiteText, showProgress)

        holder.metaDataWrapper.setOnClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = items[holder.adapterPosition] as ProgramObject
            listener.onSeriesClicked(item, ImageLoader.resizeUrl(item.getBannerUrl(), itemWidth, itemHeight), gaTrackingName)
        }

        holder.itemView.setOnClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            listener.onPlayClicked(items[holder.adapterPosition] as ProgramObject, gaTrackingName)
        }

        holder.removeButton.setOnClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            listener.onRemoveVideoClicked(items[holder.adapterPosition] as ProgramObject)
        }

        return holder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Every item is assumed to be a `ProgramObject`; any other type throws ClassCastException.
        val item = items[position] as ProgramObject

        holder.image.loadImageInto(item.getThumbnailUrl(), itemWidth, itemHeight)
        holder.seriesTitle.text = item.episode?.programName
        holder.episodeTitle.text = item.combinedTitle

        val availability = item.availability
        // Display mode 6 never shows the expiry date; otherwise it is shown when fewer than 30 days remain
        holder.timeText.text = when(displayMode != 6 && availability?.end != null && PlayerNavigator.daysUntil(availability.end) < 30) {
            true -> PlayerNavigator.formatDate(availability?.end, holder.itemView.context)
            // For example, an end 10 days away shows the formatted end date, while an end 45 days
            // away, or no end at all, shows the time since start.
            false -> DateFormatter.formatTimeAgo(holder.itemView.context, availability?.start)
        }

        // The first channel's string id is parsed as an int. The value is -1 when the bug is off,
        // there is no channel, or the id is null, and a non-numeric id throws
        // NumberFormatException.
        holder.channelLogo.setChannelId(if (item.isShowChannelBug()) {
            item.channels?.firstOrNull()?.id?.let { Integer.parseInt(it) } ?: -1
        } else {
            -1
        })

        if (showProgress) {
            // With progress shown, every item must have a guid, or the `!!` throws.
            val guid: String = item.guid!!
            val progress: StreamProgress? = progressByStreamId.get(guid);
            // The stored fraction is scaled to a percent and truncated, so 0.37 gives 37 and 0.999
            // gives 99. A missing entry or null fraction gives 0.
            val progressAmount =  if (progress != null && progress.progress != null) {
                (100 * progress.progress!!).toInt()
            } else {
                0
            }
            holder.videoProgress.progress = progressAmount
        }
    }

    /**
     * Colour and progress-bar visibility are applied once here, because both flags are fixed for
     * the whole adapter.
     */
    class VideoViewHolder(itemView: View, whiteText: Boolean, showProgress: Boolean) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.startpage_item_video_image) lateinit var image: ImageView
        @BindView(R.id.startpage_item_video_title) lateinit var seriesTitle : TextView
        @BindView(R.id.startpage_item_video_promo) lateinit var episodeTitle : TextView
        @BindView(R.id.startpage_item_video_time) lateinit var timeText: TextView
        @BindView(R.id.startpage_item_video_meta_wrapper) lateinit var metaDataWrapper : View
        @BindView(R.id.startpage_video_remove) lateinit var removeButton : View
        @BindView(R.id.channel_logo) lateinit var channelLogo: ChannelLogoView
        @BindView(R.id.startpage_video_progress) lateinit var videoProgress: ProgressBar

        init {
            ButterKnife.bind(this, itemView)
            if (whiteText) {
                val textColor = ContextCompat.getColor(itemView.context, R.color.white)
                seriesTitle.setTextColor(textColor)
                episodeTitle.setTextColor(textColor)
                timeText.setTextColor(textColor)
            }
            videoProgress.visibility = chooseValue(showProgress, View.VISIBLE, View.GONE)
        }
    }

    fun updateProgress(streamProgress: List<StreamProgress>) {
        for (progress in streamProgress) {
            // Each entry must carry a stream guid, or the `!!` throws.
            progressByStreamId.put(progress.guid!!, progress)
        }
    }
}
