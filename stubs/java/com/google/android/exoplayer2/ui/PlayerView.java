/*
 * Stand-in for ExoPlayer's PlayerView (2.9-era API): a plain FrameLayout that holds the player, a video
 * surface in an AspectRatioFrameLayout (sized to the selected video format's width and height by the resize
 * mode), and the PlayerControlView the layout puts inside it. Like the library's view it hides the
 * controls at first, shows them to stay while the player is paused, idle or ended (and for the timeout
 * while playing when touched or on a key), and passes the listener, increments and preparer to them.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayDeque;

public class PlayerView extends FrameLayout {

    private final AspectRatioFrameLayout contentFrame;
    private final SurfaceView surfaceView;
    private final ComponentListener componentListener = new ComponentListener();

    private PlayerControlView controller;
    private Player player;
    private PlayerControlView.VisibilityListener controllerVisibilityListener;
    private PlaybackPreparer playbackPreparer;
    private Integer rewindMs;
    private Integer fastForwardMs;
    /**
     * Fixed at the control view's 5000 ms here, while ExoPlayer reads it from the show_timeout
     * attribute and lets setControllerShowTimeoutMs change it.
     */
    private final int controllerShowTimeoutMs = PlayerControlView.DEFAULT_SHOW_TIMEOUT_MS;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are ignored and the frame and surface are built in code, unlike ExoPlayer,
     * which inflates its own layout with a shutter, subtitles and a controller of its own; here
     * the only controls are the ones the app's layout nests inside.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentFrame = new AspectRatioFrameLayout(context);
        surfaceView = new SurfaceView(context);
        contentFrame.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentFrame, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controller();
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        PlayerControlView controller = controller();
        if (controller != null) {
            controller.setPlayer(player);
        }
        // Unlike ExoPlayer, which hands its surface view to the player's video component here,
        // this stub never attaches the surface, so the caller has to set it on the player, for
        // instance through getVideoSurfaceView.
        if (player != null) {
            player.addListener(componentListener);
            maybeShowController(false);
        } else {
            hideController();
        }
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
        if (controller() != null) {
            controller.setVisibilityListener(listener);
        }
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
        if (controller() != null) {
            controller.setPlaybackPreparer(playbackPreparer);
        }
    }

    public void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
        if (controller() != null) {
            controller.setRewindIncrementMs(rewindMs);
        }
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
        if (controller() != null) {
            controller.setFastForwardIncrementMs(fastForwardMs);
        }
    }

    public void hideController() {
        if (controller() != null) {
            controller.hide();
        }
    }

    /** One of AspectRatioFrameLayout's RESIZE_MODE_* values. */
    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        PlayerControlView controller = controller();
        boolean isDpadWhenControlHidden = isDpadKey(event.getKeyCode()) && controller != null && !controller.isVisible();
        maybeShowController(true);
        return isDpadWhenControlHidden || dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /** Passes a media key to the controls; returns whether they took it. */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        return controller() != null && controller.dispatchMediaKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller() == null || player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (!controller.isVisible()) {
            maybeShowController(true);
        } else {
            controller.hide();
        }
        return performClick();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /** The PlayerControlView inside this view, found once; the settings given before are passed on. */
    private PlayerControlView controller() {
        if (controller == null) {
            ArrayDeque<View> views = new ArrayDeque<>();
            views.add(this);
            while (!views.isEmpty() && controller == null) {
                View view = views.poll();
                if (view instanceof PlayerControlView) {
                    controller = (PlayerControlView) view;
                } else if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        views.add(group.getChildAt(i));
                    }
                }
            }
            if (controller != null) {
                controller.hide();
                controller.setVisibilityListener(controllerVisibilityListener);
                controller.setPlaybackPreparer(playbackPreparer);
                if (rewindMs != null) {
                    controller.setRewindIncrementMs(rewindMs);
                }
                if (fastForwardMs != null) {
                    controller.setFastForwardIncrementMs(fastForwardMs);
                }
                controller.setPlayer(player);
            }
        }
        return controller;
    }

    private void maybeShowController(boolean isForced) {
        if (controller() == null || player == null) {
            return;
        }
        boolean wasShowingIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
        boolean shouldShowIndefinitely = shouldShowControllerIndefinitely();
        if (isForced || wasShowingIndefinitely || shouldShowIndefinitely) {
            controller.setShowTimeoutMs(shouldShowIndefinitely ? 0 : controllerShowTimeoutMs);
            controller.show();
        }
    }

    private boolean shouldShowControllerIndefinitely() {
        int playbackState = player.getPlaybackState();
        return playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !player.getPlayWhenReady();
    }

    private static boolean isDpadKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
    }

    private final class ComponentListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            maybeShowController(false);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            for (int i = 0; i < trackSelections.length; i++) {
                TrackSelection selection = trackSelections.get(i);
                Format format = selection != null ? selection.getSelectedFormat() : null;
                if (format != null && format.width > 0 && format.height > 0) {
                    contentFrame.setAspectRatio((float) format.width / format.height);
                    return;
                }
            }
        }
    }
}
