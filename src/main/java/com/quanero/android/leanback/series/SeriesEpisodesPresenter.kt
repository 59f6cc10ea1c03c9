/*
 * Builds the series page episode row from its own layout, which holds a horizontal grid of episode
 * cards and a description line that follows the selected card. createRowViewHolder sets the grid
 * padding and alignment and attaches EpisodeSpacingDecoration. onBindRowViewHolder colours and
 * pads the header's container. onRowViewSelected toggles the description, fades the title and flags the cards.
 * EpisodesViewHolder watches the grid's selected child and copies that program's synopsis into the
 * description.
 */
package com.quanero.android.leanback.series

import android.graphics.Rect
import android.support.v17.leanback.widget.HorizontalGridView
import android.support.v17.leanback.widget.ItemBridgeAdapter
import android.support.v17.leanback.widget.ListRowPresenter
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener
import android.support.v17.leanback.widget.RowPresenter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.leanback.OnRowSelectedListener
import com.quanero.android.leanback.startpage.TvRowHeaderPresenter
import se.quanero.android.R

open class SeriesEpisodesPresenter : ListRowPresenter(0, false) {

    init {
        headerPresenter = TvRowHeaderPresenter()
        selectEffectEnabled = false
    }

    override fun createRowViewHolder(parent: ViewGroup?): RowPresenter.ViewHolder {
        // The view is inflated without attaching to the parent, because the holder returned below
        // owns it.
        val root = LayoutInflater.from(parent?.context).inflate(R.layout.tv_series_page_episode_row, parent, false)

        val videoRecyclerView = root.findViewById<HorizontalGridView>(R.id.tv_series_episodes_list)
        // The root takes no focus, which leaves focus to the cards in the grid.
        root.isFocusable = false
        val res = root.context.resources

        val cardWidth = res.getDimensionPixelSize(R.dimen.tv_card_width)
        val sidePadding = parent?.context?.resources?.getDimensionPixelSize(R.dimen.tv_series_page_side_padding) ?: 0

        // The right padding subtracts the left padding set just above. For example, a 1920 px
        // parent, a 300 px card and 80 px side padding give 1540 px.
        videoRecyclerView.setPadding(
                sidePadding,
                0,
                (parent?.width ?: 0) - cardWidth - sidePadding,
                0)
        // This uses the same offset rule as SeriesRowPresenter, so a 300 px card gives 397 px.
        videoRecyclerView.itemAlignmentOffset = (cardWidth * 1.325).toInt()
        videoRecyclerView.addItemDecoration(EpisodeSpacingDecoration())

        return EpisodesViewHolder(root, videoRecyclerView, this)
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)

        if (holder != null) {
            // The header view's parent gets the series background colour and the side padding on
            // its left, and its other paddings stay as they were.
            val root = holder.headerViewHolder?.view?.parent as View
            val sidePadding = holder.view.resources.getDimension(R.dimen.tv_series_page_side_padding).toInt()
            root.setBackgroundColor(ContextCompat.getColor(holder.view.context, R.color.tv_series_background_color))
            root.setPadding(sidePadding, root.paddingTop, root.paddingRight, root.paddingBottom)
        }
    }

    override fun onRowViewSelected(holder: RowPresenter.ViewHolder?, selected: Boolean) {
        if (holder != null) {
            // No superclass method runs here, so this body alone handles the selection change. The
            // cast relies on holders coming from createRowViewHolder. 0 and 8 are View.VISIBLE and
            // View.GONE.
            val vh = holder as EpisodesViewHolder

            // only the row with id 56 shows the episode description
            vh.description.visibility = if (selected) if (vh.row.id == 56L) 0 else 8 else 8

            val textView = vh.headerViewHolder.view.findViewById<TextView>(R.id.row_title)
            textView?.alpha = if (selected) 1f else 0.5f

            // Every attached card whose focus listener is an OnRowSelectedListener gets the same
            // selected flag.
            repeat(vh.gridView.childCount) { i ->
                val childView = vh.gridView.getChildAt(i)
                (childView.onFocusChangeListener as? OnRowSelectedListener)?.setNonFocusOverlayHidden(selected)
            }
        }
    }

    class EpisodesViewHolder(view: View, horizontalGridView: HorizontalGridView, presenter: ListRowPresenter) : ListRowPresenter.ViewHolder(view, horizontalGridView, presenter) {

        /**
         * This is looked up in the inflated row layout, so that layout must contain the
         * description id.
         */
        val description: TextView = view.findViewById(R.id.tv_series_episode_description)

        init {
            horizontalGridView.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
                override fun onChildViewHolderSelected(parent: RecyclerView?, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                    super.onChildViewHolderSelected(parent, child, position, subposition)
                    // items are either programs or pairs holding the program first
                    val program = (child as ItemBridgeAdapter.ViewHolder?)?.item?.let {
                        val v = if (it is ProgramObject) it else (it as Pair<*, *>).first
                        v as ProgramObject
                    }
                    // A program without a synopsis sets the description text to null.
                    description.text = program?.synopsis?.text
                }
            })
        }
    }

    class EpisodeSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The position comes from the layout, not the adapter. With no adapter the target
            // becomes -1, which matches only a child that has no layout position.
            val position = parent.getChildLayoutPosition(view)

            // the last item gets the wider end margin
            if (position == (parent.adapter?.itemCount ?: 0) - 1) {
                outRect.right = view.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
            } else {
                // Every card except the last gets default_spacing on its right, and the other
                // offsets stay unchanged.
                outRect.right = view.resources.getDimension(R.dimen.default_spacing).toInt()
            }
        }
    }
}
