/*
 * Sets up leanback list rows for the TV browse screens. Each row gets a TvRowHeaderPresenter
 * header, and its horizontal grid is pinned to the browse start padding. When a row's selection
 * changes, the presenter dims or restores the row title and tells each attached card whether its
 * row is selected. Cards take part only by installing a focus listener that also implements
 * OnRowSelectedListener, as EpisodePresenter does.
 */
package com.quanero.android.leanback

import android.support.v17.leanback.widget.HorizontalGridView
import android.support.v17.leanback.widget.ListRowPresenter
import android.support.v17.leanback.widget.RowPresenter
import android.view.ViewGroup
import android.widget.TextView
import com.quanero.android.leanback.startpage.TvRowHeaderPresenter
import se.quanero.android.R

class HorizontalRowPresenter : ListRowPresenter(0) {

    init {
        selectEffectEnabled = false
        setHeaderPresenter(TvRowHeaderPresenter())
        this.shadowEnabled = false
    }

    override fun createRowViewHolder(parent: ViewGroup?): RowPresenter.ViewHolder {
        val rowHolder = super.createRowViewHolder(parent)
        val viewHolder = rowHolder as ListRowPresenter.ViewHolder
        // A low-edge window alignment with a 0% offset plus a fixed pixel offset keeps the focused
        // item at the start padding instead of centring it.
        viewHolder.gridView.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_LOW_EDGE)
        viewHolder.gridView.setWindowAlignmentOffsetPercent(0f)
        // A null parent throws here, because the padding is read from the parent's resources.
        viewHolder.gridView.setWindowAlignmentOffset(parent?.resources?.getDimensionPixelSize(R.dimen.lb_browse_padding_start)
                ?: throw NullPointerException())
        viewHolder.gridView.setItemAlignmentOffsetPercent(0f)
        // Returns a fresh ViewHolder around the same view and grid, so the alignment set above
        // carries over.
        return ListRowPresenter.ViewHolder(viewHolder.view, viewHolder.gridView, this)
    }

    override fun onRowViewExpanded(holder: RowPresenter.ViewHolder?, selected: Boolean) {
        super.onRowViewExpanded(holder, selected)
        val vh = holder as ListRowPresenter.ViewHolder
        // The row counts as selected here only when selectLevel is exactly 1f, so a row that is
        // still animating is treated as unselected.
        updateRowSelection(vh, selected && vh.selectLevel == 1f)
    }

    override fun onRowViewSelected(holder: RowPresenter.ViewHolder?, selected: Boolean) {
        super.onRowViewSelected(holder, selected)

        val vh = holder as ListRowPresenter.ViewHolder
        val title = vh.headerViewHolder.view.findViewById<TextView>(R.id.row_title)
        // The header title is fully opaque on the selected row and half transparent on the others.
        title?.alpha = if (selected) 1f else 0.5f
        updateRowSelection(vh, selected)
    }

    // Tells every child that listens for row selection whether its row is selected
    private fun updateRowSelection(viewHolder: ListRowPresenter.ViewHolder, selected: Boolean) {
        // Only children currently attached to the grid are reached, so cards bound later keep
        // whatever state they had.
        val count = viewHolder.gridView.childCount
        for (i in 0 until count) {
            val child = viewHolder.gridView.getChildAt(i)
            if (child.onFocusChangeListener is OnRowSelectedListener) {
                (child.onFocusChangeListener as OnRowSelectedListener).setNonFocusOverlayHidden(selected)
            }
        }
    }
}
