/*
 * Binds VideoExtrasFragment's container, title and list views from the inflated layout and
 * releases them again on unbind. The constructor fails if any required view id is missing from the
 * source. unbind may run only once per binding.
 */
package com.quanero.android.common.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanero.android.common.custom_views.CustomFontTextView;

import se.quanero.android.R;

public final class VideoExtrasFragment_ViewBinding implements Unbinder {
  private VideoExtrasFragment target;

  public VideoExtrasFragment_ViewBinding(VideoExtrasFragment target, View source) {
    this.target = target;

    // The container is bound as a plain View, with no type check.
    target.extrasContainer = Utils.findRequiredView(source, R.id.video_extras_container, "field 'extrasContainer'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.video_extras_title, "field 'titleView'", CustomFontTextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.video_extras_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VideoExtrasFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.extrasContainer = null;
    target.titleView = null;
    target.recyclerView = null;
  }
}
