/*
 * Staggered grid layout manager that always refuses vertical scrolling, so its items are laid out
 * but can't be scrolled vertically by this manager.
 */
package com.quanero.android.common;

import android.support.v7.widget.StaggeredGridLayoutManager;

public class NoScrollStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    protected NoScrollStaggeredGridLayoutManager() {
        super(0, 0);
    }
}
