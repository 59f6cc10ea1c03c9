/*
 * Binds the collapsing toolbar layout and the toolbar of a SeriesActivity layout into its fields
 * and clears them on unbind. A lookup fails if a view is missing or has another type.
 */
package com.quanero.android.seriespage;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanero.android.common.custom_views.ExpandedTitleCollapsingToolbarLayout;

import se.quanero.android.R;

public final class SeriesActivity_ViewBinding implements Unbinder {
    private SeriesActivity target;

    public SeriesActivity_ViewBinding(SeriesActivity target, View source) {
        this.target = target;

        target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'collapsingToolbar'", ExpandedTitleCollapsingToolbarLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        SeriesActivity target = this.target;
        // The target is nulled first, so a repeated unbind throws IllegalStateException instead of
        // clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.collapsingToolbar = null;
        target.toolbar = null;
    }
}
