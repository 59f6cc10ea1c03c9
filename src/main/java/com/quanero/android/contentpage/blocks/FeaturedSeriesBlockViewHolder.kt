/*
 * Shows one block's programs as a horizontal carousel, with a row of dot tabs that follows the
 * visible item. The factory inflates the layout, builds the holder around a
 * FeaturedSeriesBlockAdapter, and wires a scroll listener and a tab listener that share one
 * IntRef. Scrolling selects the dot of the first visible item, and selecting a dot scrolls the
 * list to that item. bind fills the adapter, title, channel logo and dots, then moves to
 * reportPosition. When the layout has no dots view, item spacing and a FeatureboxLayoutManager are
 * set instead of a snap helper.
 */
package com.quanero.android.contentpage.blocks

import android.graphics.Rect
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.quanero.android.common.custom_views.ChannelLogoView
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.section.FeatureboxLayoutManager
import com.quanero.android.common.ui.isShowChannelBug
import com.quanero.android.contentpage.BlockViewHolder
import com.quanero.android.contentpage.ContentAdapter.ContentListener
import com.quanero.android.contentpage.adapters.ContentPageAdapter
import com.quanero.android.contentpage.adapters.FeaturedSeriesBlockAdapter

import kotlin.jvm.internal.Ref

import se.quanero.android.R

/**
 * The holder takes the adapter it is given and attaches it to the list when it is built; of its
 * views, only blockRecyclerView must be present in the layout.
 */
class FeaturedSeriesBlockViewHolder(
        rootView: View,
        private val adapter: ContentPageAdapter<*, ProgramObject>,
        listener: ContentListener?
) : BlockViewHolder(rootView, listener) {
    @BindView(R.id.block_list)
    lateinit var blockRecyclerView: RecyclerView
    @JvmField
    @BindView(R.id.title_textView)
    var titleTextView: TextView? = null
    @JvmField
    @BindView(R.id.channel_logo)
    var channelLogoImageView: ChannelLogoView? = null
    @JvmField
    @BindView(R.id.dotsLayout)
    var tabsView: TabLayout? = null

    init {
        // Binding must come first, because blockRecyclerView is lateinit and would throw if it
        // were read before binding.
        ButterKnife.bind(this, rootView)
        blockRecyclerView.adapter = adapter
    }

    /**
     * Returns the position of the first visible item, not a layout type, and the scroll listener
     * treats this as the current page; the cast requires a LinearLayoutManager.
     */
    override fun getScrollPosition(): Int {
        return (blockRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    override fun bind(block: Block, reportPosition: Int) {
        // A missing program wrapper gives an empty list.
        adapter.setItems(block.programWrapper?.programList ?: emptyList(), block.gaTrackingName)
        titleTextView?.text = block.title
        channelLogoImageView?.apply {
            // The first program's channel-bug flag decides whether a logo shows. When it is set,
            // that program's first channel value becomes the id, so "5" gives channelId 5. The id
            // is -1 when the flag is off or there is no channel.
            setChannelId(if (block.programWrapper?.programList?.firstOrNull()?.isShowChannelBug() == true) {
                block.programWrapper?.programList?.get(0)?.channels?.firstOrNull()?.value?.toInt()
                        ?: -1
            } else {
                -1
            })
        }
        // Adds one dot per program, so the dot count follows the item count.
        tabsView?.removeAllTabs()
        block.programWrapper?.programList?.forEach { _ ->
            tabsView?.apply {
                addTab(newTab())
            }
        }

        tabsView?.apply {
            // With one dot or none, the row is hidden; getTabAt returns null for an out-of-range
            // reportPosition, so then nothing is selected.
            if (tabCount > 1) {
                visibility = View.VISIBLE
                val tab = getTabAt(reportPosition)
                tab?.select()
            } else {
                visibility = View.GONE
            }
        }

        // Moves the list to the same item as the selected dot.
        blockRecyclerView.scrollToPosition(reportPosition)
    }

    companion object Factory {
        fun create(
                parent: ViewGroup,
                listener: ContentListener
        ): FeaturedSeriesBlockViewHolder {
            // The ContentListener goes only to the adapter; the holder itself gets null.
            return createHolder(parent, FeaturedSeriesBlockAdapter(listener), null)
        }

        private fun createHolder(
                parent: ViewGroup,
                adapter: ContentPageAdapter<*, ProgramObject>,
                listener: ContentListener?
        ): FeaturedSeriesBlockViewHolder {

            val view = LayoutInflater.from(parent.context).inflate(R.layout.featured_series_content_block, parent, false)
            val holder = FeaturedSeriesBlockViewHolder(view, adapter, listener)
            // Keeps the selected dot and the visible page in sync
            val selectedPosition = Ref.IntRef()
            selectedPosition.element = 0
            holder.blockRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Stored before select(), so the resulting onTabSelected sees an equal
                    // position and returns without scrolling again.
                    selectedPosition.element = holder.getScrollPosition()
                    holder.tabsView?.getTabAt(selectedPosition.element)?.select()
                }
            })

            holder.tabsView?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val pos = tab?.position ?: throw NullPointerException()
                    // An equal position means the change came from scrolling, so no further scroll
                    // is issued.
                    if (pos == selectedPosition.element) {
                        return
                    }
                    selectedPosition.element = pos
                    holder.blockRecyclerView.scrollToPosition(selectedPosition.element)
                }

            })

            if (holder.tabsView != null) {

                // Snapping makes each swipe settle on one item, so the first visible item matches
                // the dot that scrolling selects.
                PagerSnapHelper().attachToRecyclerView(holder.blockRecyclerView)
            } else {
                holder.blockRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        // The last item gets the wider activity margin on its right and every
                        // other item gets default spacing; with 5 items, position 4 gets the
                        // margin.
                        if (parent.getChildLayoutPosition(view) == adapter.itemCount - 1) {
                            outRect.right = holder.itemView.context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
                        } else {
                            outRect.right = holder.itemView.context.resources.getDimension(R.dimen.default_spacing).toInt()
                        }
                    }
                })

                holder.blockRecyclerView.layoutManager = FeatureboxLayoutManager(holder.itemView.context, true)
                // The list does not pass nested scroll events to its parent.
                holder.blockRecyclerView.isNestedScrollingEnabled = false
            }

            return holder
        }
    }
}
