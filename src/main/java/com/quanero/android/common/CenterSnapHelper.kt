/*
 * Snaps a scrolling list so that one item's leading edge lines up with the list's start padding.
 * When scrolling stops, findSnapView picks the item to settle on. calculateDistanceToFinalSnap
 * then turns that item into an x/y scroll offset. Both go through OrientationHelpers for the
 * scroll axis, which are created on first use and cached. No item is picked once the last item is
 * fully visible.
 */
package com.quanero.android.common

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View

class CenterSnapHelper : LinearSnapHelper() {
    /**
     * Created on first use for the layout manager passed in, then reused for later calls.
     */
    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null

    /**
     * Only the axis the layout manager scrolls along gets a nonzero distance; the other entry
     * stays 0.
     */
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager,
                                              targetView: View): IntArray? {
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceFromStart(targetView, getHorizontalHelper(layoutManager))
        } else {
            out[0] = 0
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceFromStart(targetView, getVerticalHelper(layoutManager))
        } else {
            out[1] = 0
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager is LinearLayoutManager) {
            return if (layoutManager.canScrollHorizontally()) {
                findStartView(layoutManager, getHorizontalHelper(layoutManager))
            } else {
                findStartView(layoutManager, getVerticalHelper(layoutManager))
            }
        } else {
            return super.findSnapView(layoutManager)
        }
    }

    private fun distanceFromStart(targetView: View,
                                  helper: OrientationHelper): Int {
        // The result is positive when the item's decorated start lies past the start padding, so
        // the list scrolls forward. For example, a start of 40 and padding of 16 give 24.
        return helper.getDecoratedStart(targetView) - helper.startAfterPadding
    }

    private fun findStartView(manager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        if (manager is LinearLayoutManager) {
            val firstVisiblePosition = manager.findFirstVisibleItemPosition()
            // True once the final adapter item is fully on screen; in that case no view is
            // returned, so the list can rest at its end instead of being pulled back.
            val isLastItem = manager.findLastCompletelyVisibleItemPosition() === manager.itemCount - 1

            if (firstVisiblePosition != -1 && !isLastItem) {
                val firstChild = manager.findViewByPosition(firstVisiblePosition)
                // Keeps the first item while at least half of its decorated size is still visible.
                // With a width of 300, an end at 160 keeps it, and an end at 100 moves on to the
                // next position.
                return if ((helper.getDecoratedEnd(firstChild) >= helper.getDecoratedMeasurement(firstChild) / 2) && helper.getDecoratedEnd(firstChild) > 0) {
                    firstChild
                } else if (manager.findLastCompletelyVisibleItemPosition() === manager.itemCount - 1) {
                    null
                } else {
                    manager.findViewByPosition(firstVisiblePosition + 1)
                }
            }
            return null
    } else {
        return super.findSnapView(manager)
    }
}

private fun getVerticalHelper(manager: RecyclerView.LayoutManager): OrientationHelper {
    if (verticalHelper == null) {
        verticalHelper = OrientationHelper.createVerticalHelper(manager)
    }
    return verticalHelper!!
}

private fun getHorizontalHelper(manager: RecyclerView.LayoutManager): OrientationHelper {
    if (horizontalHelper == null) {
        horizontalHelper = OrientationHelper.createHorizontalHelper(manager)
    }
    return horizontalHelper!!
}

override fun attachToRecyclerView(recyclerView: RecyclerView?) {
    super.attachToRecyclerView(recyclerView)
}
}
