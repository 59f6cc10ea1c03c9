/*
 * Binds the episode container, clip tabs, episode list, show-all view and tab spacer of a
 * SeriesContentFragment layout into its fields, and clears them on unbind.
 */
package com.quanero.android.seriespage;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class SeriesContentFragment_ViewBinding implements Unbinder {
    private SeriesContentFragment target;

    public SeriesContentFragment_ViewBinding(SeriesContentFragment target, View source) {
        this.target = target;

        // container, showAllView and episodeDivider are fetched as plain Views without a type
        // check, so only their presence is required. tabsLayout and recyclerView must also match
        // their declared classes.
        target.container = Utils.findRequiredView(source, R.id.episodes_container, "field 'container'");
        target.tabsLayout = Utils.findRequiredViewAsType(source, R.id.format_clip_tabs, "field 'tabsLayout'", TabLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.episode_list_recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.showAllView = Utils.findRequiredView(source, R.id.episode_list_show_all, "field 'showAllView'");
        target.episodeDivider = Utils.findRequiredView(source, R.id.format_clip_tabs_spacer, "field 'episodeDivider'");
    }

    @Override
    public void unbind() {
        SeriesContentFragment target = this.target;
        // Unbinding a second time throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.tabsLayout = null;
        target.recyclerView = null;
        target.showAllView = null;
        target.episodeDivider = null;
    }
}
