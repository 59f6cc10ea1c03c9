/*
 * Stand-in for ExoPlayer's TrackSelectionView (2.9-era API): a plain list of checkable rows for one
 * renderer of a DefaultTrackSelector: "None" (disables the renderer; shown when asked), "Auto" (the
 * selector's own choice), and each track of the renderer's groups, named by the track name provider.
 * applySelection (the dialog's OK) writes the choice into the selector's parameters. getDialog gives a
 * plain AlertDialog with the view, OK and Cancel.
 */
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TrackSelectionView extends LinearLayout {

    private final CheckedTextView disableView;
    private final CheckedTextView defaultView;
    private final List<CheckedTextView> trackViews = new ArrayList<>();

    private DefaultTrackSelector trackSelector;
    private int rendererIndex;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private boolean allowAdaptiveSelections;
    private TrackNameProvider trackNameProvider = TrackSelectionView::defaultTrackName;
    private boolean isDisabled;
    private SelectionOverride override;

    /** A dialog with the title, the view for the renderer, OK (applies the choice) and Cancel. */
    public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title,
                                                                 DefaultTrackSelector trackSelector, int rendererIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final TrackSelectionView selectionView = new TrackSelectionView(builder.getContext());
        selectionView.init(trackSelector, rendererIndex);
        AlertDialog dialog = builder
                .setTitle(title)
                .setView(selectionView)
                .setPositiveButton(android.R.string.ok, (d, which) -> selectionView.applySelection())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return Pair.create(dialog, selectionView);
    }

    public TrackSelectionView(Context context) {
        this(context, null);
    }

    /**
     * "None" and "Auto" are fixed English text here, whereas ExoPlayer takes them from its string
     * resources.
     */
    public TrackSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        disableView = newRow(false);
        disableView.setText("None");
        disableView.setVisibility(GONE);
        disableView.setOnClickListener(this::onRowClicked);
        addView(disableView);
        defaultView = newRow(false);
        defaultView.setText("Auto");
        defaultView.setOnClickListener(this::onRowClicked);
        addView(defaultView);
    }

    public void setShowDisableOption(boolean showDisableOption) {
        disableView.setVisibility(showDisableOption ? VISIBLE : GONE);
    }

    /** Whether several tracks of one group may be checked together (an adaptive choice). */
    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        if (this.allowAdaptiveSelections != allowAdaptiveSelections) {
            this.allowAdaptiveSelections = allowAdaptiveSelections;
            updateViews();
        }
    }

    public void setTrackNameProvider(TrackNameProvider trackNameProvider) {
        this.trackNameProvider = trackNameProvider;
        updateViews();
    }

    /** Shows the tracks of the selector's renderer, with its current parameters checked. */
    public void init(DefaultTrackSelector trackSelector, int rendererIndex) {
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        trackGroups = info != null ? info.getTrackGroups(rendererIndex) : TrackGroupArray.EMPTY;
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        isDisabled = parameters.getRendererDisabled(rendererIndex);
        override = parameters.getSelectionOverride(rendererIndex, trackGroups);
        updateViews();
    }

    /** Writes the checked choice into the selector's parameters. */
    public void applySelection() {
        if (trackSelector == null) {
            return;
        }
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();
        builder.setRendererDisabled(rendererIndex, isDisabled);
        if (override != null) {
            builder.setSelectionOverride(rendererIndex, override);
        } else {
            builder.clearSelectionOverrides(rendererIndex);
        }
        trackSelector.setParameters(builder.build());
    }

    private void updateViews() {
        for (CheckedTextView view : trackViews) {
            removeView(view);
        }
        trackViews.clear();
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            // Multiple choice here needs only the flag and two or more tracks, while ExoPlayer
            // also asks the mapped track info whether the renderer can adapt within the group.
            boolean multiple = allowAdaptiveSelections && group.length > 1;
            // Every track gets a checkable row here, whatever the renderer supports, while
            // ExoPlayer disables the rows of tracks whose format the renderer cannot handle.
            for (int t = 0; t < group.length; t++) {
                CheckedTextView row = newRow(multiple);
                String name = trackNameProvider.getTrackName(group.getFormat(t));
                row.setText(name);
                row.setTag(new int[] {g, t});
                row.setOnClickListener(this::onRowClicked);
                trackViews.add(row);
                addView(row);
            }
        }
        updateViewStates();
    }

    private void updateViewStates() {
        disableView.setChecked(isDisabled);
        defaultView.setChecked(!isDisabled && override == null);
        for (CheckedTextView row : trackViews) {
            int[] position = (int[]) row.getTag();
            row.setChecked(override != null && override.groupIndex == position[0] && override.containsTrack(position[1]));
        }
    }

    private void onRowClicked(View view) {
        if (view == disableView) {
            isDisabled = true;
            override = null;
        } else if (view == defaultView) {
            isDisabled = false;
            override = null;
        } else {
            isDisabled = false;
            int[] position = (int[]) view.getTag();
            int groupIndex = position[0];
            int track = position[1];
            boolean multiple = allowAdaptiveSelections && trackGroups.get(groupIndex).length > 1;
            if (override == null || override.groupIndex != groupIndex || !multiple) {
                override = new SelectionOverride(groupIndex, track);
            } else if (override.containsTrack(track)) {
                override = override.length == 1 ? null : new SelectionOverride(groupIndex, without(override.tracks, track));
            } else {
                override = new SelectionOverride(groupIndex, with(override.tracks, track));
            }
        }
        updateViewStates();
    }

    private CheckedTextView newRow(boolean multipleChoice) {
        CheckedTextView row = (CheckedTextView) LayoutInflater.from(getContext()).inflate(multipleChoice
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, this, false);
        row.setFocusable(true);
        row.setClickable(true);
        return row;
    }

    private static int[] with(int[] tracks, int track) {
        int[] result = Arrays.copyOf(tracks, tracks.length + 1);
        result[tracks.length] = track;
        return result;
    }

    private static int[] without(int[] tracks, int track) {
        int[] result = new int[tracks.length - 1];
        int i = 0;
        for (int t : tracks) {
            if (t != track) {
                result[i++] = t;
            }
        }
        return result;
    }

    /** "1280 × 720, 2.50 Mbps" for video, the language's name for audio and text, else "Unknown". */
    private static String defaultTrackName(Format format) {
        // ExoPlayer's default naming takes its words from library resources and also describes
        // audio channel layouts, while this stub builds English text from size, bitrate and
        // language only.
        List<String> parts = new ArrayList<>();
        if (format.width > 0 && format.height > 0) {
            parts.add(format.width + " × " + format.height);
        }
        if (format.bitrate > 0) {
            parts.add(String.format(Locale.US, "%.2f Mbps", format.bitrate / 1_000_000f));
        }
        if (!TextUtils.isEmpty(format.language) && !"und".equals(format.language)) {
            parts.add(new Locale(format.language).getDisplayLanguage());
        }
        return parts.isEmpty() ? "Unknown" : TextUtils.join(", ", parts);
    }
}
