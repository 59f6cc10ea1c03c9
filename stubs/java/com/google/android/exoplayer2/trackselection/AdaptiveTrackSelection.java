/*
 * Stand-in for ExoPlayer's AdaptiveTrackSelection (2.9-era API): of the given tracks of a group, plays the
 * one with the highest bitrate that fits in 3/4 of the bandwidth meter's estimate (the lowest when none
 * fits), chosen when the selection is made.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    private static final float BANDWIDTH_FRACTION = 0.75f;

    public static final class Factory implements TrackSelection.Factory {

        private final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new AdaptiveTrackSelection(group, tracks, bandwidthMeter.getBitrateEstimate());
        }
    }

    private final TrackGroup group;
    private final int selectedTrack;

    private AdaptiveTrackSelection(TrackGroup group, int[] tracks, long bitrateEstimate) {
        this.group = group;
        long allowedBitrate = (long) (bitrateEstimate * BANDWIDTH_FRACTION);
        int best = -1;
        int lowest = -1;
        for (int track : tracks) {
            int bitrate = group.getFormat(track).bitrate;
            if (lowest == -1 || bitrate < group.getFormat(lowest).bitrate) {
                lowest = track;
            }
            if ((bitrate == Format.NO_VALUE || bitrate <= allowedBitrate)
                    && (best == -1 || bitrate > group.getFormat(best).bitrate)) {
                best = track;
            }
        }
        this.selectedTrack = best != -1 ? best : lowest;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public Format getSelectedFormat() {
        return group.getFormat(selectedTrack);
    }
}
