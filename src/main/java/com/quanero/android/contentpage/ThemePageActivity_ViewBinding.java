/*
 * Finds a ThemePageActivity's category logo, category title and two app bar views in a source view
 * and assigns them to the activity's fields. unbind nulls the same four fields. The binding keeps
 * its activity reference only until unbind, which may run at most once.
 */
package com.quanero.android.contentpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class ThemePageActivity_ViewBinding implements Unbinder {
  private ThemePageActivity target;

  public ThemePageActivity_ViewBinding(ThemePageActivity target, View source) {
    this.target = target;

    // Required lookups throw if the id is missing from the layout. The typed ones also check the
    // view's class.
    target.categoryLogo = Utils.findRequiredViewAsType(source, R.id.category_logo, "field 'categoryLogo'", ImageView.class);
    target.categoryTitle = Utils.findRequiredViewAsType(source, R.id.category_title, "field 'categoryTitle'", TextView.class);
    target.appBarSpace = Utils.findRequiredView(source, R.id.app_bar_layout_space_height, "field 'appBarSpace'");
    target.appBarLayout = Utils.findRequiredView(source, R.id.app_bar_layout, "field 'appBarLayout'");
  }

  @Override
  public void unbind() {
    ThemePageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryLogo = null;
    target.categoryTitle = null;
    target.appBarSpace = null;
    target.appBarLayout = null;
  }
}
