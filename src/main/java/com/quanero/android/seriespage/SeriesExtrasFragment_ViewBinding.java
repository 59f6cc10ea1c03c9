/*
 * Binds the single block list RecyclerView of a SeriesExtrasFragment layout into its field and
 * clears it on unbind. A second unbind throws.
 */
package com.quanero.android.seriespage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class SeriesExtrasFragment_ViewBinding implements Unbinder {
    private SeriesExtrasFragment target;

    public SeriesExtrasFragment_ViewBinding(SeriesExtrasFragment target, View source) {
        this.target = target;

        // The id recyclerview must resolve to a RecyclerView, otherwise binding fails in the
        // constructor.
        target.blockList = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'blockList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SeriesExtrasFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.blockList = null;
    }
}
