/*
 * Shows a block's programs as a horizontally paged carousel, with a tab row that serves as
 * page-indicator dots. bind loads the programs into the holder's own adapter and rebuilds one tab
 * per program. create links the two views both ways: scrolling selects the tab of the first
 * visible item, and selecting a tab scrolls the list. Both listeners share a selectedTab value so
 * that they don't trigger each other in a loop. A PagerSnapHelper makes each swipe settle on a
 * single item.
 */
package com.quanero.android.contentpage.blocks

import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.contentpage.BlockViewHolder
import com.quanero.android.contentpage.ContentAdapter
import com.quanero.android.contentpage.adapters.FeatureBoxBlockVariantBAdapter
import se.quanero.android.R

class FeatureBoxBlockVariantBViewHolder(rootView: View, listener: ContentAdapter.ContentListener) : BlockViewHolder(rootView, listener) {
    @BindView(R.id.block_list) lateinit var blockRecyclerView: RecyclerView
    /**
     * Nullable, so every tab call below uses a safe call and does nothing when it is null.
     */
    @JvmField @BindView(R.id.dotsLayout) var tabsView: TabLayout? = null

    private val adapter = FeatureBoxBlockVariantBAdapter(listener)

    init {
        ButterKnife.bind(this, rootView)

        blockRecyclerView.adapter = adapter
    }

    override fun bind(block: Block, previousPosition: Int) {
        adapter.setItems(block.programWrapper?.programList.orEmpty(), block.gaTrackingName)
        // Clearing the tabs first keeps a rebound holder from keeping tabs from an earlier block;
        // one tab is then added per program, so 4 programs give tabs 0 to 3.
        tabsView?.removeAllTabs()
        block.programWrapper?.programList?.forEach {
            tabsView?.addTab(tabsView?.newTab()!!)
        }

        val tabsCount = tabsView?.tabCount


        // With one tab or none, the row is hidden. With more, the tab at previousPosition is
        // selected; getTabAt returns null for an index out of range, and then nothing is selected.
        if (tabsCount != null && tabsCount > 1) {
            tabsView?.visibility = View.VISIBLE
            tabsView?.getTabAt(previousPosition)?.select()
        } else {
            tabsView?.visibility = View.GONE
        }
    }

    override fun getScrollPosition(): Int {
        return (blockRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    companion object {
        fun create(parent: ViewGroup, listener: ContentAdapter.ContentListener): FeatureBoxBlockVariantBViewHolder {
            val presetView = LayoutInflater.from(parent.context).inflate(R.layout.featurebox_block_variant_b, parent, false)
            val holder = FeatureBoxBlockVariantBViewHolder(presetView, listener)
            // Shared by both listeners: when a scroll has already selected the matching tab,
            // onTabSelected sees the same index and returns without scrolling the list again.
            var selectedTab = 0

            holder.blockRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // getScrollPosition gives the first visible item position, which is also the tab
                    // index because there is one tab per program; during a partial swipe it is the
                    // leftmost page still on screen.
                    selectedTab = holder.getScrollPosition()
                    holder.tabsView?.getTabAt(selectedTab)?.select()
                }
            })

            holder.tabsView?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab?.position!! == selectedTab) {
                        return
                    }
                    selectedTab = tab.position
                    // selectedTab is updated before the jump, so the onScrolled call that follows
                    // maps back to the same tab and doesn't reselect.
                    holder.blockRecyclerView.scrollToPosition(tab.position)

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })

            // Scrolling snaps to whole items, one page per fling, so the first visible position
            // settles on a single program.
            val linearSnapHelper = PagerSnapHelper()
            linearSnapHelper.attachToRecyclerView(holder.blockRecyclerView)

            return holder
        }
    }
}
