/*
 * Renders each row header from the tv_row_header layout and puts the row's header item name into
 * its row_title text view.
 */
package com.quanero.android.leanback.startpage

import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import android.support.v17.leanback.widget.RowHeaderPresenter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import se.quanero.android.R

class TvRowHeaderPresenter : RowHeaderPresenter() {

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        return RowHeaderPresenter.ViewHolder(LayoutInflater.from(parent?.context)
                .inflate(R.layout.tv_row_header, parent, false))
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // Items must be Rows; any other item throws a ClassCastException on this cast.
        val row = item as Row
        val displayTitle = row.headerItem

        (viewHolder?.view?.findViewById(R.id.row_title) as TextView?)?.apply {
            text = displayTitle.name
        }
    }
}
