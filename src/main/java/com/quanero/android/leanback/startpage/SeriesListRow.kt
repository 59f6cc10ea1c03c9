/*
 * The favourites row of a start page, a plain ListRow that takes the adapter first and the header
 * second; ContentPageFragment finds it by its type.
 */
package com.quanero.android.leanback.startpage

import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ObjectAdapter

class SeriesListRow(adapter: ObjectAdapter,
                    header: HeaderItem?) : ListRow(header, adapter)
