/*
 * Part of the stand-in for ExoPlayer's track selection (2.9-era API): a selection of one track.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

final class FixedTrackSelection implements TrackSelection {

    private final TrackGroup group;
    private final int track;

    FixedTrackSelection(TrackGroup group, int track) {
        this.group = group;
        this.track = track;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public Format getSelectedFormat() {
        return group.getFormat(track);
    }
}
