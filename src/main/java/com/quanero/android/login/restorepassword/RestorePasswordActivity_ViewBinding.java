/*
 * Connects the activity's annotated view fields to views found under the given source view, and
 * clears them again. The constructor fills each field once, and unbind sets them back to null.
 * Because unbind also drops the target reference, a second unbind throws IllegalStateException.
 */
package com.quanero.android.login.restorepassword;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class RestorePasswordActivity_ViewBinding implements Unbinder {
  private RestorePasswordActivity target;

  @UiThread
  public RestorePasswordActivity_ViewBinding(RestorePasswordActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view with that id is missing or has another type, so a
    // layout without these ids fails here at binding rather than later in the activity.
    target.mInstructionsTextView = Utils.findRequiredViewAsType(source, R.id.restore_password_text, "field 'mInstructionsTextView'", TextView.class);
    target.mFailedTextView = Utils.findRequiredViewAsType(source, R.id.restore_password_failed, "field 'mFailedTextView'", TextView.class);
    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.restore_password_email, "field 'mEmailEditText'", EditText.class);
    target.mSendEmailButton = Utils.findRequiredViewAsType(source, R.id.restore_password_button, "field 'mSendEmailButton'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.restore_password_progressbar, "field 'mProgressBar'", ProgressBar.class);
    // The container needs no cast, because the activity uses only View methods on it.
    target.mSubmitButtonContainer = Utils.findRequiredView(source, R.id.restore_password_submit_button_container, "field 'mSubmitButtonContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RestorePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInstructionsTextView = null;
    target.mFailedTextView = null;
    target.mEmailEditText = null;
    target.mSendEmailButton = null;
    target.mProgressBar = null;
    target.mSubmitButtonContainer = null;
  }
}
