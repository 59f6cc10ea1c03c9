/*
 * Shows a screen where the user enters an email address to receive password-reset instructions.
 * Tapping the submit container validates the address and shows a spinner while the request runs.
 * It then swaps the form for a confirmation that names the address, and after that the same tap
 * closes the screen. The isDone flag records which of the two states the screen is in and survives
 * recreation through the saved instance state.
 */
package com.quanero.android.login.restorepassword;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.quanero.android.common.BaseActivity;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.common.ui.Validators;

import se.quanero.android.R;

public class RestorePasswordActivity extends BaseActivity {
	private static final String TAG = RestorePasswordActivity.class.getSimpleName();
	private static final String SAVED_INSTANCE_IS_DONE = "SAVED_INSTANCE_IS_DONE";

	@BindView(R.id.restore_password_email)
	protected EditText mEmailEditText;
	@BindView(R.id.restore_password_failed)
	protected TextView mFailedTextView;
	@BindView(R.id.restore_password_text)
	protected TextView mInstructionsTextView;
	@BindView(R.id.restore_password_button)
	protected TextView mSendEmailButton;
	@BindView(R.id.restore_password_progressbar)
	protected ProgressBar mProgressBar;
	@BindView(R.id.restore_password_submit_button_container)
	protected View mSubmitButtonContainer;

	/**
	 * False while the form is shown. It becomes true once the reset request has answered, after
	 * which a tap finishes the activity.
	 */
	private boolean isDone = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the flag so that onCreate can restore it when the activity is recreated.
		outState.putBoolean(SAVED_INSTANCE_IS_DONE, isDone);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected int getStatusBarColor() {
		return R.color.jumbo_dark_tone;
	}

	@Override
	protected boolean useImmersiveStatus() {
		return false;
	}

	@Nullable
	@Override
	protected String getTrackingName() {
		return null;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_restore_password;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pageTitle = getString(R.string.change_password_restore_title);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		setTitle(pageTitle);

		// Restores isDone before the click listener and the confirmation check in
		// onRestoreInstanceState read it, so a recreated screen keeps its confirmation state.
		if (savedInstanceState != null) {
			isDone = savedInstanceState.getBoolean(SAVED_INSTANCE_IS_DONE);
		}

		mSubmitButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gaTracker.trackAuthenticationClick("reset password page", "reset password");

				if (isDone) {
					finish();
				} else {
					sendPasswordReset();
				}
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (isDone) {
			// Reads the address back from the EditText, since only isDone is stored in the saved
			// state. The EditText text has been restored by the call above.
			showSentConfirmation(mEmailEditText.getText().toString());
		}
	}

	/**
	 * Clears any earlier error and sends the reset request for the typed email. An address that
	 * Validators.isEmail rejects shows the invalid-email message and sends nothing.
	 */
	private void sendPasswordReset() {
		mFailedTextView.setVisibility(View.INVISIBLE);

		final String email = mEmailEditText.getText().toString();
		if (!Validators.isEmail(email)) {
			Logger.errorFormat(TAG, "Email is not valid: " + email);
			showFailedMessage(R.string.user_details_error_invalid_email);

			return;
		}

		// Makes the container unclickable and disabled while the request runs, so repeated taps
		// cannot send it twice.
		setLoading(true);

		// The confirmation is shown whether or not the request succeeded.
		userService.requestPasswordReset(email, new RestService.Callback<Object>() {
			@Override
			public void onSuccess(Object data) {
				setLoading(false);
				isDone = true;
				showSentConfirmation(email);
			}

			@Override
			public void onError(Throwable throwable) {
				setLoading(false);
				isDone = true;
				showSentConfirmation(email);
			}
		});
	}

	private void showSentConfirmation(String email) {
		String confirmationText = getString(R.string.change_password_restore_sent_email_text, email);
		String buttonText = getString(R.string.change_password_restore_button_title_done);

		// Closes the soft keyboard, which may still be open over the email field that is about to
		// be hidden.
		hideKeyboard(getApplicationContext(), mEmailEditText);

		mInstructionsTextView.setText(confirmationText);
		mSendEmailButton.setText(buttonText);
		mEmailEditText.setVisibility(View.GONE);
		mFailedTextView.setVisibility(View.GONE);
	}

	/**
	 * Makes the error text view visible and sets it to the given string resource id.
	 */
	private void showFailedMessage(int errorMessage) {
		mFailedTextView.setVisibility(View.VISIBLE);
		mFailedTextView.setText(errorMessage);
	}

	/**
	 * Asks the input method manager to hide the soft keyboard attached to the given view's window.
	 */
	private static void hideKeyboard(Context context, View view) {
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Switches between loading and idle. While loading, the spinner replaces the button text and
	 * the container gets the inactive background and stops taking clicks. setLoading(false)
	 * reverses all of these changes.
	 */
	private void setLoading(boolean visible) {
		mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		int buttonBackground = visible ? R.drawable.rounded_dark_widget_bg_inactive : R.drawable.rounded_dark_widget_bg;
		mSubmitButtonContainer.setBackgroundResource(buttonBackground);
		mSubmitButtonContainer.setClickable(!visible);
		mSubmitButtonContainer.setEnabled(!visible);
		mSendEmailButton.setVisibility(visible ? View.GONE : View.VISIBLE);
	}
}
