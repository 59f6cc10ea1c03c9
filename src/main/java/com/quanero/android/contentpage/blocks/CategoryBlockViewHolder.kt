/*
 * Shows one content block as a title above a horizontal list of category or channel items. The
 * constructor binds the views, attaches the supplied adapter, hides the "see all" label and adds
 * right-hand spacing between items. bind fills the adapter from the block and scrolls to a saved
 * position. getScrollPosition reports the first visible position, which can later be passed back to bind
 * as previousPosition. create builds a CategoryBlockAdapter and inflates the holder with a small
 * title and a white background.
 */
package com.quanero.android.contentpage.blocks

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.CategoryChannel
import com.quanero.android.contentpage.BlockViewHolder
import com.quanero.android.contentpage.ContentAdapter
import com.quanero.android.contentpage.adapters.CategoryBlockAdapter
import com.quanero.android.contentpage.adapters.ContentPageAdapter
import se.quanero.android.R

class CategoryBlockViewHolder(rootView: View, val adapter: ContentPageAdapter<*, CategoryChannel>, listener: ContentAdapter.ContentListener?) : BlockViewHolder(rootView, listener) {
    @BindView(R.id.block_list) lateinit var blockRecyclerView: RecyclerView
    @BindView(R.id.block_title) lateinit var blockTitleTextView: TextView
    @BindView(R.id.block_see_all) lateinit var seeAllTextView: TextView

    init {
        // The lateinit views are only assigned by this bind call, so it must come before any of
        // them is used below; otherwise access throws UninitializedPropertyAccessException.
        ButterKnife.bind(this, rootView)

        blockRecyclerView.adapter = adapter
        seeAllTextView.visibility = View.GONE
        blockRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Only the right offset is set, so left, top and bottom stay zero; with 3 items,
            // positions 0 and 1 get default_spacing and position 2 gets
            // activity_horizontal_margin.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The last item gets the screen edge margin, the others the spacing between items
                if (parent.getChildLayoutPosition(view) == adapter.itemCount - 1) {
                    outRect.right = rootView.context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
                } else {
                    outRect.right = rootView.context.resources.getDimension(R.dimen.default_spacing).toInt()
                }
            }
        })
    }

    override fun bind(block: Block, previousPosition: Int) {
        blockTitleTextView.text = block.title
        // channels is used whenever it is non-null, even if it is empty; categories is used only
        // when channels is null, and an empty list when there is no programWrapper.
        adapter.setItems(block.programWrapper?.channels ?: block.programWrapper?.categories ?: emptyList(), block.gaTrackingName)

        // previousPosition is an item position, not a pixel offset, so scrolling brings that item
        // into view rather than restoring the exact scroll.
        blockRecyclerView.scrollToPosition(previousPosition)
    }

    override fun getScrollPosition(): Int {
        // The cast needs the layout's RecyclerView to use a LinearLayoutManager; the result is
        // RecyclerView.NO_POSITION (-1) when no item is visible.
        return (blockRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    companion object {
        fun create(parent: ViewGroup, listener: ContentAdapter.ContentListener, blockType: Int): CategoryBlockViewHolder {
            val adapter = CategoryBlockAdapter(blockType, listener)
            // The holder itself gets no listener, so clicks reach only the adapter; passing true
            // always shrinks the title.
            return createHolder(parent, adapter, true, null, R.color.white)
        }

        private fun createHolder(parent: ViewGroup, adapter: ContentPageAdapter<*, CategoryChannel>, smallTitle: Boolean, listener: ContentAdapter.ContentListener?, backgroundColor: Int): CategoryBlockViewHolder {
            val presetView = LayoutInflater.from(parent.context).inflate(R.layout.content_block_list, parent, false)
            val holder = CategoryBlockViewHolder(presetView, adapter, listener)
            // backgroundColor is a color resource id, which setBackgroundResource applies as the
            // item background.
            holder.itemView.setBackgroundResource(backgroundColor)
            if (smallTitle) {
                holder.blockTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.context.resources.getDimension(R.dimen.block_small_title_text_size))
            }
            return holder
        }
    }
}
