/*
 * Shows search hits as RecyclerView rows, each with a resized image, a title, a season-count
 * footer and a channel logo. setItems swaps in the whole list and forces a full rebind. The
 * overridden RecyclerView callbacks forward to createItemViewHolder and bindItemViewHolder, which
 * inflate the row layout and fill it from the ProgramObject at that position. A row click goes to
 * the OnSearchItemClickListener with the program's guid and the same resized image URL the row
 * shows.
 */
package com.quanero.android.search

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quanero.android.common.custom_views.ChannelLogoView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.isOneOff
import se.quanero.android.R

class SearchResultsAdapter(private val mContext: Context,
                           private val mListener: OnSearchItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setItems is first called; getItemCount reports 0 in that state, so no row
     * is bound before a list is set.
     */
    private var items: List<ProgramObject>? = null

    /**
     * Read once, in pixels, and truncated to Int; these sizes are passed to ImageLoader.resizeUrl
     * for every row.
     */
    private val imageWidth = mContext.resources.getDimension(R.dimen.search_item_image_width).toInt()
    private val imageHeight = mContext.resources.getDimension(R.dimen.search_item_image_height).toInt()

    fun setItems(items: List<ProgramObject>?) {
        this.items = items
        // The whole list is replaced with no diffing, so every row is rebound; this also refreshes
        // the bottom shadow, which depends on the last index.
        notifyDataSetChanged()
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): SearchItemViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.search_item, parent, false)
        return SearchItemViewHolder(view)
    }

    fun bindItemViewHolder(holder: SearchItemViewHolder, position: Int) {

        val programObject = items!![position]

        // Shadows appear only at the list edges: with 3 items, row 0 shows the top shadow and row
        // 2 the bottom one, while a single item shows both.
        holder.topShadow.visibility = if (position == 0) View.VISIBLE else View.GONE
        holder.bottomShadow.visibility = if (position == itemCount - 1) View.VISIBLE else View.GONE

        val url = ImageLoader.resizeUrl(programObject.images!!.imageUrl!!.url, imageWidth, imageHeight)
        ImageLoader.loadWithResId(url, holder.image, R.drawable.placeholder_16_9)
        // The plural string is used only for more than one season; a null count is treated as 0
        // and gets the singular form.
        val footerTextId = if ((programObject.numberOfSeasons ?: 0) > 1) R.string.startpage_number_of_seasons
        else R.string.startpage_number_of_seasons_singular

        val footerText = String.format(mContext.getString(footerTextId),
                programObject.numberOfSeasons)
        holder.footer.text = footerText
        // The footer is built for every row but shown only when the program is not a one-off.
        holder.footer.visibility = if (!programObject.isOneOff()) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            // The guid string is parsed into a Long, and the URL passed on is the resized one used
            // for the row image; newWindow is always false from this adapter.
            mListener.onItemClick(java.lang.Long.valueOf(programObject.guid), url, false)
        }

        holder.title.text = programObject.title

        // A missing channel id maps to 0.
        holder.channelLogo.setChannelId(programObject.channelId?.toInt() ?: 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemViewHolder(holder as SearchItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Looks up each child view once, when the holder is created, so binding does no view searches.
     */
    class SearchItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.search_item_image)
        val title: TextView = itemView.findViewById(R.id.search_item_title)
        val footer: TextView = itemView.findViewById(R.id.search_item_footer)
        val topShadow: View = itemView.findViewById(R.id.search_top_shadow)
        val bottomShadow: View = itemView.findViewById(R.id.search_bottom_shadow)
        val channelLogo: ChannelLogoView = itemView.findViewById(R.id.channel_logo)
    }

    interface OnSearchItemClickListener {

        fun onItemClick(guid: Long, imageUrl: String, newWindow: Boolean)
    }
}
