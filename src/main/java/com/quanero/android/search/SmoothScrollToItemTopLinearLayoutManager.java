/*
 * A vertical layout manager whose smooth scrolls end with the target item aligned to the top of
 * the RecyclerView and then report completion to a listener. smoothScrollToPosition starts a
 * TopLinearSmoothScroller. When that scroller finds the target, it posts a delayed callback for
 * the planned scroll duration. If it stops without finding one, it posts the callback with no
 * delay. postScrollEndCallback first cancels any callback still pending, so overlapping scrolls
 * report once, after the latest.
 */
package com.quanero.android.search;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * {@link LinearLayoutManager} whose smooth scroll snaps the target item to the top of the view
 * and notifies a listener when the scroll has finished.
 */
public class SmoothScrollToItemTopLinearLayoutManager extends LinearLayoutManager {

    /**
     * handler and scrollEndRunnable hold the pending completion callback so that a later post can
     * cancel it. Both stay null until the first post.
     */
    private Handler handler;
    private Runnable scrollEndRunnable;
    private OnScrollFinishedListener listener;

    public SmoothScrollToItemTopLinearLayoutManager(Context context, OnScrollFinishedListener listener) {
        super(context, LinearLayoutManager.VERTICAL, false);
        this.listener = listener;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // create and use our custom linear smooth scroller,
        // which scrolls the target item to the top of the view
        TopLinearSmoothScroller smoothScroller = new TopLinearSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public void postScrollEndCallback(int durationHintMs) {
        if (handler != null && scrollEndRunnable != null) {
            // remove previous callback
            handler.removeCallbacks(scrollEndRunnable);
        }
        // A handler on the main looper makes onScrollFinished always run on the UI thread,
        // whichever thread posts it.
        handler = new Handler(Looper.getMainLooper());
        scrollEndRunnable = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onScrollFinished();
                }
            }
        };
        handler.postDelayed(scrollEndRunnable, durationHintMs);
    }


    /**
     * Version of {@link LinearSmoothScroller} that snaps the target item to the top of the view
     * and reports when scrolling ends.
     */
    private class TopLinearSmoothScroller extends LinearSmoothScroller {

        /**
         * The value -1 means onTargetFound has not run yet; onStop uses it to decide whether a
         * completion callback is still owed.
         */
        private int targetDuration = -1;

        public TopLinearSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return SmoothScrollToItemTopLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            super.onTargetFound(targetView, state, action);
            // The action's duration is the scroller's planned time for the remaining scroll to the
            // target, so the listener fires when that time has passed.
            targetDuration = action.getDuration();
            SmoothScrollToItemTopLinearLayoutManager.this.postScrollEndCallback(targetDuration);
        }

        @Override
        protected void onStop() {
            super.onStop();
            // A duration of 0 or less, including the -1 default when no target was found, posts an
            // immediate callback. A positive duration has already posted a timed one.
            if (targetDuration <= 0) {
                SmoothScrollToItemTopLinearLayoutManager.this.postScrollEndCallback(0);
            }
        }

        @Override
        protected int getVerticalSnapPreference() {
            // SNAP_TO_START lines up the target's top edge with the top of the list instead of
            // scrolling only as far as needed to show it.
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }

    /**
     * Simple scroll end listener.
     */
    public interface OnScrollFinishedListener {
         void onScrollFinished();
    }
}
