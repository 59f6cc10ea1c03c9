/*
 * The hero row at the top of a start or sport page; it has no header, and TVFeatureBoxRowPresenter
 * draws it.
 */
package com.quanero.android.leanback.startpage

import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ObjectAdapter

class ProgramListRow(adapter: ObjectAdapter) : ListRow(adapter)
