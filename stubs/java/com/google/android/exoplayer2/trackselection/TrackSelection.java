/*
 * Stand-in for ExoPlayer's TrackSelection (2.9-era API): the track(s) chosen from one track group for a
 * renderer. The app reads the selected format (its language).
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

    /** Makes selections of several tracks of a group (adaptive selections). */
    interface Factory {
        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    TrackGroup getTrackGroup();

    /** The format being played from the selected tracks. */
    Format getSelectedFormat();
}
