/*
 * Connects ExoPlayerActivity's view fields to views found by resource id under a source view, and
 * clears them again on unbind. The constructor must run after the layout is inflated, because
 * every lookup is required. unbind may be called only once.
 */
package com.quanero.android.videoplayer.exoplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class ExoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind and used to detect a second unbind.
   */
  private ExoPlayerActivity target;

  /**
   * Each required lookup throws IllegalStateException naming the field if the id is missing from
   * source. The typed variant also fails if the found view is not of the given class.
   */
  public ExoPlayerActivity_ViewBinding(ExoPlayerActivity target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mProgressBar'", ProgressBar.class);
    // An untyped lookup stores a plain View, so callers that need a subtype must cast it
    // themselves.
    target.mBackgroundImageContainer = Utils.findRequiredView(source, R.id.background_image_container, "field 'mBackgroundImageContainer'");
    target.mRelatedContainer = Utils.findRequiredViewAsType(source, R.id.theme_promo_placeholder, "field 'mRelatedContainer'", FrameLayout.class);
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, R.id.videoplayer_placeholder, "field 'mPlayerContainer'", FrameLayout.class);
    target.mPlayerWrapper = Utils.findRequiredView(source, R.id.video_player_container, "field 'mPlayerWrapper'");
    target.mAdPlayerContainer = Utils.findRequiredViewAsType(source, R.id.adplayer_placeholder, "field 'mAdPlayerContainer'", FrameLayout.class);
    target.mRelatedShowTitle = Utils.findRequiredViewAsType(source, R.id.related_shows_title, "field 'mRelatedShowTitle'", TextView.class);
    target.mRelatedShowTitleBackground = Utils.findRequiredView(source, R.id.related_shows_title_background, "field 'mRelatedShowTitleBackground'");
    target.mRelatedShowList = Utils.findRequiredViewAsType(source, R.id.related_shows_list, "field 'mRelatedShowList'", RecyclerView.class);
    target.mRelatedShowListBackground = Utils.findRequiredView(source, R.id.related_shows_list_background, "field 'mRelatedShowListBackground'");
    // The peek view is stored under the field mBottomSheetView, whose name differs from the id.
    target.mBottomSheetView = Utils.findRequiredView(source, R.id.related_shows_peek, "field 'mBottomSheetView'");
    target.mRelatedShowsBackground = Utils.findRequiredView(source, R.id.related_shows_background, "field 'mRelatedShowsBackground'");
    target.mRelatedShowsArrow = Utils.findRequiredView(source, R.id.related_sheet_arrow, "field 'mRelatedShowsArrow'");
    target.mRelatedShowsArrowBackground = Utils.findRequiredView(source, R.id.related_sheet_arrow_background, "field 'mRelatedShowsArrowBackground'");
    target.mBackToPlayerButton = Utils.findRequiredViewAsType(source, R.id.videoplayer_back_to_player, "field 'mBackToPlayerButton'", Button.class);
  }

  @Override
  public void unbind() {
    // Copies target into a local before clearing the field, so the lookups below still reach the
    // activity.
    ExoPlayerActivity target = this.target;
    // A second unbind fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference stops the activity from holding the old view hierarchy after
    // unbind.
    target.mProgressBar = null;
    target.mBackgroundImageContainer = null;
    target.mRelatedContainer = null;
    target.mPlayerContainer = null;
    target.mPlayerWrapper = null;
    target.mAdPlayerContainer = null;
    target.mRelatedShowTitle = null;
    target.mRelatedShowTitleBackground = null;
    target.mRelatedShowList = null;
    target.mRelatedShowListBackground = null;
    target.mBottomSheetView = null;
    target.mRelatedShowsBackground = null;
    target.mRelatedShowsArrow = null;
    target.mRelatedShowsArrowBackground = null;
    target.mBackToPlayerButton = null;
  }
}
