/*
 * A Row that carries only a nullable title, which SeriesTitlePresenter shows.
 */
package com.quanero.android.leanback.series

import android.support.v17.leanback.widget.Row

class SeriesTitleRow(val title: String?) : Row()
