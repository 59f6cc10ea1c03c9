/*
 * Shows a series' episodes as rows in a RecyclerView list, binding each ProgramObject to a cached
 * set of row views. The caller fills the adapter through setEpisodes and setStreamProgresses, and
 * each call rebinds every row. bindEpisode derives the date label, its color, the progress bar,
 * the duration and the badges from the program's fields. It also records the tapped row in
 * selectedId so the next rebind highlights it. Taps go out through OnEpisodeClickListener, which
 * also decides whether progress bars appear.
 */
package com.quanero.android.seriespage

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.util.Pair
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.quanero.android.common.custom_views.ChannelLogoView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.data.rest.dto.StreamProgress
import com.quanero.android.common.ui.DateFormatter
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.PlayerNavigator
import com.quanero.android.common.ui.isLive
import com.quanero.android.common.ui.isShowChannelBug
import com.quanero.android.common.ui.isQuaneroExclusive
import com.quanero.android.common.ui.setTextOrHide
import se.quanero.android.R
import java.util.Calendar

/**
 * When showAll is false, the list stops at five rows; isShowingAll tells the caller whether that
 * cut is in effect.
 */
class EpisodeAdapter(private val context: Context,
                     private val showAll: Boolean,
                     private val listener: OnEpisodeClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the pixel sizes passed to ImageLoader.loadResized, so thumbnails are fetched at
     * the list's image size.
     */
    private val imageWidth = context.resources.getDimension(R.dimen.default_list_image_width).toInt()
    private val imageHeight = context.resources.getDimension(R.dimen.default_list_image_height).toInt()

    /**
     * Owned by the adapter: setEpisodes replaces its contents, so later changes to the caller's
     * list do not reach it.
     */
    private val episodes = ArrayList<ProgramObject>()
    /**
     * Keyed by program guid; a row with no entry shows zero progress.
     */
    private var streamProgresses :Map<String, StreamProgress> = HashMap()
    /**
     * The page's series code: a program whose episode belongs to this format hides its subformat
     * title and exclusive badge.
     */
    private var seriesFormatId : String? = null
    /**
     * Set when a row is tapped; bindEpisode gives that row the offwhite background.
     */
    private var selectedId : String? = null

    /**
     * The adapter asks shouldShowProgress on every bind, so its answer can change between rebinds.
     */
    interface OnEpisodeClickListener {
        fun onEpisodeClick(position: Int, master: ProgramObject)

        fun onEpisodeTransition(transitions: MutableList<Pair<View, String>>, program: ProgramObject, imageUrl: String)

        fun shouldShowProgress(): Boolean
    }

    /**
     * Looks up each view once per inflated row so that rebinding does not search the layout again.
     */
    inner class EpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageContainer: View = view.findViewById(R.id.formatpage_episode_image_container)
        val showMoreButton: View = view.findViewById(R.id.formatpage_episode_show_more_button)
        val episodeImage: ImageView = view.findViewById(R.id.formatpage_episode_image)
        val playButton: ImageView = view.findViewById(R.id.formatpage_episode_play_button)
        val exclusiveBadge: ImageView = view.findViewById(R.id.formatpage_episode_quanero_exclusive)
        val titleView: TextView = view.findViewById(R.id.formatpage_episode_title)
        val subformatTitleView: TextView = view.findViewById(R.id.formatpage_subformat_title)
        val subtitleView: TextView = view.findViewById(R.id.formatpage_episode_subtitle)
        val playableDateView: TextView = view.findViewById(R.id.formatpage_episode_playable_date)
        val liveView: TextView = view.findViewById(R.id.formatpage_episode_live)
        val durationView: TextView = view.findViewById(R.id.formatpage_tab_clip_duration)
        val progressBar: ProgressBar = view.findViewById(R.id.formatpage_episode_video_progress)
        val channelLogo: ChannelLogoView = view.findViewById(R.id.channel_logo)
    }

    init {
        // Row identity comes from getItemId, so the RecyclerView can match rows across
        // notifyDataSetChanged.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because inflateHolder is the only source of holders and always returns an
        // EpisodeViewHolder.
        bindEpisode(holder as EpisodeViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateHolder(parent, viewType)
    }

    fun setStreamProgresses(value: Map<String, StreamProgress>) {
        this.streamProgresses = value
        // Every visible row is rebound so progress bars pick up the new map.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // The numeric guid serves as the stable id; a program without a guid uses its position
        // instead.
        return episodes[position].guid?.toLong() ?: position.toLong()
    }

    fun setEpisodes(episodes: List<ProgramObject>?, seriesFormatId: String?) {
        this.episodes.clear()
        // A null list leaves the adapter empty.
        this.episodes.addAll(episodes ?: listOf())
        this.seriesFormatId = seriesFormatId
        notifyDataSetChanged()
    }

    fun isShowingAll(): Boolean {
        // This uses the same test as getItemCount. For example, 7 episodes with showAll false
        // gives false here and 5 rows.
        return showAll || episodes.size <= 5
    }

    fun inflateHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.formatpage_episode_item, parent, false)
        return EpisodeViewHolder(v)
    }

    // Unless everything is shown, the list is cut to five episodes
    override fun getItemCount(): Int {
        return if (showAll || episodes.size <= 5) episodes.size else 5
    }

    fun bindEpisode(holder: EpisodeViewHolder, position: Int) {
        val program = episodes[position]
        val episode = program.episode
        // With no title, the text falls back to a formatted string built from the episode number.
        val title = program.title ?: context.resources.getString(R.string.format_episode_title, episode?.episodeNumber.toString())
        holder.titleView.text = title
        val url = program.images?.thumbnail?.url
        // The returned uri is kept for the shared-element transition started on row click.
        val uri = ImageLoader.loadResized(url, imageWidth, imageHeight, holder.episodeImage, R.drawable.placeholder_16_9)
        holder.subtitleView.setTextOrHide(program.synopsis?.text)
        if (program.isLiveNow()) {
            holder.playableDateView.visibility = View.VISIBLE
            // A program counts as live when it has the is_live flag or the type live. It then
            // shows its broadcast start in red.
            val playableDateText : CharSequence = if (program.flags?.contains("is_live") == true || program.type == "live") {
                val liveDate = DateFormatter.formatDateWithCase(context.applicationContext, program.broadcast?.start, false)
                holder.playableDateView.setTextColor(ContextCompat.getColor(context, R.color.live_now_red))
                context.getString(R.string.videoplayer_live_date, liveDate)
            } else {
                val end = program.availability?.end
                // This compares the days left until availability end with the number of days in the
                // current month, 28 to 31. Within that window, the availability end is shown in
                // orange.
                if (end != null && PlayerNavigator.daysUntil(end) < Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    holder.playableDateView.setTextColor(ContextCompat.getColor(context, R.color.neworange))
                    PlayerNavigator.formatDateLabel(null, end, context).toString()
                } else {
                    holder.playableDateView.setTextColor(ContextCompat.getColor(context, R.color.jumbo))
                    // Otherwise the label gives how long ago the broadcast started, in the default
                    // jumbo color.
                    DateFormatter.formatTimeAgoWithCase(context, program.broadcast?.start, true)
                }
            }
            holder.playableDateView.text = playableDateText
            holder.liveView.visibility = View.VISIBLE
        } else {
            holder.liveView.visibility = View.GONE
            // The color is reset first because recycled rows may still carry red or orange from an
            // earlier bind.
            holder.playableDateView.setTextColor(ContextCompat.getColor(context, R.color.jumbo))
            // A live program that is not on now shows its broadcast start date.
            if (program.isLive()) {
                val broadcastTime = program.broadcast?.start
                val dateText = DateFormatter.formatDateWithCase(context, broadcastTime, true)
                holder.playableDateView.text = dateText
            } else {
                val date = program.availability?.end
                // Content that expires within 30 days shows its end date in orange. Otherwise the
                // label gives how long ago it became available.
                if (date != null && PlayerNavigator.daysUntil(date) < 30) {
                    var text = PlayerNavigator.formatDate(date, context)
                    holder.playableDateView.text = text.toString()
                    holder.playableDateView.setTextColor(ContextCompat.getColor(context, R.color.neworange))
                } else {
                    val availableTime = program.availability?.start
                    val availabilityText = DateFormatter.formatTimeAgoWithCase(context.applicationContext, availableTime, true)
                    holder.playableDateView.text = availabilityText
                }
            }
        }

        val selected = program.guid == selectedId
        val color = if (selected) R.color.offwhite else R.color.white
        // Every bind sets the background, so a recycled row never keeps a stale highlight.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, color))

        if (listener.shouldShowProgress()) {
            holder.progressBar.visibility = View.VISIBLE
            // Progress is position over duration as a percentage. For example, position 30 and
            // duration 120 give 25. A missing entry computes 0 / 1 and shows 0.
            val progress = streamProgresses[program.guid ?: ""]
            holder.progressBar.max = 100
            holder.progressBar.progress =
                    ((progress?.position?.toDouble() ?: 0.0) / (progress?.duration?.toDouble() ?: 1.0) * 100).toInt()
        } else {
            holder.progressBar.visibility = View.GONE
        }
        // A missing duration is formatted from 0.
        val duration = DateFormatter.formatDuration(program.video?.duration?.value ?: 0L)
        holder.durationView.text = duration
        // Episodes always show the duration and the show-more button. Other types show the
        // duration only when it is above zero.
        if (program.type == "episode") {
            holder.showMoreButton.visibility = View.VISIBLE
            holder.durationView.visibility = View.VISIBLE
        } else {
            val playDuration = program.video?.duration?.value ?: 0L
            holder.durationView.visibility = if (playDuration > 0) View.VISIBLE else View.GONE
            holder.showMoreButton.visibility = View.GONE
        }
        // Rows of this page's format drop the subformat title and badge; rows of another format
        // (a subformat) show both.
        if (program.episode?.formatId == this.seriesFormatId) {
            holder.subformatTitleView.visibility = View.GONE
            holder.exclusiveBadge.visibility = View.GONE
        } else {
            holder.subformatTitleView.visibility = View.VISIBLE
            holder.subformatTitleView.text = program.episode?.title
            holder.exclusiveBadge.visibility = if (program.isQuaneroExclusive()) View.VISIBLE else View.GONE
            holder.exclusiveBadge.setImageResource(R.drawable.ic_formatthumbnail_quanero_exclusive)
        }
        // -1 is passed when the channel bug should not show or the program has no channel.
        holder.channelLogo.setChannelId(if (program.isShowChannelBug()) program.channels?.firstOrNull()?.id?.toInt() ?: -1 else -1)
        holder.imageContainer.setOnClickListener {
            // The selection is recorded here without a rebind, so the highlight appears on the
            // next notify.
            this.selectedId = program.guid
            listener.onEpisodeClick(position, program)
        }
        holder.itemView.setOnClickListener {
            this.selectedId = program.guid
            // A full rebind moves the highlight from the old selected row to this one.
            this.notifyDataSetChanged()
            if (program.type == "episode") {
                val transitions = ArrayList<Pair<View, String>>()
                // The play button joins the transition only for programs that are live now; the
                // episode image always does.
                if (program.isLiveNow()) {
                    transitions.add(Pair.create<View, String>(holder.playButton, context.getString(R.string.transition_play_button)))
                }
                transitions.add(Pair.create<View, String>(holder.episodeImage, context.getString(R.string.transition_episode_image)))

                listener.onEpisodeTransition(transitions, program, uri)
            } else {
                // Non-episode items skip the transition and report a plain click with their
                // adapter position.
                listener.onEpisodeClick(position, program)
            }
        }
    }
}
