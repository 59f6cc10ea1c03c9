/*
 * Stand-in for ExoPlayer's DefaultTrackSelector (2.9-era API): selects per renderer by its parameters.
 * A disabled renderer gets nothing; a renderer with an override gets the overriding tracks; otherwise
 * video gets an adaptive selection of all its variants, audio the default (else the first) rendition, and
 * text the subtitle in the preferred text language (else one flagged default or forced, else none).
 * Setting parameters makes the player select again. Parameters are Parcelable so the app can keep them
 * across a re-creation.
 */
package com.google.android.exoplayer2.trackselection;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;

public class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private Parameters parameters = new ParametersBuilder().build();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public void setParameters(Parameters parameters) {
        if (parameters == null) {
            throw new NullPointerException("parameters");
        }
        if (!this.parameters.equals(parameters)) {
            this.parameters = parameters;
            invalidate();
        }
    }

    public Parameters getParameters() {
        return parameters;
    }

    @Override
    protected TrackSelection[] selectTracks(MappedTrackInfo mappedTrackInfo) {
        int rendererCount = mappedTrackInfo.getRendererCount();
        TrackSelection[] selections = new TrackSelection[rendererCount];
        for (int r = 0; r < rendererCount; r++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(r);
            // The choice below looks only at the renderer's type and groups; ExoPlayer's
            // DefaultTrackSelector also checks each format against the renderer's capabilities,
            // which this stub never does.
            if (parameters.getRendererDisabled(r) || groups.length == 0) {
                continue;
            }
            SelectionOverride override = parameters.getSelectionOverride(r, groups);
            if (override != null) {
                TrackGroup group = groups.get(override.groupIndex);
                selections[r] = override.length == 1
                        ? new FixedTrackSelection(group, override.tracks[0])
                        : adaptiveTrackSelectionFactory.createTrackSelection(group, override.tracks);
                continue;
            }
            switch (mappedTrackInfo.getRendererType(r)) {
                case C.TRACK_TYPE_VIDEO:
                    // Only the first group is used and all of its tracks go to the adaptive
                    // selection, without the format-support and video-constraint filtering that
                    // ExoPlayer applies.
                    selections[r] = selectVideoTrack(groups.get(0));
                    break;
                case C.TRACK_TYPE_AUDIO:
                    selections[r] = selectAudioTrack(groups);
                    break;
                case C.TRACK_TYPE_TEXT:
                    selections[r] = selectTextTrack(groups);
                    break;
                default:
                    break;
            }
        }
        return selections;
    }

    private TrackSelection selectVideoTrack(TrackGroup group) {
        int[] tracks = new int[group.length];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = i;
        }
        return tracks.length == 1 ? new FixedTrackSelection(group, 0)
                : adaptiveTrackSelectionFactory.createTrackSelection(group, tracks);
    }

    private static TrackSelection selectAudioTrack(TrackGroupArray groups) {
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t = 0; t < group.length; t++) {
                // The first track flagged default in any group wins, and the first track of the
                // first group is the fallback; ExoPlayer instead scores audio tracks on language,
                // flags, channel count and bitrate.
                if ((group.getFormat(t).selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) {
                    return new FixedTrackSelection(group, t);
                }
            }
        }
        return new FixedTrackSelection(groups.get(0), 0);
    }

    private TrackSelection selectTextTrack(TrackGroupArray groups) {
        TrackGroup bestGroup = null;
        int bestTrack = 0;
        int bestScore = 0;
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t = 0; t < group.length; t++) {
                Format format = group.getFormat(t);
                boolean isDefault = (format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;
                boolean isForced = (format.selectionFlags & C.SELECTION_FLAG_FORCED) != 0;
                int score;
                // This fixed four-step score is simpler than ExoPlayer's text scoring, which also
                // weighs the preferred audio language and other text parameters.
                if (isSameLanguage(format.language, parameters.preferredTextLanguage)) {
                    score = isDefault ? 4 : 3;
                } else if (isDefault) {
                    score = 2;
                } else if (isForced) {
                    score = 1;
                } else {
                    score = 0;
                }
                if (score > bestScore) {
                    bestScore = score;
                    bestGroup = group;
                    bestTrack = t;
                }
            }
        }
        return bestGroup != null ? new FixedTrackSelection(bestGroup, bestTrack) : null;
    }

    /** Compares the primary language subtags, as two- or three-letter codes (e.g. "sv", "sv-SE", "swe"). */
    private static boolean isSameLanguage(String language, String preferred) {
        if (TextUtils.isEmpty(language) || TextUtils.isEmpty(preferred)) {
            return false;
        }
        String a = language.toLowerCase(Locale.ROOT).split("[-_]")[0];
        String b = preferred.toLowerCase(Locale.ROOT).split("[-_]")[0];
        if (a.equals(b)) {
            return true;
        }
        try {
            return new Locale(a).getISO3Language().equals(new Locale(b).getISO3Language());
        } catch (MissingResourceException e) {
            return false;
        }
    }

    /** Tracks of one group of a renderer that replace what the selector would choose. */
    public static final class SelectionOverride {

        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
            Arrays.sort(this.tracks);
            this.length = tracks.length;
        }

        public boolean containsTrack(int track) {
            for (int t : tracks) {
                if (t == track) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SelectionOverride)) {
                return false;
            }
            SelectionOverride other = (SelectionOverride) o;
            return groupIndex == other.groupIndex && Arrays.equals(tracks, other.tracks);
        }

        @Override
        public int hashCode() {
            return 31 * groupIndex + Arrays.hashCode(tracks);
        }
    }

    /** What the selector selects by: the preferred text language, disabled renderers and overrides. */
    public static final class Parameters implements Parcelable {

        public final String preferredTextLanguage;
        private final SparseBooleanArray rendererDisabledFlags;
        private final SparseArray<SelectionOverride> selectionOverrides;

        private Parameters(String preferredTextLanguage, SparseBooleanArray rendererDisabledFlags,
                           SparseArray<SelectionOverride> selectionOverrides) {
            this.preferredTextLanguage = preferredTextLanguage;
            this.rendererDisabledFlags = rendererDisabledFlags;
            this.selectionOverrides = selectionOverrides;
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return rendererDisabledFlags.get(rendererIndex);
        }

        /** The renderer's override when it fits the groups the renderer now has, else null. */
        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            // This stub keeps one override per renderer whatever groups it was set for, dropping
            // it only when its indices fall out of range; ExoPlayer keys each override by the
            // renderer's TrackGroupArray as well and applies it only to those same groups.
            SelectionOverride override = selectionOverrides.get(rendererIndex);
            if (override == null || override.groupIndex >= groups.length || override.length == 0) {
                return null;
            }
            for (int track : override.tracks) {
                if (track < 0 || track >= groups.get(override.groupIndex).length) {
                    return null;
                }
            }
            return override;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Parameters)) {
                return false;
            }
            Parameters other = (Parameters) o;
            if (!TextUtils.equals(preferredTextLanguage, other.preferredTextLanguage)
                    || rendererDisabledFlags.size() != other.rendererDisabledFlags.size()
                    || selectionOverrides.size() != other.selectionOverrides.size()) {
                return false;
            }
            for (int i = 0; i < rendererDisabledFlags.size(); i++) {
                int key = rendererDisabledFlags.keyAt(i);
                if (other.rendererDisabledFlags.indexOfKey(key) < 0
                        || other.rendererDisabledFlags.get(key) != rendererDisabledFlags.valueAt(i)) {
                    return false;
                }
            }
            for (int i = 0; i < selectionOverrides.size(); i++) {
                if (!selectionOverrides.valueAt(i).equals(other.selectionOverrides.get(selectionOverrides.keyAt(i)))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return preferredTextLanguage != null ? preferredTextLanguage.hashCode() : 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(preferredTextLanguage);
            dest.writeInt(rendererDisabledFlags.size());
            for (int i = 0; i < rendererDisabledFlags.size(); i++) {
                dest.writeInt(rendererDisabledFlags.keyAt(i));
                dest.writeInt(rendererDisabledFlags.valueAt(i) ? 1 : 0);
            }
            dest.writeInt(selectionOverrides.size());
            for (int i = 0; i < selectionOverrides.size(); i++) {
                dest.writeInt(selectionOverrides.keyAt(i));
                dest.writeInt(selectionOverrides.valueAt(i).groupIndex);
                dest.writeIntArray(selectionOverrides.valueAt(i).tracks);
            }
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                String language = in.readString();
                SparseBooleanArray disabled = new SparseBooleanArray();
                for (int i = in.readInt(); i > 0; i--) {
                    int key = in.readInt();
                    disabled.put(key, in.readInt() != 0);
                }
                SparseArray<SelectionOverride> overrides = new SparseArray<>();
                for (int i = in.readInt(); i > 0; i--) {
                    int key = in.readInt();
                    int groupIndex = in.readInt();
                    overrides.put(key, new SelectionOverride(groupIndex, in.createIntArray()));
                }
                return new Parameters(language, disabled, overrides);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

    /** Builds Parameters; starts from the defaults (no preferred language, nothing disabled or overridden). */
    public static final class ParametersBuilder {

        private String preferredTextLanguage;
        private final SparseBooleanArray rendererDisabledFlags;
        private final SparseArray<SelectionOverride> selectionOverrides;

        public ParametersBuilder() {
            rendererDisabledFlags = new SparseBooleanArray();
            selectionOverrides = new SparseArray<>();
        }

        private ParametersBuilder(Parameters initial) {
            preferredTextLanguage = initial.preferredTextLanguage;
            rendererDisabledFlags = initial.rendererDisabledFlags.clone();
            selectionOverrides = initial.selectionOverrides.clone();
        }

        public ParametersBuilder setPreferredTextLanguage(String preferredTextLanguage) {
            this.preferredTextLanguage = preferredTextLanguage;
            return this;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) {
                rendererDisabledFlags.put(rendererIndex, true);
            } else {
                rendererDisabledFlags.delete(rendererIndex);
            }
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, SelectionOverride override) {
            selectionOverrides.put(rendererIndex, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            selectionOverrides.delete(rendererIndex);
            return this;
        }

        public Parameters build() {
            return new Parameters(preferredTextLanguage, rendererDisabledFlags.clone(), selectionOverrides.clone());
        }
    }
}
