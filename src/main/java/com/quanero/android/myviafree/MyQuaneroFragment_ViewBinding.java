/*
 * Connects MyQuaneroFragment to its inflated view: the constructor stores the required list view
 * in the fragment's field, and unbind nulls that field again.
 */
package com.quanero.android.myviafree;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class MyQuaneroFragment_ViewBinding implements Unbinder {
  private MyQuaneroFragment target;

  public MyQuaneroFragment_ViewBinding(MyQuaneroFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.myviafree_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MyQuaneroFragment target = this.target;
    // The target is cleared after the check, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
