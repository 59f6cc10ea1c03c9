/*
 * Runs one screen with two text fields and a submit button for three flows: updating a password,
 * resetting a password with a token, or changing the account email. A factory method stores the
 * flow in the arguments. setupView reads it back and builds the matching presenter, which supplies
 * the hints, labels, input type and the submit click listener. A click goes through the presenter
 * back into one of the submit methods here; each checks the fields locally, shows progress, calls
 * the remote service, and reports the result through showFieldError or a Snackbar. For email
 * changes, the submit button stays disabled until the typed email differs from the stored one, and
 * pull-to-refresh reloads the user.
 */
package com.quanero.android.login.changevitalsetting;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.quanero.android.common.BaseActivity;
import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.custom_views.CustomFontEditText;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api2.ApiClient;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.common.ui.Validators;
import com.quanero.android.login.model.UserResponse;
import com.quanero.android.login.callback.VitalSettingPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

import se.quanero.android.R;

/**
 * Acts as the view for VitalSettingPresenter: the presenters call back into submitPasswordChange,
 * submitResetPassword or submitEmailChange. The generated binding class fills the annotated fields
 * from the layout, so they are usable only between binding and unbinding.
 */
public class ChangeVitalSettingFragment extends BaseFragment implements VitalSettingPresenter.VitalSettingView {

    public static final String LOG_TAG = "ChangeVitalSettingFragment";

    /**
     * What the two inputs mean depends on the flow: old then new password for updates, new
     * password then confirmation for resets, new email then current password for email changes.
     */
    @BindView(R.id.change_password_first_password) protected TextInputLayout mNewValueField;
    @BindView(R.id.change_password_second_password) protected TextInputLayout mValidationInputField;
    /**
     * Made visible with a message by showFieldError and hidden by clearErrors; INVISIBLE keeps its
     * space in the layout, so the form does not jump.
     */
    @BindView(R.id.change_password_error_message) protected TextView mErrorMessageView;
    @BindView(R.id.change_password_submit_text) protected TextView mSubmitText;
    @BindView(R.id.change_password_clarification_text) protected TextView mClarificationTextView;
    /**
     * Swapped with mSubmitText by showProgress: while a request runs the spinner shows and the
     * label is gone.
     */
    @BindView(R.id.change_password_progressbar) protected View mSubmitProgressbar;
    @BindView(R.id.change_password_submit_button_container) protected View mSubmitButtonContainer;
    @BindView(R.id.swipe_to_refresh_layout) protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Stored as a Serializable under "EXTRA_PAGE_TYPE"; setupView, createPresenter and the email
     * and refresh setup all branch on it.
     */
    private enum PageType {
        RESET_PASSWORD,
        UPDATE_PASSWORD,
        CHANGE_EMAIL
    }

    /**
     * All three factories put the page type into the arguments; setupView reads it
     * unconditionally, so the fragment should only be created through them.
     */
    public static ChangeVitalSettingFragment newUpdatePasswordInstance() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_PAGE_TYPE", PageType.UPDATE_PASSWORD);

        ChangeVitalSettingFragment fragment = new ChangeVitalSettingFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The token is not used during setup; submitResetPassword reads it back from the arguments
     * only at submit time.
     */
    public static ChangeVitalSettingFragment newResetPasswordInstance(final String token) {
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_RESET_PASSWORD_TOKEN", token);
        arguments.putSerializable("EXTRA_PAGE_TYPE", PageType.RESET_PASSWORD);

        ChangeVitalSettingFragment fragment = new ChangeVitalSettingFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static ChangeVitalSettingFragment newChangeEmailInstance() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_PAGE_TYPE", PageType.CHANGE_EMAIL);

        ChangeVitalSettingFragment fragment = new ChangeVitalSettingFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_change_vital_setting;
    }

    @Override
    public String getFragmentName() {
        return LOG_TAG;
    }

    @Override
    protected void setupView(final View rootView, final Bundle savedInstanceState) {

        // Requires arguments set by a factory method; the value picks the presenter and the
        // email-only behaviour below.
        PageType pageType = (PageType) getArguments().getSerializable("EXTRA_PAGE_TYPE");

        //initialize presenter depending on what task is being performed
        VitalSettingPresenter presenter = createPresenter(pageType);

        //set title, hints, text, input type, listener for clicking and hide/show visibility toggle
        mNewValueField.getEditText().setHint(getString(presenter.getNewValueHintResId()));
        mValidationInputField.getEditText().setHint(getString(presenter.getValidationHintResId()));
        mSubmitText.setText(presenter.getSubmitTextResId());
        mSubmitButtonContainer.setOnClickListener(presenter.getSubmitClickListener());
        mClarificationTextView.setText(presenter.getClarificationTextResId());
        mNewValueField.getEditText().setInputType(presenter.getInputType());
        // The toggle is shown only when the input type is exactly text plus password, which both
        // password presenters return; the email presenter returns another value, so the toggle
        // stays off for that flow.
        mNewValueField.setPasswordVisibilityToggleEnabled(presenter.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));

