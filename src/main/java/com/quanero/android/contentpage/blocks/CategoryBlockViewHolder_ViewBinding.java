/*
 * Binds a CategoryBlockViewHolder's title text, nested block RecyclerView and see-all text from
 * its item view, and nulls all three on unbind. Every lookup is required and type-checked, so the
 * layout must contain all three ids with matching view classes.
 */
package com.quanero.android.contentpage.blocks;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class CategoryBlockViewHolder_ViewBinding implements Unbinder {
  private CategoryBlockViewHolder target;

  public CategoryBlockViewHolder_ViewBinding(CategoryBlockViewHolder target, View source) {
    this.target = target;

    target.blockTitleTextView = Utils.findRequiredViewAsType(source, R.id.block_title, "field 'blockTitleTextView'", TextView.class);
    target.blockRecyclerView = Utils.findRequiredViewAsType(source, R.id.block_list, "field 'blockRecyclerView'", RecyclerView.class);
    target.seeAllTextView = Utils.findRequiredViewAsType(source, R.id.block_see_all, "field 'seeAllTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CategoryBlockViewHolder target = this.target;
    // Guards against unbinding twice: target is cleared before the fields, so a repeat call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blockTitleTextView = null;
    target.blockRecyclerView = null;
    target.seeAllTextView = null;
  }
}
