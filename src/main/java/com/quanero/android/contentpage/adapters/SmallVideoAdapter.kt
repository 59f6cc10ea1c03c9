/*
 * Binds programs to compact video rows showing an image, a tag name, the title, the duration and
 * how long ago the program became available. The base class supplies the items and the tracking
 * name. A click calls the listener's play callback with both.
 */
package com.quanero.android.contentpage.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.DateFormatter
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.setTextOrHide
import com.quanero.android.contentpage.ContentAdapter
import se.quanero.android.R

class SmallVideoAdapter(listener: ContentAdapter.ContentListener) : ContentPageAdapter<RecyclerView.ViewHolder, ProgramObject>(listener) {

    class SmallViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * These lookups stay nullable, so binding uses safe calls and skips any view the layout
         * lacks.
         */
        val imageView = rootView.findViewById<ImageView>(R.id.block_small_item_image)
        val competitionView = rootView.findViewById<TextView>(R.id.block_small_competition)
        val titleView = rootView.findViewById<TextView>(R.id.block_small_title)
        val publishTimeView = rootView.findViewById<TextView>(R.id.block_small_publish_time)
        val durationView = rootView.findViewById<TextView>(R.id.block_small_item_duration)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createSmallViewHolder(parent, viewType)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindSmallItem(holder as SmallViewHolder, position)

    fun createSmallViewHolder(parent: ViewGroup, viewType: Int): SmallViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.video_content_item_small, parent, false)
        return SmallViewHolder(v)
    }

    /**
     * Bind the program data to the SmallViewHolder and hide the duration when it is unknown.
     * Also sets the appropriate click listeners.
     */
    fun bindSmallItem(holder: SmallViewHolder, position: Int) {
        val program = items[position]

        // The width comes from a dimension resource and defaults to 160 when no context is
        // reachable. The height is width / 1.6 truncated, so 160 gives 100.
        val width = holder.itemView?.context?.resources?.getDimension(R.dimen.block_small_item_width)?.toInt() ?: 160
        ImageLoader.load(ImageLoader.resizeUrl(program.images?.small?.url, width, (width / 1.6).toInt()), holder.imageView)

        // The competition slot shows the clip's tag name, while the program title goes in the
        // title slot.
        holder.competitionView?.text = program.sportClip?.tags?.nameSlug?.name
        holder.titleView?.text = program.title
        // A missing video or duration counts as zero, and zero hides the duration view entirely
        // instead of leaving a blank label.
        val duration = program.video?.duration?.seconds ?: 0
        if (duration == 0L) {
            holder.durationView?.visibility = View.GONE
        } else {
            holder.durationView?.setTextOrHide(program.video?.duration?.displayText)
        }
        // The publish time is formatted from the availability start date using the application
        // context.
        holder.publishTimeView?.text = DateFormatter.formatTimeAgo(holder.itemView?.context?.applicationContext, program.availability?.start)

        holder.itemView?.setOnClickListener { listener.onPlayClicked(program, gaTrackingName) }

    }
}
