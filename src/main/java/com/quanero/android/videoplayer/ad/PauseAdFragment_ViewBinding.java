/*
 * Butter Knife binding for PauseAdFragment. The constructor finds four required views by id and
 * assigns them to the fragment's protected fields, throwing if one is missing. unbind nulls the
 * fields and may run only once; a second call throws.
 */
package com.quanero.android.videoplayer.ad;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class PauseAdFragment_ViewBinding implements Unbinder {
    private PauseAdFragment target;

    public PauseAdFragment_ViewBinding(PauseAdFragment target, View source) {
        this.target = target;

        // The play button and the controller container are bound as plain Views with no type
        // check. The two title views are checked to be TextViews.
        target.mPauseAdPlayButton = Utils.findRequiredView(source, R.id.pause_ad_button_play_pause, "field 'mPauseAdPlayButton'");
        target.mControllerContainerLayout = Utils.findRequiredView(source, R.id.controller_container, "field 'mControllerContainerLayout'");
        target.mSeasonEpisodeTextView = Utils.findRequiredViewAsType(source, R.id.season_episode, "field 'mSeasonEpisodeTextView'", TextView.class);
        target.mVideoTitleTextView = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'mVideoTitleTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        PauseAdFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a repeated unbind fail instead of clearing the fields
        // again.
        this.target = null;

        target.mPauseAdPlayButton = null;
        target.mControllerContainerLayout = null;
        target.mSeasonEpisodeTextView = null;
        target.mVideoTitleTextView = null;
    }
}
