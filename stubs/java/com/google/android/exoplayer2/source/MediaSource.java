/*
 * Stand-in for ExoPlayer's MediaSource (2.9-era API): a source of media the player prepares. Here a
 * source reads its playlist (off the player's thread) and reports what it declares: its track groups,
 * its duration, whether it is a live (growing) window, and its segment target duration.
 */
package com.google.android.exoplayer2.source;

import android.os.Handler;

import java.io.IOException;

public interface MediaSource {

    /** Called on the player's thread when the source has read (or re-read) its playlist, or failed to. */
    interface SourceInfoRefreshListener {

        void onSourceInfoRefreshed(MediaSource source);

        void onSourceError(MediaSource source, IOException error);
    }

    /** Starts reading the source; the listener is called through the handler. */
    void prepareSource(Handler handler, SourceInfoRefreshListener listener);

    /** Reads a live source's playlist again (it may have grown); the listener is called as for preparation. */
    void refreshSource();

    void releaseSource();

    /** The track groups the source declares, once prepared. */
    TrackGroupArray getTrackGroups();

    /** The duration of the media (for a live source, of its current window) in ms, or C.TIME_UNSET. */
    long getDurationMs();

    /** Whether the source is a live window that may grow (no end tag in its playlist). */
    boolean isDynamic();

    /** The playlist's segment target duration in ms (how often a live playlist is read again), or C.TIME_UNSET. */
    long getTargetDurationMs();
}
