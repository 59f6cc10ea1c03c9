/*
 * Runs once, just before the scroll view's first draw. It pushes the first child down with top
 * padding, so that the info container ends up at the bottom when it is shorter than the available
 * space.
 */
package com.quanero.android.common.custom_views

import android.content.res.TypedArray
import android.view.View
import android.view.ViewTreeObserver
import se.quanero.android.R

/**
 * Handles pre-draw action.
 * Using pre draw action to get pre-calculated info view's height.
 * [CustomScrollView]
 */
class ScrollPreDrawListener(private val view: View,
                            private val observer: ViewTreeObserver,
                            private  val scrollView: CustomScrollView,
                            private val array: TypedArray): ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
            val scrollViewChild = scrollView.getChildAt(0)
            val scrollViewContent = array.getDimension(0, scrollView.height - scrollViewChild.paddingTop.toFloat())
            val infoViewContainer = scrollView.findViewById<View>(R.id.info_scroll_view_content)!!
            val infoViewHeight = infoViewContainer.height
            // Example: a height of 1000, a child top padding of 100 and no attribute give 900. An
            // info height of 600 then yields top padding 400, while an info height of 1200 is
            // capped at 900 and yields 100.
            val maxHeight = if (infoViewHeight > scrollViewContent) scrollViewContent else infoViewHeight.toFloat()
            val topPadding = (scrollView.height - maxHeight).toInt()

            scrollViewChild.setPadding(scrollViewChild.paddingLeft, topPadding,
                    scrollViewChild.paddingRight, scrollViewChild.paddingBottom)
            array.recycle()

            // The saved observer may no longer be alive, so the view's current observer is used
            // instead.
            if (observer.isAlive) {
                observer.removeOnPreDrawListener(this)
            } else {
                view.viewTreeObserver.removeOnPreDrawListener(this)
            }
            return true
    }
}
