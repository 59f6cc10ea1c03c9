/*
 * Splits a fixed spacing between neighbouring grid columns so that every column gets the same
 * total side offset.
 */
package com.quanero.android.common.custom_views

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.quanero.android.common.ui.Logger
import se.quanero.android.R

/**
 * Decorates a grid with horizontal spacing between columns; the outer edges get none.
 *
 * @param spanCount number of columns
 */
class GridSpacingDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {

    private var spacing: Int = 0

    override fun getItemOffsets(outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // Read from resources on first use; a result of zero is looked up again on the next call.
        if (spacing == 0) {
            spacing = view.context?.resources?.getDimensionPixelSize(R.dimen.default_spacing) ?: 0
        }

        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        val left = column * spacing / spanCount
        // With 3 columns and spacing 30, the left/right offsets are 0/20 for column 0, 10/10 for
        // column 1 and 20/0 for column 2. Every gap is then 30, and each item gives up 20 in
        // total.
        val right = spacing - (column + 1) * spacing / spanCount

        Logger.debugFormat("GridSpacingDecoration", "Position: %s, Column: %s, Left: %s, Right: %s", position, column, left, right)

        outRect.left = left
        outRect.right = right
    }
}
