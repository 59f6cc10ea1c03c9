/*
 * Shows a SeriesTitleRow as a single title line with no header and no selection effect, and keeps
 * it out of focus. onBindRowViewHolder copies the row's title into TitleViewHolder's text view.
 */
package com.quanero.android.leanback.series

import android.support.v17.leanback.widget.RowPresenter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import se.quanero.android.R

class SeriesTitlePresenter : RowPresenter() {

    override fun createRowViewHolder(parent: ViewGroup?): RowPresenter.ViewHolder {
        // Both settings are applied again each time a holder is created.
        setSelectEffectEnabled(false)
        setHeaderPresenter(null)

        val root = LayoutInflater.from(parent?.context).inflate(R.layout.tv_series_title, parent, false)
        val vh = TitleViewHolder(root)
        // The row can take focus in neither mode, so focus passes over it.
        vh.view.isFocusable = false
        vh.view.isFocusableInTouchMode = false
        return vh
    }

    override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(vh, item)

        // Any item that is not a SeriesTitleRow fails this cast.
        val row = item as SeriesTitleRow
        (vh as TitleViewHolder).titleView.text = row.title
    }

    class TitleViewHolder(view: View) : RowPresenter.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_series_title)
    }
}
