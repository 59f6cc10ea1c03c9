/*
 * Butter Knife view binding for AdPlayerFragment. The constructor looks up four views by id in the
 * source view and stores them in the fragment's fields, failing if a required view is missing or
 * has the wrong type. unbind nulls those fields again.
 */
package com.quanero.android.videoplayer.ad;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class AdPlayerFragment_ViewBinding implements Unbinder {
    private AdPlayerFragment target;

    public AdPlayerFragment_ViewBinding(AdPlayerFragment target, View source) {
        this.target = target;

        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.adplayer_progressbar, "field 'mProgressBar'", ProgressBar.class);
        target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mFrameLayout'", FrameLayout.class);
        target.mAdPlayerView = Utils.findRequiredViewAsType(source, R.id.adplayer_view, "field 'mAdPlayerView'", AdPlayerView.class);
        // The overlay is bound as a plain View, so its type is not checked.
        target.mClickableOverlay = Utils.findRequiredView(source, R.id.clickable_overlay, "field 'mClickableOverlay'");
    }

    @Override
    public void unbind() {
        AdPlayerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a second unbind call throw instead of clearing the
        // fields again.
        this.target = null;

        target.mProgressBar = null;
        target.mFrameLayout = null;
        target.mAdPlayerView = null;
        target.mClickableOverlay = null;
    }
}
