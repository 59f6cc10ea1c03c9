/*
 * Connects ExoPlayerFragment's player controls, text labels, debug views and player view to views
 * found by id in the fragment's inflated layout, and clears them on unbind. Every field except the
 * cast button is required, so a layout missing any other id fails at bind time. unbind works once
 * and then throws.
 */
package com.quanero.android.videoplayer.exoplayer;

import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerControlView;

import se.quanero.android.R;

public class ExoPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the binding as spent.
   */
  private ExoPlayerFragment target;

  /**
   * Required lookups throw IllegalStateException naming the field when an id is absent. Typed
   * lookups also check the view's class.
   */
  public ExoPlayerFragment_ViewBinding(ExoPlayerFragment target, View source) {
    this.target = target;

    target.mClickableOverlay = Utils.findRequiredView(source, R.id.clickable_overlay, "field 'mClickableOverlay'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.exoplayer_progressbar, "field 'mProgressBar'", ProgressBar.class);
    target.mSubtitlesButton = Utils.findRequiredViewAsType(source, R.id.exo_videocontroller_toggle_subtitle, "field 'mSubtitlesButton'", AppCompatImageButton.class);
    target.mAspectRatioButton = Utils.findRequiredView(source, R.id.exo_videocontroller_toggle_aspect_ratio, "field 'mAspectRatioButton'");
    // The controller view is looked up by the exo_controller id.
    target.mPlayerControlView = Utils.findRequiredViewAsType(source, R.id.exo_controller, "field 'mPlayerControlView'", PlayerControlView.class);
    target.mTagTextView = Utils.findRequiredViewAsType(source, R.id.exo_videocontroller_video_tag, "field 'mTagTextView'", TextView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.exo_videocontroller_video_title, "field 'mTitleTextView'", TextView.class);
    target.mSeasonEpisodeTextView = Utils.findRequiredViewAsType(source, R.id.exo_videocontroller_season_episode, "field 'mSeasonEpisodeTextView'", TextView.class);
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.exo_text, "field 'mDescriptionTextView'", TextView.class);
    target.mLiveBlob = Utils.findRequiredView(source, R.id.exo_videocontroller_video_live, "field 'mLiveBlob'");
    target.mControllerBottom = Utils.findRequiredView(source, R.id.exo_videocontroller, "field 'mControllerBottom'");
    target.mDebugContainer = Utils.findRequiredView(source, R.id.debug_container, "field 'mDebugContainer'");
    // The play and pause buttons are bound as separate plain views.
    target.mPlayButton = Utils.findRequiredView(source, R.id.exo_play, "field 'mPlayButton'");
    target.mPauseButton = Utils.findRequiredView(source, R.id.exo_pause, "field 'mPauseButton'");
    // This is the only optional lookup. If the layout has no media route button, mCastButton is
    // set to null and fragment code must check for that.
    target.mCastButton = Utils.findOptionalViewAsType(source, R.id.exo_videocontroller_media_route_button, "field 'mCastButton'", MediaRouteButton.class);
    // Must resolve to the custom player view class, not just any View.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.exoplayer_player_view, "field 'playerView'", CustomPlayerView.class);
    // Both debugRootView and mDebugContainer are bound, from different ids.
    target.debugRootView = Utils.findRequiredViewAsType(source, R.id.controls_root, "field 'debugRootView'", LinearLayout.class);
    target.debugTextView = Utils.findRequiredViewAsType(source, R.id.debug_text_view, "field 'debugTextView'", TextView.class);
    target.mFFWDButton = Utils.findRequiredViewAsType(source, R.id.exo_ffwd, "field 'mFFWDButton'", ImageView.class);
    target.mREWButton = Utils.findRequiredViewAsType(source, R.id.exo_rew, "field 'mREWButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Takes a local copy first so the fields can still be cleared after this.target is nulled.
    ExoPlayerFragment target = this.target;
    // Calling unbind twice throws instead of repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the fragment's hold on the destroyed view hierarchy. mCastButton
    // is cleared as well, even if it was never found.
    target.mClickableOverlay = null;
    target.mProgressBar = null;
    target.mSubtitlesButton = null;
    target.mAspectRatioButton = null;
    target.mPlayerControlView = null;
    target.mTagTextView = null;
    target.mTitleTextView = null;
    target.mSeasonEpisodeTextView = null;
    target.mDescriptionTextView = null;
    target.mLiveBlob = null;
    target.mControllerBottom = null;
    target.mDebugContainer = null;
    target.mPlayButton = null;
    target.mPauseButton = null;
    target.mCastButton = null;
    target.playerView = null;
    target.debugRootView = null;
    target.debugTextView = null;
    target.mFFWDButton = null;
    target.mREWButton = null;
  }
}
