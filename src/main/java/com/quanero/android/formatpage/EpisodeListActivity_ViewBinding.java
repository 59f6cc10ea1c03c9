/*
 * Connects the toolbar and its title text view in an inflated layout to the matching fields of an
 * EpisodeListActivity, and clears those fields again on unbind.
 */
package com.quanero.android.formatpage;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class EpisodeListActivity_ViewBinding implements Unbinder {
  private EpisodeListActivity target;

  public EpisodeListActivity_ViewBinding(EpisodeListActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.episode_list_toolbar_title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    EpisodeListActivity target = this.target;
    // A second unbind call fails here, because the first call already set the target reference to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleView = null;
  }
}
