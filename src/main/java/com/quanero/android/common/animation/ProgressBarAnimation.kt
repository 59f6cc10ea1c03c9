/*
 * Animates a ProgressBar from a start value to a target value over 300 ms, setting the
 * interpolated progress on every animation frame.
 */
package com.quanero.android.common.animation

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar
import com.quanero.android.common.ui.Logger

class ProgressBarAnimation(private  val progressBar: ProgressBar,
                           private  val targetProgress: Int,
                           private  val startProgress: Int): Animation() {

    init {
        duration = 300L
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        // Linear blend truncated to Int: a start of 20 and a target of 80 at time 0.5 give 50.
        val progress = (startProgress + ((targetProgress - startProgress) * interpolatedTime)).toInt()
        Logger.debugFormat("progressanimationprogress", "progress %d, from %d, to %d", progress, startProgress, targetProgress)
        progressBar.progress = progress
        progressBar.requestLayout()
    }
}
