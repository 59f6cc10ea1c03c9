/*
 * Binds three views from a SearchActivity layout into the activity's fields and clears them again
 * on unbind. The constructor looks up each view by id under the given source view and fails if a
 * view is missing or has the wrong type.
 */
package com.quanero.android.search;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        target.searchList = Utils.findRequiredViewAsType(source, R.id.discover_recyclerview, "field 'searchList'", RecyclerView.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.search_empty_text, "field 'emptyText'", TextView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // The target is nulled before the fields are cleared, so a second unbind call throws
        // instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchList = null;
        target.emptyText = null;
        target.searchView = null;
    }
}
