/*
 * Copies the category details screen's logo, title and content frame views from a source View into
 * the activity's fields, and clears them on unbind. The constructor must run after the layout is
 * set, because each lookup is required and throws if the id is missing or the view has the wrong
 * type.
 */
package com.quanero.android.categorydetails;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class CategoryDetailsActivity_ViewBinding implements Unbinder {
  private CategoryDetailsActivity target;

  public CategoryDetailsActivity_ViewBinding(CategoryDetailsActivity target, View source) {
    this.target = target;

    target.categoryLogo = Utils.findRequiredViewAsType(source, R.id.category_logo, "field 'categoryLogo'", ImageView.class);
    target.categoryTitle = Utils.findRequiredViewAsType(source, R.id.category_title, "field 'categoryTitle'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_fragment_frame, "field 'contentLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CategoryDetailsActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryLogo = null;
    target.categoryTitle = null;
    target.contentLayout = null;
  }
}
