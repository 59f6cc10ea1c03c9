/*
 * Placeholder block that inflates an empty layout, has no listener, reports 0 from getScrollPosition and
 * ignores the block it is given.
 */
package com.quanero.android.contentpage.blocks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.contentpage.BlockViewHolder

import se.quanero.android.R

class EmptyBlockViewHolder(rootView: View)
    : BlockViewHolder(rootView, null) {

    override fun getScrollPosition(): Int {
        return 0
    }

    /**
     * There is nothing to fill, so the inflated view stays as it was created.
     */
    override fun bind(block: Block, reportPosition: Int) {}


    companion object Factory {
        fun create(parent: ViewGroup): EmptyBlockViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.content_empty_block, parent, false)
            return EmptyBlockViewHolder(view)
        }
    }
}
