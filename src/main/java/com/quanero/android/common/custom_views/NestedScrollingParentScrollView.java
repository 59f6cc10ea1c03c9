/*
 * A ScrollView that hands horizontal drags to its children and keeps vertical ones for itself.
 * Each gesture's start point is recorded on down, and every later move is compared with it on both
 * axes. A move past the touch slop whose horizontal part is the larger sets a flag, and from then
 * until the gesture ends the view returns false without asking ScrollView whether to intercept.
 */
package com.quanero.android.common.custom_views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class NestedScrollingParentScrollView extends ScrollView {
    private int touchSlop;
    private float originalX, originalY;
    /**
     * True once the current gesture is judged horizontal, meaning interception is refused; a new
     * down event always clears it.
     */
    private boolean intercepting;

    public NestedScrollingParentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intercepting = false;
        initTouchSlop(context);
    }

    public NestedScrollingParentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        intercepting = false;
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                intercepting = false;
                setOriginalMotionEvent(ev);
                // fall through: the down event is checked like a move
            case MotionEvent.ACTION_MOVE:
                if (intercepting) return false;
                int horizontalDistance = getHorizontalDistance(ev);
                int verticalDistance = getVerticalDistance(ev);
                // With a slop of 16, a move of 20 across and 5 down is left to the child, while 20
                // across and 30 down lets ScrollView decide; both tests are strict, so exactly 16
                // does not count.
                if ((horizontalDistance > touchSlop) && (horizontalDistance > verticalDistance)) {
                    intercepting = true;
                    return false;
                }
                break;
            // Ending or cancelled gestures reset the flag and bypass ScrollView's own
            // interception.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                intercepting = false;
                return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOriginalMotionEvent(MotionEvent event) {
        originalX = event.getX();
        originalY = event.getY();
    }

    public int getHorizontalDistance(MotionEvent event) {
        return (int) Math.abs(originalX - event.getX());
    }

    public int getVerticalDistance(MotionEvent event) {
        return (int) Math.abs(originalY - event.getY());
    }
}
