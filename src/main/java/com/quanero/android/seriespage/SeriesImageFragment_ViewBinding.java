/*
 * Binds the series image, play buttons and continue-watching views of a SeriesImageFragment layout
 * into fragment fields and releases them on unbind. Each lookup is required and type-checked, so a
 * missing id or a view of another class fails while the binding is built rather than when the view
 * is first used.
 */
package com.quanero.android.seriespage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class SeriesImageFragment_ViewBinding implements Unbinder {
    private SeriesImageFragment target;

    public SeriesImageFragment_ViewBinding(SeriesImageFragment target, View source) {
        this.target = target;

        // nextEpisodeWrapper comes from the continue-watching wrapper id. The field name and the
        // id name differ, so trace changes by the id.
        target.nextEpisodeWrapper = Utils.findRequiredViewAsType(source, R.id.format_image_continue_watching_wrapper, "field 'nextEpisodeWrapper'", ViewGroup.class);
        target.continueWatchingTitle = Utils.findRequiredViewAsType(source, R.id.format_image_continue_watching_text, "field 'continueWatchingTitle'", TextView.class);
        target.nextEpisodeText = Utils.findRequiredViewAsType(source, R.id.format_page_next_episode, "field 'nextEpisodeText'", TextView.class);
        // The format_page_video_progress view must be a ProgressBar for this cast to succeed.
        target.nextEpisodeProgress = Utils.findRequiredViewAsType(source, R.id.format_page_video_progress, "field 'nextEpisodeProgress'", ProgressBar.class);
        target.playBtn = Utils.findRequiredViewAsType(source, R.id.format_play_image, "field 'playBtn'", ImageView.class);
        target.continueWatchingEpisodeImage = Utils.findRequiredViewAsType(source, R.id.format_continue_watching_episode_image, "field 'continueWatchingEpisodeImage'", ImageView.class);
        target.oneOffPlayButton = Utils.findRequiredViewAsType(source, R.id.oneoff_play_button, "field 'oneOffPlayButton'", ImageView.class);
        target.seriesImageView = Utils.findRequiredViewAsType(source, R.id.format_image, "field 'seriesImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        SeriesImageFragment target = this.target;
        // A second unbind throws, because target was cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nextEpisodeWrapper = null;
        target.continueWatchingTitle = null;
        target.nextEpisodeText = null;
        target.nextEpisodeProgress = null;
        target.playBtn = null;
        target.continueWatchingEpisodeImage = null;
        target.oneOffPlayButton = null;
        target.seriesImageView = null;
    }
}
