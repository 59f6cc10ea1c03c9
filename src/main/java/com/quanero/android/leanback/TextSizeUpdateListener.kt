/*
 * Applies each animated float as the TextView's size in pixels, matching the getDimension values
 * that TvCardFocusListener supplies, and then requests layout.
 */
package com.quanero.android.leanback

import android.animation.ValueAnimator
import android.util.TypedValue
import android.widget.TextView

internal class TextSizeUpdateListener(private val textView: TextView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val animatedValue = valueAnimator.animatedValue as Float
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue)
        textView.requestLayout()
    }
}