        //restore the field's custom typeface
        ((CustomFontEditText) mNewValueField.getEditText()).updateTypeface();

        //check if we are recreating with previously inserted values
        boolean valuesRestored = false;
        // Restores what the user had typed, as written by onSaveInstanceState. Only the first
        // field sets valuesRestored, because only that field is otherwise preset below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("EXTRA_NEW_VALUE")) {
                mNewValueField.getEditText().setText(savedInstanceState.getString("EXTRA_NEW_VALUE"));
                valuesRestored = true;
            }
            if (savedInstanceState.containsKey("EXTRA_VALIDATION_VALUE")) {
                mValidationInputField.getEditText().setText(savedInstanceState.getString("EXTRA_VALIDATION_VALUE"));
            }
        }

        //else preset with the current user's email
        if (!valuesRestored && pageType == PageType.CHANGE_EMAIL) {
            // Runs only on a fresh start, so recreation does not replace an edited email with the
            // stored one. The watcher is attached later in setupEmailValidation, so this preset
            // does not fire it.
            mNewValueField.getEditText().setText(utils.getUser().getEmail());
        }

        // Called after the fields hold their text, so the initial button state and listeners start
        // from the final field contents.
        setupRefreshListener(pageType);
        setupEmailValidation(pageType);
    }

    /**
     * If email address is unchanged, disable submit button
     * If email address has been changed, enable submit button
     * @param pageType the kind of setting being changed
     */
    private void setupEmailValidation(PageType pageType) {
        if (pageType == PageType.CHANGE_EMAIL) {

            // The field starts out holding the current email, so the button begins inactive: grey
            // background, not clickable and disabled.
            mSubmitButtonContainer.setBackgroundResource(R.drawable.rounded_dark_widget_bg_inactive);
            mSubmitButtonContainer.setClickable(false);
            mSubmitButtonContainer.setEnabled(false);

            //set up text listener
            mNewValueField.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    boolean modifiedEmail = !TextUtils.equals(s, utils.getUser().getEmail());
                    mSubmitButtonContainer.setBackgroundResource(modifiedEmail ? R.drawable.rounded_dark_widget_bg : R.drawable.rounded_dark_widget_bg_inactive);
                    mSubmitButtonContainer.setClickable(modifiedEmail);
                    mSubmitButtonContainer.setEnabled(modifiedEmail);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Both fields are always saved, even when empty; setupView checks for these keys and puts
        // the text back on recreation.
        outState.putString("EXTRA_NEW_VALUE", mNewValueField.getEditText().getText().toString());
        outState.putString("EXTRA_VALIDATION_VALUE", mValidationInputField.getEditText().getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * If the page is for changing the email, pulling to refresh reloads the current user
     * and shows their e-mail again.
     * @param pageType - password change or email change
     */
    private void setupRefreshListener(PageType pageType) {
        // Pull-to-refresh is enabled only for the email flow; the password flows switch it off in
        // the else branch.
        if (pageType == PageType.CHANGE_EMAIL) {
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //reload the current user
                    userService.getUser(utils.getUser().getUserId(), utils.getAuthToken(), new RestService.Callback<UserResponse>() {
                        @Override
                        public void onSuccess(UserResponse response) {
                            // The activity check drops the result if the screen has gone away
                            // before the request finished.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                utils.saveUser(response.getUser());
                                // Rewriting the field fires the email watcher; because the text
                                // now equals the stored email, the submit button goes back to
                                // inactive.
                                mNewValueField.getEditText().setText(utils.getUser().getEmail());

                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onError(final Throwable throwable) {
                            // Unlike the success path, this also requires the fragment to be
                            // visible before stopping the spinner and showing the snackbar.
                            if (getActivity() != null && !getActivity().isFinishing() && isVisible()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                                ((BaseActivity)getActivity()).showSnackbar(getString(R.string.login_unknown_error));
                            }
                        }
                    });
                }
            });
            mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.neworange));
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Maps each page type to its presenter and hands it this fragment as the view; the presenter's
     * click listener later calls the matching submit method here.
     */
    private VitalSettingPresenter createPresenter(PageType pageType) {
        switch (pageType) {
            case RESET_PASSWORD:
                return new ResetPasswordSetting(this);
            case UPDATE_PASSWORD:
                return new UpdatePasswordSetting(this);
            case CHANGE_EMAIL:
                return new ChangeEmailSetting(this);
            default:
                return null;
        }
    }

    @Override
    public void submitPasswordChange() {
        gaTracker.trackAuthenticationClick("change password", "save password");
        clearErrors();

        // In the update flow the first field holds the old password and the second the new one,
        // matching the hints from UpdatePasswordSetting.
        final String oldPassword = mNewValueField.getEditText().getText().toString();
        final String newPassword = mValidationInputField.getEditText().getText().toString();

        // The checks stop at the first failure and highlight only the field at fault. Example: an
        // invalid old password marks the first field red and leaves the second normal.
        if (!Validators.isValidPassword(oldPassword)) {
            showFieldError(R.string.change_password_invalid_old_password, true, false);
            return;
        }

        if (!Validators.isValidPassword(newPassword)) {
            showFieldError(R.string.create_user_invalid_password, false, true);
            return;
        }

        // Disables the submit button while the request is pending, so a second tap cannot send it
        // again.
        showProgress(true);

        userService.changePassword(utils.getUser(), utils.getAuthToken(), oldPassword, newPassword, new RestService.Callback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                Logger.debug(LOG_TAG, "Change password succeeded");
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showProgress(false);

                    // The Snackbar is anchored to the activity's content view rather than to this
                    // fragment's layout.
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.myviafree_password_changed), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showProgress(false);
                    // handlePasswordError turns the service's error detail into a message and
                    // highlights the field at fault.
                    handlePasswordError(e);
                }
            }
        });
    }

    @Override
    public void submitResetPassword() {
        gaTracker.trackAuthenticationClick("change password", "save password");
        clearErrors();

        final String newPassword = mNewValueField.getEditText().getText().toString();
        final String newPasswordconfirm = mValidationInputField.getEditText().getText().toString();

        // Both fields are checked on their own first; only when both are valid does the match
        // check below run.
        if (!Validators.isValidPassword(newPassword)) {
            showFieldError(R.string.create_user_invalid_password, true, false);
            return;
        }

        if (!Validators.isValidPassword(newPasswordconfirm)) {
            showFieldError(R.string.create_user_invalid_password, false, true);
            return;
        }

        if (!newPassword.equals(newPasswordconfirm)) {
            // A mismatch is reported on the first field only, with the second left unmarked.
            showFieldError(R.string.change_password_passwords_must_match, true, false);
            return;
        }

        showProgress(true);

        // The token put into the arguments by newResetPasswordInstance; it is sent together with
        // the new password.
        String passwordToken = getArguments().getString("EXTRA_RESET_PASSWORD_TOKEN");

        // The response body is not used, so the callback is typed as Object and success only shows
        // a Snackbar.
        userService.resetPassword(passwordToken, newPassword, new RestService.Callback<Object>() {
            @Override
            public void onSuccess(Object userResponse) {
                Logger.debug(LOG_TAG, "Change password succeeded");
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showProgress(false);
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.myviafree_password_changed), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showProgress(false);
                    handlePasswordError(e);
                }
            }
        });
    }

    @Override
    public void submitEmailChange() {
        gaTracker.trackAuthenticationClick("change email", "save email");
        clearErrors();

        // In the email flow the first field is the new email and the second is the current
        // password, which the request needs.
        final String email = mNewValueField.getEditText().getText().toString();
        final String password = mValidationInputField.getEditText().getText().toString();

        if (!Validators.isEmail(email)) {
            showFieldError(R.string.user_details_error_invalid_email, true, false);
            return;
        }

        // The password is checked only for shape here; a wrong password is reported by the server
        // and mapped in requestEmailChange.
        if (!Validators.isValidPassword(password)) {
            showFieldError(R.string.user_details_error_invalid_password, false, true);
            return;
        }

        showProgress(true);
        requestEmailChange(email, password);
    }

    private void requestEmailChange(String email, String password) {
        // Sends the email, password and session token. The subscription is added to disposables,
        // and its two consumers handle the returned user or the failure.
        disposables.add(userService.updateUserEmail(email, password, utils.getAuthToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserResponse>() {
                    @Override
                    public void accept(UserResponse userResponse) throws Exception {
                        handleSuccess(userResponse);
                    }
                    public void handleSuccess(UserResponse userResponse) throws Exception {
                        // Stores the returned user only while the activity is alive; the spinner
                        // is stopped inside the same check.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            utils.saveUser(userResponse.getUser());
                            showProgress(false);
                            boolean modifiedEmail = !TextUtils.equals(mNewValueField.getEditText().getText(), utils.getUser().getEmail());
                            mSubmitButtonContainer.setBackgroundResource(modifiedEmail ? R.drawable.rounded_dark_widget_bg : R.drawable.rounded_dark_widget_bg_inactive);
                            mSubmitButtonContainer.setClickable(modifiedEmail);
                            mSubmitButtonContainer.setEnabled(modifiedEmail);
                            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.myviafree_email_changed), Snackbar.LENGTH_SHORT).show();
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }
                    public void handleError(final Throwable throwable) throws Exception {
                        showProgress(false);
                        if(throwable instanceof HttpException) {
                            HttpException httpException = (HttpException) throwable;
                            // The mapping uses the HTTP reason phrase, not the status code.
                            // "Conflict" means the email is taken and marks the first field;
                            // "Unauthorized" means a wrong password and marks the second. Any
                            // other failure falls through to a generic message with no field
                            // marked.
                            if ("Conflict".equals(httpException.message())) {
                                // Conflicting email.
                                showFieldError(R.string.create_user_user_already_exists, true, false);
                                return;
                            } else if ("Unauthorized".equals(httpException.message())) {
                                showFieldError(R.string.user_details_error_invalid_password, false, true);
                                return;
                            }
                        }
                        // Generic error.
                        showFieldError(R.string.login_unknown_error, false, false);
                    }
                })
        );
    }

    /**
     * The only place that toggles progress: true hides the label, shows the spinner and disables
     * the button; false does the reverse and restores the active background.
     */
    private void showProgress(boolean showProgress) {
        mSubmitProgressbar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        mSubmitButtonContainer.setBackgroundResource(showProgress ? R.drawable.rounded_dark_widget_bg_inactive : R.drawable.rounded_dark_widget_bg);
        mSubmitButtonContainer.setClickable(!showProgress);
        mSubmitButtonContainer.setEnabled(!showProgress);
        mSubmitText.setVisibility(showProgress ? View.GONE : View.VISIBLE);
    }

    /**
     * Called at the start of every submit, so errors from an earlier attempt disappear before the
     * new checks run.
     */
    private void clearErrors() {
        mErrorMessageView.setVisibility(View.INVISIBLE);
        mNewValueField.getEditText().setBackgroundResource(R.drawable.rounded_light_widget_bg);
        mValidationInputField.getEditText().setBackgroundResource(R.drawable.rounded_light_widget_bg);
    }

    /**
     * Maps a failed password request to a message and field flags. Example: an ApiException with
     * detail "AUTH_FAIL" gives the old-password message and marks the first field. An unknown or
     * null detail keeps change_password_failed with no field marked. Errors of any other type are
     * only logged.
     */
    private void handlePasswordError(Throwable error) {

        String message = null;
        int messageResId = R.string.change_password_failed;
        boolean oldPasswordError = false;
        boolean newPasswordError = false;

        if (error instanceof ApiClient.ApiException) {
            ApiClient.ApiException apiException = (ApiClient.ApiException)error;
            message = apiException.getDetail();
            Logger.error(LOG_TAG, "Change password failed with code: " + apiException.getStatusCode() + ", message: " + message, error);
            if (message != null) {
                switch (message) {
                    case "INVALID_NEW_PASSWORD":
                        newPasswordError = true;
                        messageResId = R.string.change_password_invalid_new_password;
                        break;
                    case "INVALID_OLD_PASSWORD":
                    case "AUTH_FAIL":
                        oldPasswordError = true;
                        messageResId = R.string.change_password_invalid_old_password;
                        break;
                }
            }
        } else {
            Logger.error(LOG_TAG, "Change password failed", error);
        }

        showFieldError(messageResId, oldPasswordError, newPasswordError);
    }

    /**
     * The two flags mark the first and second field, whatever the flow. For example,
     * submitEmailChange passes oldPasswordError=true to mark the email field. Each call also
     * resets the field that is not flagged to the normal background.
     */
    private void showFieldError(int messageResId, boolean oldPasswordError, boolean newPasswordError) {
        final String message = getString(messageResId);
        mErrorMessageView.setText(message);
        mErrorMessageView.setVisibility(View.VISIBLE);

        mNewValueField.getEditText().setBackgroundResource(oldPasswordError ? R.drawable.rounded_light_widget_error_bg : R.drawable.rounded_light_widget_bg);
        mValidationInputField.getEditText().setBackgroundResource(newPasswordError ? R.drawable.rounded_light_widget_error_bg : R.drawable.rounded_light_widget_bg);
    }

}
