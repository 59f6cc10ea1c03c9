/*
 * Collapsing toolbar layout that turns off its own title. It shows the toolbar's title only while
 * the scrims are shown, and fades a swoosh view out at the same time.
 */
package com.quanero.android.common.custom_views

import android.content.Context
import android.graphics.Color
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import se.quanero.android.R

class ExpandedTitleCollapsingToolbarLayout(context: Context, attrs: AttributeSet): CollapsingToolbarLayout(context, attrs) {

    private var toolbar: Toolbar? = null
    private var isCollapsed: Boolean  = false

    init {
        isTitleEnabled = false
    }

    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        super.setScrimsShown(shown, animate)

        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar)
        }

        // -0x1 is opaque white as an ARGB int.
        toolbar?.setTitleTextColor(if (shown) -0x1 else Color.TRANSPARENT)

        // Fades only when the state actually changes, using the scrim's animation duration.
        if (isCollapsed != shown) {
            val swooshContainer = findViewById<Swoosh?>(R.id.swoosh)
            swooshContainer?.animate()?.alpha(if (shown) 0f else 1f)?.setDuration(scrimAnimationDuration)
            isCollapsed = shown
        }
    }
}
