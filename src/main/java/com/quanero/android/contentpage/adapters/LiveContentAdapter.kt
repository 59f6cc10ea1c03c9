/*
 * Shows a row of programs, each with an image, titles, air time and a status tag, and adds a
 * progress bar for programs airing now. onCreateViewHolder inflates the row layout.
 * onBindViewHolder casts the holder and hands it to bindLiveItem, which reads items and
 * gaTrackingName from the base class. Clicking a row passes the program and tracking name to the
 * listener's play callback.
 */
package com.quanero.android.contentpage.adapters

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.DateFormatter
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.setTextOrHide
import com.quanero.android.contentpage.ContentAdapter
import java.util.Calendar
import se.quanero.android.R

class LiveContentAdapter(listener: ContentAdapter.ContentListener) : ContentPageAdapter<RecyclerView.ViewHolder, ProgramObject>(listener) {

    class LiveViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * Every child view is looked up once when the holder is created, and the !! makes a layout
         * missing any of these ids fail at creation rather than at bind time.
         */
        val imageView = rootView.findViewById<ImageView>(R.id.block_live_item_image)!!
        val competitionView = rootView.findViewById<TextView>(R.id.block_live_competition)!!
        val titleView = rootView.findViewById<TextView>(R.id.block_live_title)!!
        val airTimeView = rootView.findViewById<TextView>(R.id.block_live_air_time)!!
        val tagView = rootView.findViewById<TextView>(R.id.block_live_tag)!!
        val progressBar = rootView.findViewById<ProgressBar>(R.id.block_live_progress)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createLiveViewHolder(parent, viewType)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindLiveItem(holder as LiveViewHolder, position)

    /**
     * Returns the position of the first program airing now, or -1 when none is.
     */
    fun indexOfLiveItem() = items.indexOfFirst { it.isLiveNow() }

    fun createLiveViewHolder(parent: ViewGroup, viewType: Int): LiveViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.live_content_item, parent, false)
        return LiveViewHolder(v)
    }

    /**
     * Bind the program data to the LiveViewHolder and handle different states if the program is live or upcoming.
     * Also sets the appropriate click listeners.
     */
    fun bindLiveItem(holder: LiveViewHolder, position: Int) {
        val live = items[position]

        // Falls back to 160 when the row has no layout params. The requested image height is the
        // width divided by 1.6, so 160 gives 100.
        val width = holder.itemView?.layoutParams?.width ?: 160
        ImageLoader.load(ImageLoader.resizeUrl(live.images?.large?.url, width, (width / 1.6).toInt()), holder.imageView)

        live.broadcast?.start?.let { holder.airTimeView.text = DateFormatter.formatTime(it) }
        holder.competitionView.text = live.title
        holder.titleView.text = live.episode?.title

        val isLive = live.isLiveNow()
        // A single timestamp is taken per bind, so the progress bar and the relative label measure
        // against the same now.
        val date = Calendar.getInstance().time
        val context = holder.itemView?.context?.applicationContext
        if (isLive) {
            // Progress is elapsed time over scheduled length as a percentage. A 90-minute
            // broadcast that started 45 minutes ago gives 50 out of a max of 100.
            val duration = (live.broadcast?.end?.time ?: 0) - (live.broadcast?.start?.time ?: 0)
            val playbackTime = date.time - (live.broadcast?.start?.time ?: 0)
            holder.progressBar.visibility = View.VISIBLE
            holder.progressBar.max = 100
            holder.progressBar.progress = (playbackTime / duration.toDouble() * 100).toInt()

            holder.tagView.text = holder.itemView?.context?.getString(R.string.videoplayer_live)
            holder.tagView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.red))
        } else {
            holder.progressBar.visibility = View.GONE
            // Programs not airing now get a label relative to their start, set through
            // setTextOrHide. The tag is teal blue when DateFormatter.isAfter reports the start
            // against now, and battleship grey otherwise.
            val relativeDate = DateFormatter.formatRelativeTo(context, live.broadcast?.start, date)
            holder.tagView.setTextOrHide(relativeDate)
            val color = if (DateFormatter.isAfter(live.broadcast?.start, date)) R.color.teal_blue else R.color.battleship_grey
            holder.tagView.setBackgroundColor(ContextCompat.getColor(context!!, color))
        }

        holder.itemView.setOnClickListener { listener.onPlayClicked(live, gaTrackingName) }
    }
}
