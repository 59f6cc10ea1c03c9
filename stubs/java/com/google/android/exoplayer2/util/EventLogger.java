/*
 * Stand-in for ExoPlayer's EventLogger (2.9-era API): writes the player's events to the log (tag
 * "EventLogger"): state changes, seeks, errors, and on a track change each renderer's groups with the
 * selected format marked, from the track selector it is given.
 */
package com.google.android.exoplayer2.util;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.Locale;

public class EventLogger implements Player.EventListener {

    private static final String TAG = "EventLogger";

    private final MappingTrackSelector trackSelector;
    private final long startTimeMs;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        this.startTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + time() + ", " + playWhenReady + ", " + stateName(playbackState) + "]");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d(TAG, "positionDiscontinuity [" + time() + ", " + reason + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "playerFailed [" + time() + "]", error);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector != null ? trackSelector.getCurrentMappedTrackInfo() : null;
        if (info == null) {
            Log.d(TAG, "tracksChanged [" + time() + ", []]");
            return;
        }
        Log.d(TAG, "tracksChanged [" + time() + ", ");
        for (int r = 0; r < info.getRendererCount(); r++) {
            TrackGroupArray groups = info.getTrackGroups(r);
            TrackSelection selection = r < trackSelections.length ? trackSelections.get(r) : null;
            Log.d(TAG, "  Renderer:" + r + " [");
            for (int g = 0; g < groups.length; g++) {
                TrackGroup group = groups.get(g);
                for (int t = 0; t < group.length; t++) {
                    // The library marks every track the selection includes; this stub marks only
                    // the one format currently selected, compared by identity.
                    boolean selected = selection != null && selection.getSelectedFormat() == group.getFormat(t);
                    Log.d(TAG, "    " + (selected ? "[X]" : "[ ]") + " Track:" + t + ", " + group.getFormat(t));
                }
            }
            Log.d(TAG, "  ]");
        }
        Log.d(TAG, "]");
    }

    private String time() {
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }

    private static String stateName(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_ENDED:
                return "ENDED";
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_READY:
                return "READY";
            default:
                return "?";
        }
    }
}
