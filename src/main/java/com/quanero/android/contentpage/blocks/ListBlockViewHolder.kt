/*
 * Builds and binds one content-page list block: each factory picks a ContentPageAdapter subclass,
 * and inflateBlock applies the shared layout, background, title size, optional start spacing and a
 * CenterSnapHelper. The adapter is installed on the RecyclerView at construction and stays paired
 * with this holder, so bind only pushes the block's programs into it. bind also scrolls the list
 * to the position the caller supplies, and getScrollPosition reports the first visible item index.
 * scrollToCurrent is a separate call that acts only when the adapter is a LiveContentAdapter.
 */
package com.quanero.android.contentpage.blocks

import android.graphics.Rect
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quanero.android.common.CenterSnapHelper
import com.quanero.android.common.custom_views.GridSpacingDecoration
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.isUserContent
import com.quanero.android.contentpage.BlockViewHolder
import com.quanero.android.contentpage.ContentAdapter
import com.quanero.android.contentpage.adapters.ContentPageAdapter
import com.quanero.android.contentpage.adapters.FormatContentAdapter
import com.quanero.android.contentpage.adapters.LiveContentAdapter
import com.quanero.android.contentpage.adapters.LongFormAdapter
import com.quanero.android.contentpage.adapters.PortraitAdapter
import com.quanero.android.contentpage.adapters.VideoContentAdapter

import se.quanero.android.R

/**
 * Behaviour per block kind comes from smart casts on the private val adapter, so the factory's
 * choice of adapter decides what bind and scrollToCurrent do.
 */
