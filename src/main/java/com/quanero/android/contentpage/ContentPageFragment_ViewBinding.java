/*
 * Looks up a ContentPageFragment's progress view and content RecyclerView in a source view and
 * stores them on the fragment. unbind nulls both fields so the fragment no longer holds these
 * views.
 */
package com.quanero.android.contentpage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class ContentPageFragment_ViewBinding implements Unbinder {
  private ContentPageFragment target;

  public ContentPageFragment_ViewBinding(ContentPageFragment target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredView(source, R.id.contentpage_progressbar, "field 'loadingView'");
    target.contentList = Utils.findRequiredViewAsType(source, R.id.contentpage_root_list, "field 'contentList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ContentPageFragment target = this.target;
    // target is cleared before the fields are, so a second unbind call finds it null and throws.
    // Each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.contentList = null;
  }
}
