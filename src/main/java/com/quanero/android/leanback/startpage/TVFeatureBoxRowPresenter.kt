/*
 * Draws the hero row of a start or sport page: one horizontal row of large feature-box cards with no
 * header, no shadow and no select dimming, its focused card kept at the browse start padding. When
 * the row's selection changes, the attached cards are told whether their row is selected.
 */
package com.quanero.android.leanback.startpage

import android.support.v17.leanback.widget.FocusHighlight
import android.support.v17.leanback.widget.HorizontalGridView
import android.support.v17.leanback.widget.ListRowPresenter
import android.support.v17.leanback.widget.RowPresenter
import android.view.ViewGroup
import com.quanero.android.leanback.OnRowSelectedListener
import se.quanero.android.R

class TVFeatureBoxRowPresenter : ListRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false) {

    init {
        headerPresenter = null
        shadowEnabled = false
        selectEffectEnabled = false
    }

    override fun createRowViewHolder(parent: ViewGroup?): RowPresenter.ViewHolder {
        val viewHolder = super.createRowViewHolder(parent) as ListRowPresenter.ViewHolder
        viewHolder.gridView.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_LOW_EDGE)
        viewHolder.gridView.setWindowAlignmentOffsetPercent(0f)
        viewHolder.gridView.setWindowAlignmentOffset(viewHolder.view.resources.getDimensionPixelSize(R.dimen.lb_browse_padding_start))
        viewHolder.gridView.setItemAlignmentOffsetPercent(0f)
        return viewHolder
    }

    override fun onRowViewSelected(holder: RowPresenter.ViewHolder?, selected: Boolean) {
        super.onRowViewSelected(holder, selected)
        val gridView = (holder as ListRowPresenter.ViewHolder).gridView
        for (i in 0 until gridView.childCount) {
            (gridView.getChildAt(i).onFocusChangeListener as? OnRowSelectedListener)?.setNonFocusOverlayHidden(selected)
        }
    }
}
