/*
 * ScrollView that forwards scroll changes to an optional listener and can override its top fading
 * edge strength from a styled attribute. The constructor hands the styled attributes to a
 * ScrollPreDrawListener, which recycles them after adjusting the child's padding.
 */
package com.quanero.android.common.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import se.quanero.android.R

class CustomScrollView : ScrollView {

    /**
     * A negative value means no attribute was given, so ScrollView's own strength is used.
     */
    private var fadingEdgeStrength = -1f

    var scrollChangedListener: OnScrollChangedListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val style = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomScrollViewAttributes, 0, 0)
        fadingEdgeStrength = style.getFloat(1, fadingEdgeStrength)
        val viewTreeObserver = viewTreeObserver

        // The listener owns style from here on and recycles it.
        viewTreeObserver.addOnPreDrawListener(ScrollPreDrawListener(this, viewTreeObserver, this, style))
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)

        if (scrollChangedListener != null) {
            scrollChangedListener!!.onScrolled(this, x, y, oldx, oldy)
        }
    }

    interface OnScrollChangedListener {
        fun onScrolled(changed: View, x: Int, y: Int, oldX: Int, oldY: Int)
    }

    override fun getTopFadingEdgeStrength(): Float {
        return if (fadingEdgeStrength < 0) super.getTopFadingEdgeStrength() else fadingEdgeStrength
    }
}
