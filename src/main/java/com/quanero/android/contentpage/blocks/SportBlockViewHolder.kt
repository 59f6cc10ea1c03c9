/*
 * Binds a sport block made of up to spanCount large items in a fixed LinearLayout and a snapping
 * RecyclerView of small items fed by a SmallVideoAdapter. spanCount is 3 on landscape tablets, 2
 * on other tablets and 1 otherwise. It sets both how many big slots are filled and how wide each
 * big image is. For highlighted blocks, the first spanCount programs go to the big slots and the
 * rest to the small list, so no program appears in both. create attaches the adapter and the snap
 * helper, which the constructor does not do.
 */
package com.quanero.android.contentpage.blocks

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.quanero.android.BaseApplication
import com.quanero.android.common.CenterSnapHelper
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.DateFormatter
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.loadImageInto
import com.quanero.android.common.ui.setTextOrHide
import com.quanero.android.contentpage.BlockViewHolder
import com.quanero.android.contentpage.ContentAdapter
import com.quanero.android.contentpage.adapters.SmallVideoAdapter

import se.quanero.android.R

class SportBlockViewHolder(rootView: View, listener: ContentAdapter.ContentListener) : BlockViewHolder(rootView, listener) {

    private val titleView: TextView = rootView.findViewById(R.id.block_title)
    private val smallItemsList: RecyclerView = rootView.findViewById(R.id.block_list)
    private val bigItemWrapper: LinearLayout = rootView.findViewById(R.id.big_items_wrapper)
    private val adapter = SmallVideoAdapter(listener)
    /**
     * spanCount is computed once per holder, so a holder keeps the column count it was created
     * with.
     */
    private val spanCount = if (DeviceUtils.isLandscape() && DeviceUtils.isTablet(BaseApplication.getInstance()))
        3
    else if (DeviceUtils.isTablet(BaseApplication.getInstance()))
        2
    else
        1
    /**
     * Example: a 1200 px wide screen with spanCount 2 gives itemWidth 600 and itemHeight 600 /
     * 2.29 ≈ 262.0, which becomes 262 when the image is loaded.
     */
    private val itemWidth = rootView.context.resources.displayMetrics.widthPixels / spanCount
    private val itemHeight = itemWidth / 2.29

    companion object Factory {

        fun create(group: ViewGroup?, listener: ContentAdapter.ContentListener): SportBlockViewHolder {
            val view = LayoutInflater.from(group?.context).inflate(R.layout.content_block_sport, group, false)
            return SportBlockViewHolder(view, listener).apply {
                smallItemsList.adapter = adapter
                val snapHelper = CenterSnapHelper()
                snapHelper.attachToRecyclerView(smallItemsList)
            }
        }

    }

    override fun bind(block: Block, position: Int) {
        titleView.text = block.title
        // Only the exact tracking name "clips-highlighted" enables the big items.
        val hasHighlightedVideos = block.gaTrackingName == "clips-highlighted"
        if (hasHighlightedVideos) {
            bigItemWrapper.visibility = View.VISIBLE
            bindBigItems(block)
        } else {
            bigItemWrapper.visibility = View.GONE
        }
        val numItems = block.programWrapper?.programList?.size ?: 0
        // A block with zero or one program clears the small list, even when that single program is
        // shown as a big item.
        if (numItems > 1) {
            // minOf keeps the start index within the list size: with 5 programs and spanCount 2
            // the small list gets indices 2 to 4, while with 2 programs and spanCount 3 it gets an
            // empty list.
            adapter.setItems(if (hasHighlightedVideos)
                block.programWrapper?.programList?.subList(minOf(spanCount, block.programWrapper?.programList?.size ?: 0),
                        block.programWrapper?.programList?.size ?: 0) ?: emptyList()
            else
                block.programWrapper?.programList ?: emptyList(), block.gaTrackingName)
        } else {
            adapter.setItems(emptyList(), block.gaTrackingName)
        }
        // As in the other list blocks, position is used as the small list's scroll position.
        smallItemsList.scrollToPosition(position)
    }

    override fun getScrollPosition(): Int = (smallItemsList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    private fun bindBigItems(block: Block) {
        // Show the layout if there are items, otherwise hide them
        if (block.programWrapper?.programList.isNullOrEmpty()) {
            bigItemWrapper.visibility = View.GONE
        } else {
            val programs = block.programWrapper?.programList
            (0 until spanCount).forEach { i ->
                val itemView = bigItemWrapper.getChildAt(i)
                // Example: with 1 program and spanCount 3, slot 0 is bound and slots 1 and 2 are
                // hidden.
                if (programs?.size ?: 0 > i) {
                    itemView.visibility = View.VISIBLE
                    val program = programs?.get(i)!!
                    bindBigItem(program, block.gaTrackingName, itemView)
                } else {
                    // Hide layouts with no data
                    itemView.visibility = View.GONE
                }
            }
        }
    }

    private fun bindBigItem(program: ProgramObject, gaTrackingName: String, container: View) {
        val thumbNail = container.findViewById<ImageView>(R.id.block_big_item_image)
        // The image is requested at the same width and height computed for every big slot.
        thumbNail.loadImageInto(program.images?.large?.url, itemWidth, itemHeight.toInt())
        container.findViewById<TextView>(R.id.block_big_competition).text = program.sportClip?.compilationTitle
        container.findViewById<TextView>(R.id.block_big_title).text = program.title
        // A single column caps the title at the resource row count, while multiple columns force
        // exactly that many lines, so titles in neighbouring slots take equal height.
        if (spanCount == 1) {
            container.findViewById<TextView>(R.id.block_big_title).maxLines = container.resources.getInteger(R.integer.sport_block_title_row_numbers)
        } else {
            container.findViewById<TextView>(R.id.block_big_title).setLines(container.resources.getInteger(R.integer.sport_block_title_row_numbers))
        }
        val duration = program.video?.duration?.seconds ?: 0L
        // A missing or zero duration hides the label; otherwise setTextOrHide decides from
        // displayDuration.
        if (duration == 0L) {
            container.findViewById<TextView>(R.id.block_big_item_duration).visibility = View.GONE
        } else {
            container.findViewById<TextView>(R.id.block_big_item_duration).setTextOrHide(program.video?.duration?.displayText)
        }
        container.findViewById<TextView>(R.id.block_big_publish_time).text = DateFormatter.formatTimeAgo(BaseApplication.getInstance(), program.availability?.start)
        // Clicks go to the holder's listener, which is the one passed to create.
        container.setOnClickListener {
            listener?.onPlayClicked(program, gaTrackingName)
        }
    }
}
