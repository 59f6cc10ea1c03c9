/*
 * Stand-in for ExoPlayer's TrackNameProvider (2.9-era API): names a track for the track selection view.
 */
package com.google.android.exoplayer2.ui;

import com.google.android.exoplayer2.Format;

public interface TrackNameProvider {

    String getTrackName(Format format);
}
