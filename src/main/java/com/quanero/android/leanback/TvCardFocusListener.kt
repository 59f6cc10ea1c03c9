/*
 * Animates a TV card when it gains or loses focus. The title's padding and text size tween over
 * 150 ms, its colour switches, and the card background becomes the selected colour or transparent.
 * Every callback is first forwarded to the listener that rootView had when this object was built.
 * lastFocusState then filters out repeats, so the visuals only change on a real transition.
 * Subclasses react through onFocusStateChanged, which is called after the visuals are set, and
 * setNonFocusOverlayHidden toggles an optional overlay inside rootView.
 */
package com.quanero.android.leanback

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.quanero.android.common.ui.Logger
import se.quanero.android.R

open class TvCardFocusListener(
    context: Context,
    private val rootView: View,
    private val titleView: TextView?
) : View.OnFocusChangeListener, OnRowSelectedListener {
    private val paddingUnfocused: Int = context.resources.getDimension(R.dimen.tv_video_card_text_container_padding_unfocused).toInt()
    private val paddingFocused: Int = context.resources.getDimension(R.dimen.tv_video_card_text_container_padding_focused).toInt()
    private var paddingAnimator: ValueAnimator? = null
    private var textSizeAnimator: ValueAnimator? = null
    private val textSizeFocused = context.resources.getDimension(R.dimen.tv_card_title_text_size_focused)
    private val textSizeUnfocused = context.resources.getDimension(R.dimen.tv_card_title_text_size_unfocused)

    /**
     * Read once at construction; this listener is then called on every callback, repeats included,
     * before any filtering.
     */
    private val wrappedFocusListener: View.OnFocusChangeListener? = rootView.onFocusChangeListener

    /**
     * Null until the first callback, so the first focus event always passes the filter.
     */
    private var lastFocusState: Boolean? = null

    final override fun onFocusChange(view: View?, hasFocus: Boolean) {
        wrappedFocusListener?.onFocusChange(view, hasFocus)
        // Null when the state equals the last one, which skips the whole block below.
        val focusedView = view.takeIf { hasFocus != lastFocusState }

        if (focusedView != null) {
            lastFocusState = hasFocus

            titleView?.run {
                Logger.debugFormat("TVCardFocusListener", "onFocusChange: %s %s", text, hasFocus)
                animatePadding(this, hasFocus)
                animateTextSize(this, hasFocus)

                setTextColor(ContextCompat.getColor(context, if (hasFocus) {
                    R.color.tv_focused_text_color
                } else {
                    R.color.tv_unfocused_text_color
                }))
            }

            focusedView.setBackgroundColor(when {
                hasFocus -> ContextCompat.getColor(focusedView.context, R.color.tv_selected)
                else -> Color.TRANSPARENT
            })

            onFocusStateChanged(focusedView, hasFocus)
        }
    }

    private fun animatePadding(titleTextView: View, hasFocus: Boolean) {
        // Cancelling the running tween stops two animators from writing padding at once when focus
        // flips quickly.
        paddingAnimator?.cancel()
        paddingAnimator = ValueAnimator.ofInt(
                if (hasFocus) paddingUnfocused else paddingFocused,
                if (hasFocus) paddingFocused else paddingUnfocused
        ).apply {
            addUpdateListener { valueAnimator ->
                var paddingLeftRight = paddingFocused * valueAnimator.animatedFraction
                if (!hasFocus) {
                    paddingLeftRight = paddingFocused - paddingLeftRight
                }

                titleTextView.setPadding(
                        paddingLeftRight.toInt(),
                        (valueAnimator.animatedValue as Int),
                        paddingLeftRight.toInt(),
                        titleTextView.paddingBottom
                )
                titleTextView.requestLayout()
            }

            duration = 150
            start()
        }
    }

    private fun animateTextSize(titleTextView: TextView, hasFocus: Boolean) {
        textSizeAnimator?.cancel()
        textSizeAnimator = ValueAnimator.ofFloat(
                if (hasFocus) textSizeUnfocused else textSizeFocused,
                if (hasFocus) textSizeFocused else textSizeUnfocused
        ).apply {
            addUpdateListener(TextSizeUpdateListener(titleTextView))
            duration = 150
            start()
        }
    }

    override fun setNonFocusOverlayHidden(hidden: Boolean) {
        rootView.findViewById<View?>(R.id.non_focus_overlay)?.apply {
            visibility = if (hidden) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Does nothing by default; it is only called on real focus changes.
     */
    open fun onFocusStateChanged(view: View, hasFocus: Boolean) {

    }
}
