/*
 * Builds a horizontal card row for the series page, with the default selection dimming off and the
 * header presenter set to TvRowHeaderPresenter. createRowViewHolder sets grid padding and item
 * alignment from the card width. The overridden onRowViewExpanded and onRowViewSelected then pass a selected flag to the visible cards through
 * setChildrenRowSelectionState.
 */
package com.quanero.android.leanback.series

import android.support.v17.leanback.widget.ListRowPresenter
import android.support.v17.leanback.widget.RowPresenter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quanero.android.leanback.OnRowSelectedListener
import com.quanero.android.leanback.startpage.TvRowHeaderPresenter
import se.quanero.android.R

class SeriesRowPresenter : ListRowPresenter(0, false) {

    init {
        selectEffectEnabled = false
        headerPresenter = TvRowHeaderPresenter()
    }

    override fun createRowViewHolder(parent: ViewGroup?): RowPresenter.ViewHolder {
        // The superclass holder is used only for its view and grid view; a new holder wrapping
        // both is returned.
        val rowViewHolder = super.createRowViewHolder(parent) as ListRowPresenter.ViewHolder

        val res = parent?.context?.resources

        // Without a parent or resources, cardWidth is 0, so the right padding becomes the parent
        // width or 0.
        val cardWidth = if (parent != null && parent.context != null && res != null)
            res.getDimensionPixelSize(R.dimen.tv_card_width) else 0

        // The right padding is the parent width minus one card, e.g. 1920 - 300 = 1620 px.
        rowViewHolder.gridView.setPadding(res?.getDimensionPixelSize(R.dimen.tv_series_page_side_padding) ?: 0,
                rowViewHolder.gridView.paddingTop,
                (parent?.width ?: 0) - cardWidth,
                rowViewHolder.gridView.paddingBottom)

        // For a 300 px card, the offset is (300 * 1.325).toInt() = 397 px.
        rowViewHolder.gridView.itemAlignmentOffset = (cardWidth * 1.325).toInt()

        return ListRowPresenter.ViewHolder(rowViewHolder.view, rowViewHolder.gridView, this)
    }

    override fun onRowViewExpanded(holder: RowPresenter.ViewHolder?, expanded: Boolean) {
        super.onRowViewExpanded(holder, expanded)

        // selectLevel is compared exactly with 1f, so a level reached mid-animation leaves the
        // cards unselected.
        val vh = holder as ListRowPresenter.ViewHolder
        // children count as selected only when the row is fully selected
        setChildrenRowSelectionState(vh, expanded && vh.selectLevel == 1f)
    }

    override fun onRowViewSelected(holder: RowPresenter.ViewHolder?, selected: Boolean) {
        super.onRowViewSelected(holder, selected)

        val vh = holder as ListRowPresenter.ViewHolder
        val textView = vh.headerViewHolder.view.findViewById<TextView>(R.id.row_title)
        textView?.alpha = if (selected) 1f else 0.5f

        val row = vh.headerViewHolder.view
        val container = row.parent as View

        // A zero top padding marks the container as not yet padded, so after the first call with a
        // non-zero spacing this is skipped.
        if (container.paddingTop == 0)
            container.context?.resources?.let { res ->
                container.setPadding(
                    res.getDimensionPixelSize(R.dimen.tv_series_page_side_padding),
                    res.getDimensionPixelSize(R.dimen.default_spacing_extra_large),
                    0, 0)
            }

        setChildrenRowSelectionState(vh, selected)
    }

    /**
     * Only attached children are reached, and only those whose focus listener is an
     * OnRowSelectedListener.
     */
    private fun setChildrenRowSelectionState(vh: ListRowPresenter.ViewHolder, selected: Boolean) {
        repeat(vh.gridView.childCount) { i ->
            val childView = vh.gridView.getChildAt(i)
            (childView.onFocusChangeListener as? OnRowSelectedListener)?.setNonFocusOverlayHidden(selected)
        }
    }
}
