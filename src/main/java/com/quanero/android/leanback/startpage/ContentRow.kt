/*
 * A plain ListRow subtype that takes the adapter first and the header second, adding no behaviour.
 */
package com.quanero.android.leanback.startpage

import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ObjectAdapter

class ContentRow(adapter: ObjectAdapter,
                 header: HeaderItem?) : ListRow(header, adapter)
