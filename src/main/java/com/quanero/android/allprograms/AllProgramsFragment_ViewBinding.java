/*
 * Connects an AllProgramsFragment to the views of its inflated layout and later releases them. The
 * constructor looks up each view by resource id inside the source view and stores it in the
 * matching fragment field. unbind() then nulls those same fields and drops the fragment reference,
 * so it belongs after the constructor, exactly once; a second call throws.
 */
package com.quanero.android.allprograms;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanero.android.common.custom_views.StickyScrollList;

import se.quanero.android.R;

public final class AllProgramsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind(); null afterwards marks the bindings as
   * cleared.
   */
  private AllProgramsFragment target;

  public AllProgramsFragment_ViewBinding(AllProgramsFragment target, View source) {
    this.target = target;

    // These lookups are required ones: a missing view fails the binding, and the quoted field name
    // is used in the error message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.allprograms_progressbar, "field 'progressBar'", ProgressBar.class);
    target.allProgramsListView = Utils.findRequiredViewAsType(source, R.id.all_programs_list, "field 'allProgramsListView'", StickyScrollList.class);
    target.filterButtonIcon = Utils.findRequiredViewAsType(source, R.id.allprograms_filter_icon, "field 'filterButtonIcon'", ImageView.class);
    target.categoryFilterList = Utils.findRequiredViewAsType(source, R.id.allprograms_category_list, "field 'categoryFilterList'", RecyclerView.class);
    target.channelFilterList = Utils.findRequiredViewAsType(source, R.id.allprograms_channel_list, "field 'channelFilterList'", RecyclerView.class);
    target.noContentFoundLabel = Utils.findRequiredViewAsType(source, R.id.no_content_textview, "field 'noContentFoundLabel'", TextView.class);
    // filterSection is kept as a plain View, so no class check is applied to it.
    target.filterSection = Utils.findRequiredView(source, R.id.allprograms_filter_section, "field 'filterSection'");
    target.filterText = Utils.findRequiredViewAsType(source, R.id.allprograms_filter_text, "field 'filterText'", TextView.class);
  }

  @Override
  public void unbind() {
    AllProgramsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.allProgramsListView = null;
    target.filterButtonIcon = null;
    target.categoryFilterList = null;
    target.channelFilterList = null;
    target.noContentFoundLabel = null;
    target.filterSection = null;
    target.filterText = null;
  }
}
