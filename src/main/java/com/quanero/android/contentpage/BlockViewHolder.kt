/*
 * Base for every content-page row holder: it carries the click listener and reports a scroll
 * position that the adapter stores on recycling.
 */
package com.quanero.android.contentpage

import android.support.v7.widget.RecyclerView
import android.view.View
import com.quanero.android.common.data.rest.dto.Block

abstract class BlockViewHolder(rootView: View, val listener: ContentAdapter.ContentListener?) : RecyclerView.ViewHolder(rootView) {
    abstract fun bind(block: Block, scrollPosition: Int)
    abstract fun getScrollPosition(): Int
}
