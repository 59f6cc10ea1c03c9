/*
 * Stand-in for ExoPlayer's Player (2.9-era API): the playback states, the listener the app extends
 * (Player.DefaultEventListener) and the calls the UI stand-ins make on a player.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    /** No source prepared, or the last preparation failed. */
    int STATE_IDLE = 1;
    /** Preparing, seeking, or waiting for more media (a live window's end). */
    int STATE_BUFFERING = 2;
    /** Able to play at the current position; the position moves while playWhenReady is set. */
    int STATE_READY = 3;
    /** Played to the end of the media. */
    int STATE_ENDED = 4;

    /** Player events. Each is called on the thread that made the player, at each change. */
    interface EventListener {

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        /** The position jumped (a seek); reason 1 is a seek. */
        default void onPositionDiscontinuity(int reason) {
        }
    }

    /** An EventListener whose methods all do nothing, to override the ones wanted. */
    abstract class DefaultEventListener implements EventListener {
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    long getCurrentPosition();

    long getDuration();
}
