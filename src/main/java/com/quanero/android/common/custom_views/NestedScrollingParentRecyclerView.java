/*
 * A RecyclerView that stays out of horizontal drags and leaves them to its children, while still
 * handling vertical ones itself. onInterceptTouchEvent records where a gesture begins and measures
 * each move on both axes from that point. Once a move is past the touch slop and more horizontal
 * than vertical, the view stops consulting the default interception until the gesture ends.
 */
package com.quanero.android.common.custom_views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class NestedScrollingParentRecyclerView extends RecyclerView {
    private int touchSlop;
    private float originalX, originalY;
    /**
     * Set once a gesture is judged horizontal; despite its name, it means this view declines to
     * intercept until the next down, up or cancel.
     */
    private boolean intercepting;

    public NestedScrollingParentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intercepting = false;
        initTouchSlop(context);
    }

    public NestedScrollingParentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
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
                // With a slop of 16, a move of 20 across and 5 down counts as horizontal, while 20
                // across and 30 down goes on to the default logic; a down event always measures 0
                // and never passes.
                if ((horizontalDistance > touchSlop) && (horizontalDistance > verticalDistance)) {
                    intercepting = true;
                    return false;
                }
                break;
            // Clears the flag so the next gesture starts undecided; for these events the default
            // interception is skipped entirely.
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
        // The cast truncates, so a 16.9 px move counts as 16 and must pass the slop by a whole
        // pixel.
        return (int) Math.abs(originalX - event.getX());
    }

    public int getVerticalDistance(MotionEvent event) {
        return (int) Math.abs(originalY - event.getY());
    }
}
