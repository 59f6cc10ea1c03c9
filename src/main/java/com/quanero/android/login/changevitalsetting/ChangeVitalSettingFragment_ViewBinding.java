/*
 * Connects the fragment's annotated view fields to views in the inflated layout, and clears them
 * again. The constructor looks up each view by id in source and assigns it to the target's field;
 * the lookup fails if a required view is missing or has the wrong type, and the quoted name
 * identifies the field in that failure. unbind nulls every field and drops the target, so it can
 * run only once.
 */
package com.quanero.android.login.changevitalsetting;

import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class ChangeVitalSettingFragment_ViewBinding implements Unbinder {
  private ChangeVitalSettingFragment target;

  public ChangeVitalSettingFragment_ViewBinding(ChangeVitalSettingFragment target,
      View source) {
    this.target = target;

    target.mNewValueField = Utils.findRequiredViewAsType(source, R.id.change_password_first_password, "field 'mNewValueField'", TextInputLayout.class);
    target.mValidationInputField = Utils.findRequiredViewAsType(source, R.id.change_password_second_password, "field 'mValidationInputField'", TextInputLayout.class);
    target.mErrorMessageView = Utils.findRequiredViewAsType(source, R.id.change_password_error_message, "field 'mErrorMessageView'", TextView.class);
    target.mSubmitText = Utils.findRequiredViewAsType(source, R.id.change_password_submit_text, "field 'mSubmitText'", TextView.class);
    target.mClarificationTextView = Utils.findRequiredViewAsType(source, R.id.change_password_clarification_text, "field 'mClarificationTextView'", TextView.class);
    // The progress bar and button container are plain View fields, so they are looked up without a
    // type check.
    target.mSubmitProgressbar = Utils.findRequiredView(source, R.id.change_password_progressbar, "field 'mSubmitProgressbar'");
    target.mSubmitButtonContainer = Utils.findRequiredView(source, R.id.change_password_submit_button_container, "field 'mSubmitButtonContainer'");
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_to_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ChangeVitalSettingFragment target = this.target;
    // A second unbind finds the target already cleared and throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewValueField = null;
    target.mValidationInputField = null;
    target.mErrorMessageView = null;
    target.mSubmitText = null;
    target.mClarificationTextView = null;
    target.mSubmitProgressbar = null;
    target.mSubmitButtonContainer = null;
    target.mSwipeRefreshLayout = null;
  }
}
