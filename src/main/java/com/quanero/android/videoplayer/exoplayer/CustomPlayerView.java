/*
 * The content player's view: an ExoPlayer PlayerView that also follows the controller's
 * visibility. While the controls show, the view is marked as such (activated), so the layout's
 * state drawables and the accessibility tree can tell the two states apart.
 */
package com.quanero.android.videoplayer.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

public class CustomPlayerView extends PlayerView {

    public CustomPlayerView(Context context) {
        super(context);
    }

    public CustomPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called with the controller's new visibility (VISIBLE or GONE).
     */
    public void onVisibilityChange(int visibility) {
        setActivated(visibility == View.VISIBLE);
    }
}
