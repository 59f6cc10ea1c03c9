/*
 * Animates one view's layout width and height, and another view's left and top margins, from their
 * values at construction time to given targets over 300 ms. The constructor reads the start values
 * once, so the views should already be laid out. Each frame linearly interpolates all four values
 * and writes them into the layout params. It then asks both views to lay out again.
 */
package com.quanero.android.videoplayer.resize;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation for resizing views.
 */
public class ResizeAnimation extends Animation {

    private final int startHeight;
    private final int endHeight;
    private final int endWidth;
    private final int startWidth;
    private final View sizeView;
    private final int startLeftMargin;
    private final int startTopMargin;
    private final int endLeftMargin;
    private final int endTopMargin;

    private View marginView;

    /**
     * Delegates with end margins of zero. Its first argument becomes the margin view and its
     * second the view whose size animates.
     */
    public ResizeAnimation(View marginView, View sizeView, int newWidth,
        int newHeight) {

        this(marginView, sizeView, newWidth, newHeight, 0, 0);
    }

    public ResizeAnimation(View marginView, View sizeView, int newWidth,
        int newHeight, int newLeftMargin, int newTopMargin) {

        this.marginView = marginView;
        this.sizeView = sizeView;

        // Measured size at construction time. A view that has not been laid out reports 0 here, so
        // the animation then grows from zero.
        startWidth = sizeView.getWidth();
        startHeight = sizeView.getHeight();

        endWidth = newWidth;
        endHeight = newHeight;

        endLeftMargin = newLeftMargin;
        endTopMargin = newTopMargin;

        // A view without margin params starts from 0 margins, and applyTransformation never gives
        // it margins.
        if (marginView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            startTopMargin = ((ViewGroup.MarginLayoutParams) marginView.getLayoutParams()).topMargin;
            startLeftMargin = ((ViewGroup.MarginLayoutParams) marginView.getLayoutParams()).leftMargin;
        } else {
            startTopMargin = 0;
            startLeftMargin = 0;
        }

        setDuration(300); // 300ms
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: going from 100 to 300 px at interpolatedTime 0.5 gives 100 + 200 *
        // 0.5 = 200. The int cast truncates toward zero.
        int width = (int) (startWidth + (endWidth - startWidth)
            * interpolatedTime);
        int height = (int) (startHeight + (endHeight - startHeight)
            * interpolatedTime);
        int topMargin = (int) (startTopMargin
            + (endTopMargin - startTopMargin)
            * interpolatedTime);
        int leftMargin = (int) (startLeftMargin
            + (endLeftMargin - startLeftMargin)
            * interpolatedTime);

        sizeView.getLayoutParams().width = width;
        sizeView.getLayoutParams().height = height;

        // The right margin copies the left one, and the bottom margin is always set to 0.
        if (marginView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) marginView.getLayoutParams()).setMargins(leftMargin, topMargin, leftMargin, 0);

        }

        // Changing layout params alone does not re-lay out the views, so both must be requested.
        marginView.requestLayout();
        sizeView.requestLayout();
    }

    /**
     * Tells the animation framework that view bounds change on every frame.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
