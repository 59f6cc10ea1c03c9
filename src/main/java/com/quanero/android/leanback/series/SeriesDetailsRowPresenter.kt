/*
 * Builds each series details row by inflating the series details row layout, without attaching it,
 * since the row framework adds the view itself.
 */
package com.quanero.android.leanback.series

import android.support.v17.leanback.widget.RowPresenter
import android.view.LayoutInflater
import android.view.ViewGroup
import se.quanero.android.R

class SeriesDetailsRowPresenter : RowPresenter() {
    override fun createRowViewHolder(viewGroup: ViewGroup?): RowPresenter.ViewHolder {
        val layout = R.layout.tv_series_details_row
        return RowPresenter.ViewHolder(LayoutInflater.from(viewGroup?.context).inflate(layout, viewGroup, false))
    }
}
