/*
 * Serves a leanback ObjectAdapter from whichever item list was set last, and keeps an optional
 * title alongside it.
 */
package com.quanero.android.leanback

import android.support.v17.leanback.widget.ObjectAdapter
import android.support.v17.leanback.widget.Presenter

class TitledItemAdapter(
        items: List<Any>,
        presenter: Presenter,
        val title: String? = "")
    : ObjectAdapter(presenter) {

    private var items: List<Any> = items

    override fun size(): Int {
        return items.size
    }

    override fun get(i: Int): Any {
        return items[i]
    }

    fun setItems(newItems: List<Any>) {
        items = newItems
        notifyChanged()
    }

    fun refreshItem(item: Any) {
        val index = items.indexOf(item)
        // indexOf matches with equals and finds only the first such item; -1 means absent, so
        // nothing happens.
        if (index >= 0) {
            this.notifyItemRangeChanged(index, 1)
        }
    }
}
