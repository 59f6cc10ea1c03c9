/*
 * Binds RelatedFormatsFragment's container, background image and list by id, and clears them on
 * unbind.
 */
package com.quanero.android.videoplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class RelatedFormatsFragment_ViewBinding implements Unbinder {
  private RelatedFormatsFragment target;

  public RelatedFormatsFragment_ViewBinding(RelatedFormatsFragment target, View source) {
    this.target = target;

    // The container is bound as a plain View, so only its presence is checked, not its type.
    target.mContainer = Utils.findRequiredView(source, R.id.related_container, "field 'mContainer'");
    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.related_show_background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.videoplayer_related_formats_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RelatedFormatsFragment target = this.target;
    // A second unbind throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mBackgroundImage = null;
    target.mRecyclerView = null;
  }
}
