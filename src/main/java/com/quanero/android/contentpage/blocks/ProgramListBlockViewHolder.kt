/*
 * Shows up to four of a block's programs in a RecyclerView created in code rather than inflated.
 * The factory builds the list with a FeatureboxLayoutManager, then creates the holder, which makes
 * its own FeatureBoxAdapter. Only after that is the adapter attached to the list. bind trims the
 * programs and hands them to the adapter.
 */
package com.quanero.android.contentpage.blocks

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.section.FeatureboxLayoutManager
import com.quanero.android.contentpage.BlockViewHolder
import com.quanero.android.contentpage.ContentAdapter.ContentListener
import com.quanero.android.contentpage.adapters.FeatureBoxAdapter

class ProgramListBlockViewHolder(
        rootView: View,
        leadingHeader: Boolean,
        listener: ContentListener
) : BlockViewHolder(rootView, listener) {
    /**
     * The factory passes the same leadingHeader value to this adapter and to the layout
     * manager, so the two match.
     */
    private val adapter = FeatureBoxAdapter(leadingHeader, listener)

    override fun getScrollPosition(): Int {
        return 0
    }

    override fun bind(block: Block, reportPosition: Int) {
        val maxElements = 4
        // The count is capped at maxElements: 7 programs give 4, 2 give 2, and a missing wrapper
        // gives 0.
        var minSize = block.programWrapper?.programList?.size ?: 0
        if(minSize > maxElements) {
            minSize = maxElements
        }
        val filteredList =  block.programWrapper?.programList?.subList(0 , minSize) ?: emptyList()
        adapter.setItems(filteredList, block.gaTrackingName)
    }

    companion object Factory {
        fun create(
                parent: ViewGroup,
                listener: ContentListener,
                leadingHeader: Boolean
        ): ProgramListBlockViewHolder {
            // The RecyclerView itself is the holder's root view, matching the parent's width and
            // sized to its content.
            val view = RecyclerView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutManager = FeatureboxLayoutManager(parent.context, leadingHeader)
                isNestedScrollingEnabled = false
            }
            val holder = ProgramListBlockViewHolder(view, leadingHeader, listener)
            // The adapter belongs to the holder, so it can only be attached once the holder
            // exists.
            view.adapter = holder.adapter
            return holder
        }
    }
}
