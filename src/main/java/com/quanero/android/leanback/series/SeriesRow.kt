/*
 * Declares a ListRow subtype that adds no members of its own.
 */
package com.quanero.android.leanback.series

import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ObjectAdapter

class SeriesRow(headerItem: HeaderItem, adapter: ObjectAdapter) : ListRow(headerItem, adapter)
