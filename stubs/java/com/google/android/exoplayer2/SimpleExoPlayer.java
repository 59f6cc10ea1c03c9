/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (2.9-era API). No media is decoded: the player keeps the state
 * the app reads. prepare reads the source (BUFFERING), then reports its tracks and goes READY; while READY
 * with playWhenReady set the position moves with the clock (SystemClock, so a Robolectric clock moves it
 * too) and at the duration the player goes ENDED (a live window instead goes BUFFERING and reads its
 * playlist again until it grows). A seek jumps the position and reports a discontinuity, then BUFFERING
 * until the looper's next turn, then READY. Listeners are called on the player's Looper at each change.
 * It has one window (index 0).
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    /** onPositionDiscontinuity reason: a seek. */
    private static final int DISCONTINUITY_REASON_SEEK = 1;
    /** A live window starts this many target durations before its end, as a live edge. */
    private static final int LIVE_EDGE_TARGET_DURATIONS = 3;

    private final int[] rendererTypes;
    private final MappingTrackSelector trackSelector;
    private final Handler handler;
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfWindowAction = this::onEndOfWindow;
    private final Runnable seekProcessedAction = this::onSeekProcessed;
    private final Runnable refreshSourceAction = this::refreshSource;
    private final SourceListener sourceListener = new SourceListener();

    private MediaSource mediaSource;
    private boolean sourcePrepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean pendingDefaultPosition = true;
    private long positionMs;
    private long positionAnchorMs;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private TrackSelectionArray trackSelections;
    private boolean seekPending;
    private boolean released;

    SimpleExoPlayer(int[] rendererTypes, MappingTrackSelector trackSelector, Looper looper) {
        this.rendererTypes = rendererTypes;
        this.trackSelector = trackSelector;
        this.handler = new Handler(looper);
        this.trackSelections = new TrackSelectionArray(new TrackSelection[rendererTypes.length]);
        trackSelector.init(this::onTrackSelectionsInvalidated);
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /** Adds a listener that only records what happens (EventLogger); it hears the same events. */
    public void addAnalyticsListener(Player.EventListener analyticsListener) {
        addListener(analyticsListener);
    }

    /**
     * Prepares the source. resetPosition goes back to the default position (the start, or a live window's
     * live edge); resetState also drops the tracks of the previous source.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        checkNotReleased();
        if (this.mediaSource != null) {
            this.mediaSource.releaseSource();
        }
        handler.removeCallbacksAndMessages(null);
        seekPending = false;
        this.mediaSource = mediaSource;
        sourcePrepared = false;
        if (resetPosition) {
            pendingDefaultPosition = true;
            positionMs = 0;
        } else {
            positionMs = getCurrentPosition();
        }
        positionAnchorMs = SystemClock.elapsedRealtime();
        if (resetState && trackGroups.length > 0) {
            trackGroups = TrackGroupArray.EMPTY;
            trackSelections = new TrackSelectionArray(new TrackSelection[rendererTypes.length]);
            for (Player.EventListener listener : listeners) {
                listener.onTracksChanged(trackGroups, trackSelections);
            }
        }
        setPlaybackState(STATE_BUFFERING);
        mediaSource.prepareSource(handler, sourceListener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        checkNotReleased();
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        rebasePosition();
        this.playWhenReady = playWhenReady;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        scheduleEndOfWindow();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    /** Seeks in the one window; C.TIME_UNSET seeks to its default position. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        checkNotReleased();
        if (windowIndex != 0) {
            throw new IndexOutOfBoundsException("Window index " + windowIndex + " of a single-window player");
        }
        handler.removeCallbacks(endOfWindowAction);
        if (positionMs == C.TIME_UNSET) {
            pendingDefaultPosition = true;
            this.positionMs = sourcePrepared ? defaultPositionMs() : 0;
        } else {
            pendingDefaultPosition = false;
            this.positionMs = clampToDuration(Math.max(0, positionMs));
        }
        positionAnchorMs = SystemClock.elapsedRealtime();
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (sourcePrepared && playbackState != STATE_IDLE) {
            seekPending = true;
            setPlaybackState(STATE_BUFFERING);
            handler.removeCallbacks(seekProcessedAction);
            handler.post(seekProcessedAction);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (isAdvancing()) {
            return clampToDuration(positionMs + SystemClock.elapsedRealtime() - positionAnchorMs);
        }
        return positionMs;
    }

    /** The position in the content; with no ads played here, the current position. */
    public long getContentPosition() {
        return getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return sourcePrepared ? mediaSource.getDurationMs() : C.TIME_UNSET;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public int getRendererType(int rendererIndex) {
        return rendererTypes[rendererIndex];
    }

    /** The format the video renderer plays, or null. */
    public Format getVideoFormat() {
        return selectedFormat(C.TRACK_TYPE_VIDEO);
    }

    /** The format the audio renderer plays, or null. */
    public Format getAudioFormat() {
        return selectedFormat(C.TRACK_TYPE_AUDIO);
    }

    /** Stops and frees the player; it may not be used afterwards. Listeners are not told. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        handler.removeCallbacksAndMessages(null);
        if (mediaSource != null) {
            mediaSource.releaseSource();
            mediaSource = null;
        }
        trackSelector.init(null);
        listeners.clear();
        sourcePrepared = false;
        playbackState = STATE_IDLE;
    }

    private Format selectedFormat(int trackType) {
        for (int i = 0; i < rendererTypes.length; i++) {
            TrackSelection selection = trackSelections.get(i);
            if (rendererTypes[i] == trackType && selection != null) {
                return selection.getSelectedFormat();
            }
        }
        return null;
    }

    private boolean isAdvancing() {
        return playbackState == STATE_READY && playWhenReady;
    }

    private long clampToDuration(long position) {
        long durationMs = getDuration();
        return durationMs != C.TIME_UNSET ? Math.min(position, durationMs) : position;
    }

    private long defaultPositionMs() {
        long durationMs = mediaSource.getDurationMs();
        long targetDurationMs = mediaSource.getTargetDurationMs();
        if (mediaSource.isDynamic() && durationMs != C.TIME_UNSET && targetDurationMs != C.TIME_UNSET) {
            return Math.max(0, durationMs - LIVE_EDGE_TARGET_DURATIONS * targetDurationMs);
        }
        return 0;
    }

    /** Makes the moving position the new base, so a change of state or flag keeps it. */
    private void rebasePosition() {
        positionMs = getCurrentPosition();
        positionAnchorMs = SystemClock.elapsedRealtime();
    }

    private void setPlaybackState(int state) {
        if (state == playbackState) {
            return;
        }
        rebasePosition();
        playbackState = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        scheduleEndOfWindow();
    }

    private void scheduleEndOfWindow() {
        handler.removeCallbacks(endOfWindowAction);
        long durationMs = getDuration();
        if (!released && isAdvancing() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfWindowAction, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void onEndOfWindow() {
        rebasePosition();
        if (mediaSource.isDynamic()) {
            setPlaybackState(STATE_BUFFERING);
            scheduleSourceRefresh();
        } else {
            setPlaybackState(STATE_ENDED);
        }
    }

    private void onSeekProcessed() {
        seekPending = false;
        if (playbackState != STATE_BUFFERING || !sourcePrepared) {
            return;
        }
        long durationMs = getDuration();
        boolean atEnd = durationMs != C.TIME_UNSET && positionMs >= durationMs;
        if (atEnd && mediaSource.isDynamic()) {
            scheduleSourceRefresh();
        } else {
            setPlaybackState(atEnd ? STATE_ENDED : STATE_READY);
        }
    }

    private void scheduleSourceRefresh() {
        long targetDurationMs = mediaSource.getTargetDurationMs();
        handler.removeCallbacks(refreshSourceAction);
        handler.postDelayed(refreshSourceAction, targetDurationMs != C.TIME_UNSET ? targetDurationMs : 1000);
    }

    private void refreshSource() {
        if (mediaSource != null) {
            mediaSource.refreshSource();
        }
    }

    private void onTrackSelectionsInvalidated() {
        if (sourcePrepared && !released) {
            selectTracks();
        }
    }

    private void selectTracks() {
        trackSelections = trackSelector.selectTracks(rendererTypes, trackGroups);
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, trackSelections);
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("The player has been released");
        }
    }

    private final class SourceListener implements MediaSource.SourceInfoRefreshListener {

        @Override
        public void onSourceInfoRefreshed(MediaSource source) {
            if (source != mediaSource || released) {
                return;
            }
            if (!sourcePrepared) {
                sourcePrepared = true;
                trackGroups = source.getTrackGroups();
                positionMs = pendingDefaultPosition ? defaultPositionMs() : clampToDuration(positionMs);
                positionAnchorMs = SystemClock.elapsedRealtime();
                selectTracks();
                if (playbackState == STATE_BUFFERING && !released) {
                    handler.removeCallbacks(seekProcessedAction);
                    seekPending = false;
                    setPlaybackState(STATE_READY);
                }
                return;
            }
            // A live playlist read again: go on when it grew past the position.
            if (playbackState == STATE_BUFFERING && !seekPending) {
                long durationMs = getDuration();
                if (durationMs == C.TIME_UNSET || positionMs < durationMs) {
                    setPlaybackState(STATE_READY);
                } else if (source.isDynamic()) {
                    scheduleSourceRefresh();
                } else {
                    setPlaybackState(STATE_ENDED);
                }
            } else {
                scheduleEndOfWindow();
            }
        }

        @Override
        public void onSourceError(MediaSource source, IOException error) {
            if (source != mediaSource || released) {
                return;
            }
            rebasePosition();
            handler.removeCallbacksAndMessages(null);
            seekPending = false;
            sourcePrepared = false;
            ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(exception);
            }
            setPlaybackState(STATE_IDLE);
        }
    }
}