class ListBlockViewHolder(rootView: View, private val adapter: ContentPageAdapter<*, ProgramObject>,
                          listener: ContentAdapter.ContentListener?) : BlockViewHolder(rootView, listener) {

    private val titleView: TextView = rootView.findViewById(R.id.block_title)
    private val listView: RecyclerView = rootView.findViewById(R.id.block_list)
    private val seeAllView: TextView = rootView.findViewById(R.id.block_see_all)

    init {
        listView.adapter = adapter

        // Live lists hide their title on phones only; this runs once at construction and bind
        // never makes the title visible again.
        if (adapter is LiveContentAdapter && !DeviceUtils.isTablet(rootView.context)) {
            titleView.visibility = View.GONE
        }
    }

    override fun bind(block: Block, position: Int) {
        // Title falls back from block title to theme to the user content title; if all are null
        // the text is set to null and the TextView shows nothing.
        titleView.text = block.title ?: block.theme?.title ?: block.userContent?.title
        adapter.setItems(block.programWrapper?.programList ?: emptyList(), block.gaTrackingName)
        if (adapter is VideoContentAdapter && block.isUserContent()) {
            adapter.updateProgress(block.programWrapper?.streamsProgress ?: emptyList())
        }
        // The click listener is installed only when a factory made the link visible (createFormat
        // with type 10), and it is replaced on every bind so it always captures the current block.
        if (seeAllView.visibility == View.VISIBLE) {
            seeAllView.setOnClickListener {
                listener?.onThemeClicked(block.pageLinks?.themePage?.href.orEmpty(), block.gaTrackingName)
            }
        }
        // position is used as a scroll position inside this list, not as the block's position in
        // the outer adapter.
        listView.scrollToPosition(position)
    }

    /**
     * The cast also holds for createGrid, because GridLayoutManager extends LinearLayoutManager;
     * it returns RecyclerView.NO_POSITION (-1) when nothing is laid out.
     */
    override fun getScrollPosition(): Int = (listView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    fun scrollToCurrent() {
        if (adapter is LiveContentAdapter) {
            val index = adapter.indexOfLiveItem()
            // Lists whose live item is at index 0 or 1 stay at the start.
            if (index > 1) {
                listView.layoutManager?.scrollToPosition(index)
                // Shift back by a third of an item width once the list has been laid out
                listView.post {
                    // Example: a width of 300 px becomes -300, and -300 / 3 gives a scroll of -100
                    // px; integer division truncates toward zero, so 301 px also gives -100.
                    listView.scrollBy(listView.context.resources.getDimension(R.dimen.sport_live_item_width).
                            times(-1).toInt().div(3), 0)
                }
            }
        }
    }

    companion object Factory {

        fun createDefault(parent: ViewGroup, listener: ContentAdapter.ContentListener)
                = inflateBlock(parent, LiveContentAdapter(listener))

        fun createContextual(parent: ViewGroup, listener: ContentAdapter.ContentListener)
                = inflateBlock(parent, PortraitAdapter(parent.context, listener) )

        fun createHorizontal(parent: ViewGroup, listener: ContentAdapter.ContentListener)
                = inflateBlock(parent, LongFormAdapter(parent.context, listener))

        /**
         * Only video and format blocks get StartSpacingDecoration between items.
         */
        fun createVideo(parent: ViewGroup, listener: ContentAdapter.ContentListener,
                        displayMode: Int, @ColorRes backgroundRes: Int = R.color.white, showProgress: Boolean = false)
                = inflateBlock(parent, VideoContentAdapter(parent.context, listener, displayMode, false, showProgress),
                smallTitle = true, backgroundRes = backgroundRes, addSpacing = true)

        /**
         * The block forces a white title over the bondiblue background and adds no start spacing.
         */
        fun createBondiBlock(parent: ViewGroup, listener: ContentAdapter.ContentListener, displayMode: Int)
                = inflateBlock(parent, VideoContentAdapter(parent.context, listener, displayMode, true, false),
                smallTitle = true, backgroundRes = R.color.bondiblue).apply {
            titleView.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
        }

        /**
         * This is the only factory that passes listener to inflateBlock, so only format blocks
         * have the holder-level listener that the see-all click uses.
         */
        fun createFormat(parent: ViewGroup, type: Int, listener: ContentAdapter.ContentListener,
                         @ColorRes backgroundRes: Int = R.color.white)
                = inflateBlock(parent, adapter = FormatContentAdapter(parent.context, listener, type,
                false, false, (type == 16)), listener = listener,
                smallTitle = true, backgroundRes = backgroundRes, addSpacing = true).apply {
            if (type == 10) {
                seeAllView.visibility = View.VISIBLE
            }
        }

        fun createGrid(parent: ViewGroup, type: Int, listener: ContentAdapter.ContentListener)
                = inflateBlock(parent, FormatContentAdapter(parent.context, listener, type, true, false, false),
                smallTitle = true).apply {
            // Tablets get 4 columns and phones 2; the same count is passed to
            // GridSpacingDecoration so the spacing matches the columns.
            val spanCount = if (DeviceUtils.isTablet(parent.context.applicationContext)) 4 else 2
            listView.layoutManager = GridLayoutManager(parent.context, spanCount)
            listView.addItemDecoration(GridSpacingDecoration(spanCount))
            listView.isNestedScrollingEnabled = false
        }

        /**
         * The view is inflated without being attached to parent, as RecyclerView requires for item
         * views.
         */
        private fun inflateBlock(parent: ViewGroup, adapter: ContentPageAdapter<*, ProgramObject>,
                                 smallTitle: Boolean = false, listener: ContentAdapter.ContentListener? = null,
                                 @ColorRes backgroundRes: Int = R.color.white, addSpacing: Boolean = false)
                = ListBlockViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.content_block_list, parent, false), adapter, listener).apply {
            itemView.setBackgroundResource(backgroundRes)
            if (smallTitle) {
                // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size
                // is not scaled a second time.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.context.resources
                        .getDimension(R.dimen.block_small_title_text_size))
            }
            if (addSpacing) {
                listView.addItemDecoration(StartSpacingDecoration())
            }

            val snapHelper = CenterSnapHelper()
            snapHelper.attachToRecyclerView(listView)
        }

    }

    // Adds default spacing on the left of every item except the first
    private class StartSpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * Position 0 gets no offset, so the first item lines up with the list edge; every other
         * item gets default_spacing on its left.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildLayoutPosition(view) != 0) {
                outRect.left = view.context.resources.getDimensionPixelSize(R.dimen.default_spacing)
            }
        }
    }

}
