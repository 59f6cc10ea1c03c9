/*
 * Binds programs to long-form rows showing a thumbnail, the first subcategory name as a tag and
 * the series title as a summary. Clicking opens the series through the listener, which receives
 * the resized image URL and the tracking name.
 */
package com.quanero.android.contentpage.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.contentpage.ContentAdapter
import se.quanero.android.R

class LongFormAdapter(context: Context, listener: ContentAdapter.ContentListener) : ContentPageAdapter<RecyclerView.ViewHolder, ProgramObject>(listener) {

    class LongFormViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val thumbnailView: ImageView = rootView.findViewById(R.id.thumb)
        val tagView: TextView = rootView.findViewById(R.id.tag)
        val summaryView: TextView = rootView.findViewById(R.id.summary)
    }

    /**
     * The width stays a float and the height is derived as width / 1.6. Both are truncated only
     * when the image is requested, so 200.0 gives 200 by 125.
     */
    private val thumbWidth = context.resources.getDimension(R.dimen.long_form_thumb_width)
    private val thumbHeight = thumbWidth / 1.6

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createLongFormViewHolder(parent, viewType)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindLongFormItem(holder as LongFormViewHolder, position)

    fun createLongFormViewHolder(parent: ViewGroup, viewType: Int): LongFormViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.long_form_item, parent, false)
        return LongFormViewHolder(v)

    }

    /**
     * Bind the program data to the LongFormViewHolder and load the program's thumbnail.
     * Also sets the appropriate click listeners.
     */
    fun bindLongFormItem(holder: LongFormViewHolder, position: Int) {
        val program = items[position]

        // With no subcategories, firstOrNull yields null and the tag text ends up empty.
        holder.tagView.text = program.subcategories?.firstOrNull()?.name
        holder.summaryView.text = program.series?.title

        // The large image is used here, and the returned URL is captured for the click so the
        // series page gets the same address.
        val resizedUrl = ImageLoader.loadResizedDefault(program.images?.large?.url, thumbWidth.toInt(), thumbHeight.toInt(), holder.thumbnailView)

        holder.itemView?.setOnClickListener {
            listener.onSeriesClicked(program, resizedUrl, gaTrackingName)
        }
    }
}
