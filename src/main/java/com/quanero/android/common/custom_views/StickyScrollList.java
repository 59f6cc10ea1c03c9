/*
 * Extends the sticky-header list to report a running scroll offset in pixels. A scroll listener
 * snapshots the top child's edges when a touch scroll begins; each later scroll callback compares
 * the current top child with the previous snapshot to get the distance moved and adds it to a
 * running total. The total is passed to an optional ScrollPositionChangedListener.
 */
package com.quanero.android.common.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StickyScrollList extends StickyListHeadersListView {

    /**
     * True from the start of a touch scroll until the list goes idle; a fling falls into the
     * default case and keeps it true, so fling movement is counted as well.
     */
    private boolean scrolling;

    private int firstVisiblePosition;

    /**
     * Top and bottom edges of the child that was first visible at the last snapshot, in pixels
     * relative to the list.
     */
    private int childTop;
    private int childBottom;
    private int visibleHeight;

    /**
     * Sum of distances since the current touch scroll began; negative means the content has moved
     * up, toward later items.
     */
    private int scrollOffset;

    private ScrollPositionChangedListener scrollPositionListener;

    public StickyScrollList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScrollTracking();
    }

    public StickyScrollList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupScrollTracking();
    }

    /*
     * Custom OnScrollListener for calculating the actual (scrolled)
     * position of the list and reporting it to the listener.
     */
    private void setupScrollTracking() {
        setOnScrollListener(new AbsListView.OnScrollListener() {

            /*
             * Determines when the scrolling has been stopped/started.
             */
            @Override
            public void onScrollStateChanged(AbsListView v, int state) {

                // nothing to track while the list is empty
                if (v.getCount() == 0) return;

                switch (state) { // the state has changed
                    case SCROLL_STATE_IDLE: // stopped scrolling
                        scrolling = false;
                        break;

                    case SCROLL_STATE_TOUCH_SCROLL: // starting to scroll
                        // save initial values for calculating scroll position in onScroll()
                        View topChild = v.getChildAt(0);
                        firstVisiblePosition = v.getFirstVisiblePosition();
                        childTop = topChild.getTop();
                        childBottom = topChild.getBottom();
                        visibleHeight = topChild.getHeight();

                        scrolling = true;
                        scrollOffset = 0; // start scrolling from 0 again
                        break;

                    default: break;
                }
            }

            @Override
            public void onScroll(AbsListView v, int firstVisible, int visibleCount, int totalCount) {

                // totalCount == 0 when the list is empty
                if (totalCount == 0 || !scrolling) return;

                View topChild = v.getChildAt(0);
                int top = topChild.getTop();
                int bottom = topChild.getBottom();
                int height = topChild.getHeight();

                int distance; // distance scrolled since last onScroll()

                // The reference edge is shifted by one old child height, which matches a step of
                // one position. Example: the old top child spanned -30 to 70 with height 100, and
                // the new top child starts at -10, so childTop becomes 70 and distance is -80.
                if (firstVisible > firstVisiblePosition) {
                    // we have scrolled a whole visible childheight down
                    childTop += visibleHeight;
                    distance = top - childTop;
                } else if (firstVisible < firstVisiblePosition) {
                    // we have scrolled a whole visible childheight up
                    childBottom -= visibleHeight;
                    // Example: the old top child at position 5 spanned -30 to 70, and position 4
                    // now spans -80 to 20, so childBottom becomes -30 and distance is +50.
                    distance = bottom - childBottom;
                } else {
                    // With the same child still on top, the shift of its bottom edge is the
                    // distance; 70 to 60 gives -10.
                    distance = bottom - childBottom;
                }

                scrollOffset += distance;

                if (scrollPositionListener != null) {
                    scrollPositionListener.onScrollPositionChanged(scrollOffset);
                }

                // These become the reference for the next callback, so each distance is measured
                // from the previous frame, not from the starting snapshot.
                childTop = top;
                childBottom = bottom;
                visibleHeight = height;
                firstVisiblePosition = firstVisible;
            }
        });
    }

    public interface ScrollPositionChangedListener {
        void onScrollPositionChanged(int position);
    }

    /**
     * Only one listener is held; passing null stops reporting, since onScroll checks for null.
     */
    public void setScrollPositionChangedListener(ScrollPositionChangedListener listener) {
        scrollPositionListener = listener;
    }

}
