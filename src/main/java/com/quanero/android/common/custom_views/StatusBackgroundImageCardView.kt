/*
 * Card view that switches both its own background and its info field background between white and
 * grey as selection changes.
 */
package com.quanero.android.common.custom_views

import android.content.Context
import android.support.v17.leanback.widget.ImageCardView
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import se.quanero.android.R

class StatusBackgroundImageCardView(context: Context, attrs: AttributeSet) : ImageCardView(context, attrs) {

    private val defaultColor = ContextCompat.getColor(context, R.color.white)
    private val selectedColor = ContextCompat.getColor(context, R.color.grey)

    override fun setSelected(selected: Boolean) {
        val backgroundColor = if (selected) selectedColor else defaultColor
        // Colors are set before super.setSelected, so both views already match the new state when
        // the base card reacts.
        setBackgroundColor(backgroundColor)
        findViewById<View>(R.id.info_field)!!.setBackgroundColor(backgroundColor)

        super.setSelected(selected)
    }
}
