/*
 * Stand-in for ExoPlayer's MappingTrackSelector (2.9-era API): maps each track group of a source onto the
 * first renderer of the group's track type, keeps that mapping (the MappedTrackInfo the app reads), and
 * lets the subclass choose a selection per renderer. A player registers to hear when its selections must
 * be made again (the parameters changed).
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

public abstract class MappingTrackSelector {

    /** Told by the selector that the current selections are out of date. */
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener invalidationListener;
    private MappedTrackInfo currentMappedTrackInfo;

    /** The groups each renderer was given at the last selection, or null before any. */
    public static final class MappedTrackInfo {

        /** The renderers of a type were given no tracks. */
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        /** A renderer of the type has tracks it can play. */
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final int[] rendererTypes;
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] rendererTrackGroups) {
            this.rendererTypes = rendererTypes;
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        /** The best support among the renderers of the track type. */
        public int getTypeSupport(int trackType) {
            for (int i = 0; i < rendererTypes.length; i++) {
                if (rendererTypes[i] == trackType && rendererTrackGroups[i].length > 0) {
                    return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }

    /** Called by the player that uses this selector; null detaches it. */
    public final void init(InvalidationListener listener) {
        this.invalidationListener = listener;
    }

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Maps the groups onto the renderers and selects for each renderer; called by the player. */
    public final TrackSelectionArray selectTracks(int[] rendererTypes, TrackGroupArray trackGroups) {
        List<List<TrackGroup>> perRenderer = new ArrayList<>();
        for (int i = 0; i < rendererTypes.length; i++) {
            perRenderer.add(new ArrayList<>());
        }
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            int type = group.length > 0 ? trackTypeOf(group.getFormat(0)) : C.INDEX_UNSET;
            for (int r = 0; r < rendererTypes.length; r++) {
                if (rendererTypes[r] == type) {
                    perRenderer.get(r).add(group);
                    break;
                }
            }
        }
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererTypes.length];
        for (int r = 0; r < rendererTypes.length; r++) {
            rendererTrackGroups[r] = new TrackGroupArray(perRenderer.get(r).toArray(new TrackGroup[0]));
        }
        MappedTrackInfo mappedTrackInfo = new MappedTrackInfo(rendererTypes.clone(), rendererTrackGroups);
        currentMappedTrackInfo = mappedTrackInfo;
        return new TrackSelectionArray(selectTracks(mappedTrackInfo));
    }

    /** Returns a selection (or null) for each renderer of the mapping. */
    protected abstract TrackSelection[] selectTracks(MappedTrackInfo mappedTrackInfo);

    /** Tells the player to select again, e.g. after the parameters changed. */
    protected final void invalidate() {
        if (invalidationListener != null) {
            invalidationListener.onTrackSelectionsInvalidated();
        }
    }

    /** The track type of a format, from the top-level type of its sample MIME type. */
    static int trackTypeOf(Format format) {
        String mimeType = format.sampleMimeType;
        if (mimeType == null) {
            return C.INDEX_UNSET;
        } else if (mimeType.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return C.TRACK_TYPE_AUDIO;
        } else if (mimeType.startsWith("text/")) {
            return C.TRACK_TYPE_TEXT;
        }
        return C.INDEX_UNSET;
    }
}
