/*
 * Binds LiveCountdownFragment's four annotated views by id from an inflated root and clears them
 * again on unbind.
 */
package com.quanero.android.singlevideopage.livecountdown;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class LiveCountdownFragment_ViewBinding implements Unbinder {
  private LiveCountdownFragment target;

  public LiveCountdownFragment_ViewBinding(LiveCountdownFragment target, View source) {
    this.target = target;

    // Throws when the id is missing or the view has the wrong type, and names the field in the
    // message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.live_countdown_video_title, "field 'mTitle'", TextView.class);
    target.mTimeLeft = Utils.findRequiredViewAsType(source, R.id.live_countdown_time_left, "field 'mTimeLeft'", TextView.class);
    target.mCountdownHeader = Utils.findRequiredViewAsType(source, R.id.live_countdown_header, "field 'mCountdownHeader'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.live_countdown_image, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    LiveCountdownFragment target = this.target;
    // unbind works only once; the first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the torn-down view hierarchy.
    target.mTitle = null;
    target.mTimeLeft = null;
    target.mCountdownHeader = null;
    target.mImageView = null;
  }
}
