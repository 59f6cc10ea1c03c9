/*
 * Stand-in for ExoPlayer's TrackSelectionArray (2.9-era API): the selection of each renderer, by renderer
 * index (null for a renderer that plays nothing). The app reads length and get.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    public final int length;
    private final TrackSelection[] trackSelections;

    public TrackSelectionArray(TrackSelection... trackSelections) {
        this.trackSelections = trackSelections;
        this.length = trackSelections.length;
    }

    public TrackSelection get(int index) {
        return trackSelections[index];
    }
}
