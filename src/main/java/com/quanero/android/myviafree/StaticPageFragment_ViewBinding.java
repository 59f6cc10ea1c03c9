/*
 * Connects StaticPageFragment to its inflated view by storing the required WebView in the
 * fragment's field. unbind releases it, and a second unbind throws because the target is already
 * cleared.
 */
package com.quanero.android.myviafree;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class StaticPageFragment_ViewBinding implements Unbinder {
  private StaticPageFragment target;

  public StaticPageFragment_ViewBinding(StaticPageFragment target, View source) {
    this.target = target;

    // Fails if the view is missing or of another type, with the field name in the message.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.staticpage_webview, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    StaticPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
