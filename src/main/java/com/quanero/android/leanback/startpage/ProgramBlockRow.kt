/*
 * The items of a feature-box block for its hero row: the block's programs, each drawn by the given
 * card presenter.
 */
package com.quanero.android.leanback.startpage

import android.support.v17.leanback.widget.ObjectAdapter
import android.support.v17.leanback.widget.Presenter
import com.quanero.android.common.data.rest.dto.Block

class ProgramBlockRow(val block: Block, presenter: Presenter) : ObjectAdapter(presenter) {

    private val programs = block.programWrapper?.programList ?: emptyList()

    override fun size(): Int = programs.size

    override fun get(position: Int): Any = programs[position]
}
