/*
 * Shared base for the content page adapters: it holds the item list and tracking name that
 * subclasses read when binding rows and reporting clicks.
 */
package com.quanero.android.contentpage.adapters

import android.support.v7.widget.RecyclerView
import com.quanero.android.contentpage.ContentAdapter

abstract class ContentPageAdapter<T : RecyclerView.ViewHolder, E>(protected val listener: ContentAdapter.ContentListener): RecyclerView.Adapter<T>() {
    protected var items: List<E> = ArrayList()
        private set
    protected var gaTrackingName: String = ""
        private set

    /**
     * Replaces both values together and redraws every row, because no per-item change is reported.
     */
    fun setItems(items: List<E>, gaTrackingName: String) {
        this.items = items
        this.gaTrackingName = gaTrackingName
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size
}
