/*
 * Connects VideoImageFragment's two image views, progress bar and root group to views found by id
 * in the inflated layout, and clears those fields on unbind. Each lookup checks the view's type. A
 * missing id fails with a message naming the field, so a layout lacking any of these ids cannot be
 * bound.
 */
package com.quanero.android.common.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class VideoImageFragment_ViewBinding implements Unbinder {
    private VideoImageFragment target;

    public VideoImageFragment_ViewBinding(VideoImageFragment target, View source) {
        this.target = target;

        target.mHighresImageView = Utils.findRequiredViewAsType(source,
                R.id.video_image_high_res, "field 'mHighresImageView'", ImageView.class);
        target.mLowResImageView = Utils.findRequiredViewAsType(source,
                R.id.video_image_low_res, "field 'mLowResImageView'", ImageView.class);
        target.mEpisodeProgress = Utils.findRequiredViewAsType(source, R.id.video_progress,
                "field 'mEpisodeProgress'", ProgressBar.class);
        target.mRoot = Utils.findRequiredViewAsType(source, R.id.root,
                "field 'mRoot'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        VideoImageFragment target = this.target;
        // Throws on a second unbind, because the target was already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHighresImageView = null;
        target.mLowResImageView = null;
        target.mEpisodeProgress = null;
        target.mRoot = null;
    }
}
