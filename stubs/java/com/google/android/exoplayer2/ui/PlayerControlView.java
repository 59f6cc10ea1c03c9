/*
 * Stand-in for ExoPlayer's PlayerControlView (2.9-era API): a plain FrameLayout holding the playback
 * controls the layout puts inside it (the views with the ids exo_play, exo_pause, exo_ffwd, exo_rew, found
 * by name in the app's resources, as the library's ids are merged into the app). It keeps the player and
 * its own visibility: play shows while the player is not playing and pause while it is; ffwd/rew seek by
 * their increments; shown, it hides itself after the show timeout (0 = stays); the visibility listener
 * hears each show and hide. It also takes media keys and keeps the extra ad markers it is given.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

public class PlayerControlView extends FrameLayout {

    /** Hears the controls being shown (VISIBLE) or hidden (GONE). */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;
    private static final int DEFAULT_FAST_FORWARD_MS = 15000;
    private static final int DEFAULT_REWIND_MS = 5000;

    private final ComponentListener componentListener = new ComponentListener();
    private final Runnable hideAction = this::hide;

    private View playButton;
    private View pauseButton;
    private View fastForwardButton;
    private View rewindButton;

    private Player player;
    private PlaybackPreparer playbackPreparer;
    private VisibilityListener visibilityListener;
    private int rewindMs = DEFAULT_REWIND_MS;
    private int fastForwardMs = DEFAULT_FAST_FORWARD_MS;
    private int showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
    private long[] extraAdGroupTimesMs = new long[0];
    private boolean[] extraPlayedAdGroups = new boolean[0];

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are ignored and no layout is inflated, unlike ExoPlayer, which inflates its
     * own control layout and reads the show timeout and seek increments from the attributes; here
     * the controls must already be children when inflation finishes.
     */
    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findControls();
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        findControls();
        updateAll();
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
        updateNavigation();
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
        updateNavigation();
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /** How long the controls stay after being shown; 0 or less keeps them until hidden. */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
        if (isVisible()) {
            hideAfterTimeout();
        }
    }

    /** Ad break positions (ms) to mark besides the media's own, and whether each was played. */
    public void setExtraAdGroupMarkers(long[] extraAdGroupTimesMs, boolean[] extraPlayedAdGroups) {
        // The markers are only stored here, while ExoPlayer also draws them on its time bar, which
        // this stub does not have.
        if (extraAdGroupTimesMs == null) {
            this.extraAdGroupTimesMs = new long[0];
            this.extraPlayedAdGroups = new boolean[0];
        } else {
            if (extraPlayedAdGroups == null || extraPlayedAdGroups.length != extraAdGroupTimesMs.length) {
                throw new IllegalArgumentException("One played flag is needed per ad group time");
            }
            this.extraAdGroupTimesMs = extraAdGroupTimesMs.clone();
            this.extraPlayedAdGroups = extraPlayedAdGroups.clone();
        }
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
            updateAll();
        }
        hideAfterTimeout();
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
            removeCallbacks(hideAction);
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /** Acts on the media keys (play, pause, play/pause, fast forward, rewind); returns whether the key is one. */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (player == null || !isHandledMediaKey(keyCode)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                fastForward();
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                rewind();
            } else if (event.getRepeatCount() == 0) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        player.setPlayWhenReady(!player.getPlayWhenReady());
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        player.setPlayWhenReady(true);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        player.setPlayWhenReady(false);
                        break;
                    default:
                        break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideAction);
    }

    /**
     * ExoPlayer also handles the next and previous media keys, which this stub passes on
     * unhandled.
     */
    private static boolean isHandledMediaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
    }

    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0 && isVisible()) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    private void findControls() {
        if (playButton == null) {
            playButton = findControl("exo_play");
        }
        if (pauseButton == null) {
            pauseButton = findControl("exo_pause");
        }
        if (fastForwardButton == null) {
            fastForwardButton = findControl("exo_ffwd");
        }
        if (rewindButton == null) {
            rewindButton = findControl("exo_rew");
        }
    }

    /** The control's view by its id name, with the click listener set on it; null when there is none. */
    private View findControl(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View view = id != 0 ? findViewById(id) : null;
        if (view != null) {
            view.setOnClickListener(componentListener);
        }
        return view;
    }

    private void updateAll() {
        updatePlayPauseButton();
        updateNavigation();
    }

    private void updatePlayPauseButton() {
        boolean playing = isPlaying();
        boolean requestPlayPauseFocus = false;
        if (playButton != null) {
            requestPlayPauseFocus = playing && playButton.isFocused();
            playButton.setVisibility(playing ? GONE : VISIBLE);
        }
        if (pauseButton != null) {
            requestPlayPauseFocus |= !playing && pauseButton.isFocused();
            pauseButton.setVisibility(playing ? VISIBLE : GONE);
        }
        if (requestPlayPauseFocus) {
            View focus = playing ? pauseButton : playButton;
            if (focus != null) {
                focus.requestFocus();
            }
        }
    }

    private void updateNavigation() {
        // Seekable here only means the duration is known, while ExoPlayer takes it from the
        // seekable flag of the current timeline window.
        boolean seekable = player != null && player.getDuration() != C.TIME_UNSET;
        setButtonEnabled(fastForwardMs > 0 && seekable, fastForwardButton);
        setButtonEnabled(rewindMs > 0 && seekable, rewindButton);
    }

    private static void setButtonEnabled(boolean enabled, View view) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : 0.3f);
        }
    }

    private boolean isPlaying() {
        return player != null
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlayWhenReady();
    }

    private void fastForward() {
        if (fastForwardMs <= 0) {
            return;
        }
        long durationMs = player.getDuration();
        long positionMs = player.getCurrentPosition() + fastForwardMs;
        if (durationMs != C.TIME_UNSET) {
            positionMs = Math.min(positionMs, durationMs);
        }
        player.seekTo(positionMs);
    }

    private void rewind() {
        if (rewindMs <= 0) {
            return;
        }
        player.seekTo(Math.max(player.getCurrentPosition() - rewindMs, 0));
    }

    private final class ComponentListener implements Player.EventListener, OnClickListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateAll();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateNavigation();
        }

        @Override
        public void onClick(View view) {
            if (player == null) {
                return;
            }
            if (view == playButton) {
                if (player.getPlaybackState() == Player.STATE_IDLE) {
                    if (playbackPreparer != null) {
                        playbackPreparer.preparePlayback();
                    }
                } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(C.TIME_UNSET);
                }
                player.setPlayWhenReady(true);
            } else if (view == pauseButton) {
                player.setPlayWhenReady(false);
            } else if (view == fastForwardButton) {
                fastForward();
            } else if (view == rewindButton) {
                rewind();
            }
            hideAfterTimeout();
        }
    }
}
