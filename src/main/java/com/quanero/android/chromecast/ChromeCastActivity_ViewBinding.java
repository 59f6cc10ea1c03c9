/*
 * Copies the Chromecast screen's info text and progress container from a source View into the
 * activity, and nulls them on unbind. A missing or wrongly typed view id makes the constructor
 * throw.
 */
package com.quanero.android.chromecast;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public final class ChromeCastActivity_ViewBinding implements Unbinder {
  private ChromeCastActivity target;

  public ChromeCastActivity_ViewBinding(ChromeCastActivity target, View source) {
    this.target = target;

    target.infoTextView = Utils.findRequiredViewAsType(source, R.id.chromecast_text, "field 'infoTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.chromecast_progressbar_container, "field 'progressBar'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChromeCastActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoTextView = null;
    target.progressBar = null;
  }
}
