/*
 * Binds a FeaturedSeriesBlockViewHolder's views from its item view. Only the block RecyclerView is
 * required; the tab indicator, title text and ChannelLogoView are optional, so one holder class
 * can serve layouts that omit any of them. unbind nulls all four fields and may run only once.
 */
package com.quanero.android.contentpage.blocks;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanero.android.common.custom_views.ChannelLogoView;

import se.quanero.android.R;

public final class FeaturedSeriesBlockViewHolder_ViewBinding implements Unbinder {
  private FeaturedSeriesBlockViewHolder target;

  public FeaturedSeriesBlockViewHolder_ViewBinding(FeaturedSeriesBlockViewHolder target,
      View source) {
    this.target = target;

    target.blockRecyclerView = Utils.findRequiredViewAsType(source, R.id.block_list, "field 'blockRecyclerView'", RecyclerView.class);
    // The three optional lookups yield null rather than throwing when the id is absent from the
    // inflated layout. Code using these fields must check for null.
    target.tabsView = Utils.findOptionalViewAsType(source, R.id.dotsLayout, "field 'tabsView'", TabLayout.class);
    target.titleTextView = Utils.findOptionalViewAsType(source, R.id.title_textView, "field 'titleTextView'", TextView.class);
    target.channelLogoImageView = Utils.findOptionalViewAsType(source, R.id.channel_logo, "field 'channelLogoImageView'", ChannelLogoView.class);
  }

  @Override
  public void unbind() {
    FeaturedSeriesBlockViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blockRecyclerView = null;
    target.tabsView = null;
    target.titleTextView = null;
    target.channelLogoImageView = null;
  }
}
