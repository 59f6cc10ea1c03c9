/*
 * Binds programs to portrait thumbnails sized from theme dimensions and opens the series on click.
 * Width and height are read once at construction, so each bind only loads the image and sets the
 * listener.
 */
package com.quanero.android.contentpage.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.contentpage.ContentAdapter
import se.quanero.android.R

class PortraitAdapter(context: Context, listener: ContentAdapter.ContentListener) : ContentPageAdapter<RecyclerView.ViewHolder, ProgramObject>(listener) {

    class PortraitViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val thumbnailView: ImageView = rootView.findViewById(R.id.thumb)
    }

    /**
     * getDimension returns pixels as a float, which is truncated to whole pixels for the image
     * request.
     */
    private val imageWidth = context.resources.getDimension(R.dimen.theme_portrait_image_width).toInt()
    private val imageHeight = context.resources.getDimension(R.dimen.theme_portrait_image_height).toInt()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createPortraitViewHolder(parent, viewType)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindPortraitItem(holder as PortraitViewHolder, position)

    fun createPortraitViewHolder(parent: ViewGroup, viewType: Int): PortraitViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.portrait_item, parent, false)
        return PortraitViewHolder(v)
    }

    /**
     * Bind the program data to the PortraitViewHolder and load the program's portrait image.
     * Also sets the appropriate click listeners.
     */
    fun bindPortraitItem(holder: PortraitViewHolder, position: Int) {
        val program = items[position]

        // The URL returned by the loader is kept so that the click callback receives the same
        // resized image address that was displayed.
        val resizedUrl = ImageLoader.loadResizedDefault(program.images?.portrait?.url, imageWidth, imageHeight, holder.thumbnailView)

        // The lambda captures this position's program, and recycled holders get a new listener on
        // every bind.
        holder.itemView?.setOnClickListener {
            listener.onSeriesClicked(program, resizedUrl, gaTrackingName)
        }
    }
}
