/*
 * Binds the block RecyclerView and an optional TabLayout for a FeatureBoxBlockVariantBViewHolder,
 * and clears both on unbind.
 */
package com.quanero.android.contentpage.blocks;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class FeatureBoxBlockVariantBViewHolder_ViewBinding implements Unbinder {
  private FeatureBoxBlockVariantBViewHolder target;

  public FeatureBoxBlockVariantBViewHolder_ViewBinding(FeatureBoxBlockVariantBViewHolder target,
      View source) {
    this.target = target;

    target.blockRecyclerView = Utils.findRequiredViewAsType(source, R.id.block_list, "field 'blockRecyclerView'", RecyclerView.class);
    // Unlike the list, this lookup is optional. When the layout has no dotsLayout view, tabsView
    // is left null instead of failing, so the holder must cope with a null tabsView.
    target.tabsView = Utils.findOptionalViewAsType(source, R.id.dotsLayout, "field 'tabsView'", TabLayout.class);
  }

  @Override
  public void unbind() {
    FeatureBoxBlockVariantBViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blockRecyclerView = null;
    target.tabsView = null;
  }
}
