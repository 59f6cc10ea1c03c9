/*
 * Declares a ListRow built with an explicit id, and SeriesEpisodesPresenter compares that id
 * through vh.row.id.
 */
package com.quanero.android.leanback.series

import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ObjectAdapter

class SeriesRowWithId(id: Long, headerItem: HeaderItem, adapter: ObjectAdapter) : ListRow(id, headerItem, adapter)
