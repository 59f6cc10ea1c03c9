/*
 * Runs a login and signup screen that offers three paths: email and password login, a check of
 * whether an email already has an account, and Facebook login. Launch arguments pick which of
 * these the layout shows. Each click checks the input, sets requestInFlight, swaps the button text
 * for a spinner and hands the work to the LoginActions given through setLoginActions. Results come
 * back through the LoginResultCallback or AccessTokenCallback passed along, or through the
 * FacebookCallback methods once onActivityResult has fed the CallbackManager. resetLoadingState
 * and showLoginError undo the spinner state and clear the flag, and tapping the email field's
 * right-hand icon opens an account picker.
 */
package com.quanero.android.login;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.AccountPicker;
import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.custom_views.CustomFontEditText;
import com.quanero.android.common.custom_views.CustomFontTextView;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.common.ui.Validators;
import com.quanero.android.login.LoginPageFragment.AccessTokenCallback;
import com.quanero.android.login.LoginPageFragment.LoginResultCallback;
import com.quanero.android.login.callback.LoginCallback;
import com.quanero.android.login.restorepassword.RestorePasswordActivity;

import java.util.Arrays;
import java.util.List;

import se.quanero.android.R;

public class ChooseLoginMethodFragment extends BaseFragment implements FacebookCallback {
    /**
     * Used both as the logging tag and as the value getFragmentName returns.
     */
    private static final String logTag = ChooseLoginMethodFragment.class.getSimpleName();
    /**
     * Boolean argument: when true the screen runs in check-existing-user mode, showing only the
     * email field. updateViewsForArguments, resetLoadingState and onFbLoginClick read it again
     * each time.
     */
    public static final String EXTRA_CHECK_FOR_USER = "extra.check.for.user";
    /**
     * String argument: when non-null and the check flag is not set, it is prefilled into the email
     * field and the user-already-exists layout is shown.
     */
    public static final String EXTRA_WITH_EMAIL = "extra.email";
    /**
     * Keys under which the typed email and password survive recreation; setupView restores them.
     */
    private static final String SAVED_INSTANCE_MAIL = "SAVED_INSTANCE_MAIL";
    private static final String SAVED_INSTANCE_PASS = "SAVED_INSTANCE_PASS";
    /**
     * onActivityResult matches this code to tell account picker results from the other results
     * that also pass through it.
     */
    private static final int REQUEST_CHOOSE_EMAIL = 1000;
    /**
     * Created in setupView before it is registered with LoginManager. onActivityResult must
     * forward results to it, or onSuccess, onCancel and onError are never called.
     */
    private CallbackManager callbackManager;

    @BindView(R.id.login_page_check_user_existing_btn)
    protected View mCheckExistingUserBtn;
    @BindView(R.id.login_page_check_user_existing_btn_text)
    protected CustomFontTextView mCheckExistingUserBtnTxt;
    @BindView(R.id.login_page_user_already_exists_desc_wrapper)
    protected LinearLayout mUserExistsWrapper;
    @BindView(R.id.login_page_user_already_exists)
    protected CustomFontTextView mUserExistsTextView;
    @BindView(R.id.login_page_email_input)
    protected CustomFontEditText mEmailInput;
    @BindView(R.id.login_page_password_input)
    protected CustomFontEditText mPasswordInput;
    @BindView(R.id.login_page_login_btn)
    protected View mLoginBtn;
    @BindView(R.id.login_page_password_input_container)
    protected View mPasswordInputContainer;
    @BindView(R.id.login_page_login_failed_message)
    protected CustomFontTextView mErrorTextView;
    @BindView(R.id.login_page_login_btn_text)
    protected CustomFontTextView mPwdLoginBtnText;
    @BindView(R.id.loading_pwd_login)
    protected ProgressBar mLoadingPwdLoginView;
    @BindView(R.id.login_page_facebook_login_btn)
    protected FrameLayout mFbLoginBtn;
    @BindView(R.id.login_page_facebook_login_btn_text)
    protected CustomFontTextView mFbLoginTextView;
    @BindView(R.id.loading_fb_login)
    protected ProgressBar mLoadingFBLoginView;
    @BindView(R.id.loading_check_user_existing_progress)
    protected ProgressBar mLoadingCheckExistingProgress;
    @BindView(R.id.login_page_forgot_password)
    protected View mForgotPass;
    @BindView(R.id.login_page_create_account)
    protected CustomFontTextView mCreateAccountBtn;
    @BindView(R.id.login_page_existing_account)
    protected CustomFontTextView mExistingAccountBtn;
    @BindView(R.id.login_options_divider)
    protected CustomFontTextView mLoginOptionsHint;
    @BindView(R.id.login_options_divider_wrapper)
    protected ViewGroup mLoginDividerWrapper;

    /**
     * Guards the login, check-user and Facebook clicks: while true they do nothing. Set when a
     * request starts and cleared by resetLoadingState and showLoginError; the create-account,
     * existing-user and forgot-password clicks ignore it.
     */
    private boolean requestInFlight = false;
    /**
     * Must be set before any login or check click or Facebook result arrives, since those paths
     * call it without a null check.
     */
    private LoginActions loginActions;

    public static ChooseLoginMethodFragment newInstance() {
        return new ChooseLoginMethodFragment();
    }

    /**
     * With false the fragment acts like newInstance, because updateViewsForArguments then finds
     * neither the flag nor an email.
     */
    public static ChooseLoginMethodFragment newCheckUserInstance(boolean isToCheckForUser) {
        final ChooseLoginMethodFragment chooseLoginMethodFragment = new ChooseLoginMethodFragment();
        final Bundle launchBundle = new Bundle();
        launchBundle.putBoolean(EXTRA_CHECK_FOR_USER, isToCheckForUser);

        chooseLoginMethodFragment.setArguments(launchBundle);

        return chooseLoginMethodFragment;
    }

    /**
     * A null email is stored as null and read back as the plain layout.
     */
    public static ChooseLoginMethodFragment newInstanceWithEmail(String email) {
        final ChooseLoginMethodFragment chooseLoginMethodFragment = new ChooseLoginMethodFragment();
        final Bundle launchBundle = new Bundle();
        launchBundle.putString(EXTRA_WITH_EMAIL, email);

        chooseLoginMethodFragment.setArguments(launchBundle);

        return chooseLoginMethodFragment;
    }

    public void setLoginActions(LoginActions loginUserActions) {
        this.loginActions = loginUserActions;
    }

    @Override
    public String getFragmentName() {
        return logTag;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        // Order matters here. updateViewsForArguments may set the email from the arguments, and
        // the saved text restored after it then overwrites that, so a recreated screen keeps what
        // the user typed.
        this.callbackManager = CallbackManager.Factory.create();
        // The listener returns handleEmailTouch's result. When that is true the touch is consumed,
        // so tapping the icon opens the picker without the field handling the touch itself.
        mEmailInput.setOnTouchListener((v, event) -> ChooseLoginMethodFragment.this.onEmailTouch(v, event));
        LoginManager.getInstance().registerCallback(callbackManager, this);

        updateViewsForArguments();

        // INIT STATE DATA
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_MAIL)) {
                mEmailInput.setText(savedInstanceState.getString(SAVED_INSTANCE_MAIL));
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_PASS)) {
                mPasswordInput.setText(savedInstanceState.getString(SAVED_INSTANCE_PASS));
            }
        }
    }

    /**
     * Thin adapter that ignores the view and passes the event on.
     */
    private boolean onEmailTouch(View v, MotionEvent event) {
        return handleEmailTouch(event);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Both fields are always written, even when empty, so restoring after recreation sets both
        // inputs.
        state.putString(SAVED_INSTANCE_MAIL, mEmailInput.getText().toString());
        state.putString(SAVED_INSTANCE_PASS, mPasswordInput.getText().toString());
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_choose_login_method;
    }

    /**
     * Acts only on ACTION_UP, so a press counts once it is released, and returns true only when
     * the picker was triggered. Index 2 of getCompoundDrawables is the right-hand drawable. The
     * hit box reaches 10 px past the icon on each side. Example: with getWidth 500, icon width 40
     * and paddingRight 20, x must lie between 450 and 490; with paddingTop 8, height 60 and
     * paddingBottom 8, y must lie between -2 and 62.
     */
    private boolean handleEmailTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (mEmailInput.getCompoundDrawables().length > 2) {
                Drawable drawableAccount = mEmailInput.getCompoundDrawables()[2];//right drawable
                boolean clickAccount = false;
                if (drawableAccount != null) {
                    Rect bounds = drawableAccount.getBounds();
                    boolean isInsideWidth = x >= (mEmailInput.getWidth() - bounds.width() - 10);
                    boolean isInsideWidth1 = x <= (mEmailInput.getWidth() - mEmailInput.getPaddingRight() + 10);
                    boolean isInsideheight = y >= mEmailInput.getPaddingTop() - 10;
                    boolean isInsideheight1 = y <= (mEmailInput.getHeight() - mEmailInput.getPaddingBottom() + 10);
                    clickAccount = isInsideWidth && isInsideWidth1 && isInsideheight && isInsideheight1;
                }
                if (clickAccount) {
                    try {
                        // The picker lists only accounts of these three types, with no account
                        // preselected.
                        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{
                                "com.facebook.auth.login",
                                "com.google",
                                "com.google.android.legacyimap",
                        }, false, null, null, null, null);
                        intent.putExtra("overrideTheme", 1);
                        intent.putExtra("overrideCustomTheme", 0);
                        startActivityForResult(intent, REQUEST_CHOOSE_EMAIL);
                    } catch (ActivityNotFoundException e) {
                        Logger.error(logTag, "onTouch: ", e);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook CallbackManager first, whatever its request code, so a
        // Facebook login launched from onFbLoginClick reaches this fragment's FacebookCallback
        // methods.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        String pickedAccountEmail;
        // A cancelled pick or another request code leaves the field alone. A picked name is used
        // only if it is non-empty and passes Validators.isEmail, and the cursor is moved to its
        // end.
        if (requestCode == REQUEST_CHOOSE_EMAIL && resultCode == Activity.RESULT_OK) {
            pickedAccountEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (!TextUtils.isEmpty(pickedAccountEmail) && Validators.isEmail(pickedAccountEmail)) {
                mEmailInput.setText(pickedAccountEmail);
                mEmailInput.setSelection(pickedAccountEmail.length());
            }
        }
    }

    @Override
    public void onSuccess(Object loginResult) {
        handleFacebookLoginResult((LoginResult) loginResult);
    }

    /**
     * The check flag wins over the email. Flag true gives check mode with signup wording on the
     * Facebook button; otherwise a non-null email gives the user-exists layout; otherwise the
     * plain layout is shown.
     */
    private void updateViewsForArguments() {
        String email = null;
        if (getArguments() != null) {
            email = getArguments().getString(EXTRA_WITH_EMAIL);
        }
        boolean checkUser = getArguments() != null && getArguments().getBoolean(EXTRA_CHECK_FOR_USER, false);
        if (checkUser) {
            showCheckExistingUserLayout();
            mFbLoginTextView.setText(R.string.login_signup_with_facebook);
        } else if (email != null) {
            mUserExistsTextView.setText(getString(R.string.login_user_already_exists));
            mLoginDividerWrapper.setVisibility(View.GONE);
            // Assumes the hint's parent is a LinearLayout, because the cast fails otherwise. With
            // the divider hidden, the hint is aligned to the start edge.
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLoginOptionsHint.getLayoutParams();
            layoutParams.gravity = Gravity.START;
            mLoginOptionsHint.setLayoutParams(layoutParams);
            mEmailInput.setText(email);
            showUserExistsLayout(true);

        } else {
            showUserExistsLayout(false);
        }
    }

    /**
     * Check mode: hides the password field, the forgot-password, login and create-account buttons
     * and the check spinner, and shows the check button and the existing-account link.
     */
    private void showCheckExistingUserLayout() {
        mCheckExistingUserBtn.setVisibility(View.VISIBLE);
        mUserExistsWrapper.setVisibility(View.GONE);

        mForgotPass.setVisibility(View.GONE);
        mPasswordInputContainer.setVisibility(View.GONE);
        mLoadingCheckExistingProgress.setVisibility(View.GONE);

        mLoginBtn.setVisibility(View.GONE);
        mCreateAccountBtn.setVisibility(View.GONE);
        mExistingAccountBtn.setVisibility(View.VISIBLE);
    }

    /**
     * When true, shows the exists message and hides the Facebook and create-account buttons; when
     * false, the reverse.
     */
    private void showUserExistsLayout(boolean show) {
        mUserExistsWrapper.setVisibility(show ? View.VISIBLE : View.GONE);
        mFbLoginBtn.setVisibility(show ? View.GONE : View.VISIBLE);
        mCreateAccountBtn.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides all three spinners whichever one was started and shows the Facebook text again. It
     * then restores the text of the button that belongs to the current mode: the check button and
     * its text in check mode, otherwise the password login text.
     */
    private void resetLoadingState() {
        requestInFlight = false;
        mLoadingPwdLoginView.setVisibility(View.GONE);
        mLoadingCheckExistingProgress.setVisibility(View.GONE);
        mLoadingFBLoginView.setVisibility(View.GONE);

        mFbLoginTextView.setVisibility(View.VISIBLE);

        if (getArguments() != null && getArguments().getBoolean(EXTRA_CHECK_FOR_USER, false)) {
            mCheckExistingUserBtn.setVisibility(View.VISIBLE);
            mCheckExistingUserBtnTxt.setVisibility(View.VISIBLE);

        } else {
            mPwdLoginBtnText.setVisibility(View.VISIBLE);

        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.login_page_login_btn)
    protected void onLoginBtnClick() {
        if (!requestInFlight) {
            gaTracker.trackAuthenticationClick("login", "login email");
            final String loginName = mEmailInput.getText().toString();
            final String loginPassword = mPasswordInput.getText().toString();
            // An empty email or password is reported as UNAUTHORIZED at once, and no request is
            // made.
            if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPassword)) {
                showLoginError(LoginCallback.LoginError.UNAUTHORIZED);
            } else {
                requestInFlight = true;
                loginActions.loginWithCredentials(loginName, loginPassword, new LoginResultCallback() {
                    @Override
                    public void onSuccess() {
                        ChooseLoginMethodFragment.this.resetLoadingState();
                    }

                    @Override
                    public void onFailure(LoginCallback.LoginError error) {
                        // Failures are shown only while the activity still exists and is not
                        // finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            showLoginError(error);
                        }
                    }
                });
                // INVISIBLE rather than GONE keeps the button's size while the spinner replaces
                // its text.
                mLoadingPwdLoginView.setVisibility(View.VISIBLE);
                mPwdLoginBtnText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.login_page_check_user_existing_btn)
    protected void onCheckExistingUserBtnClick() {
        if (!requestInFlight) {
            gaTracker.trackAuthenticationClick("signup", "create account email");
            final String email = mEmailInput.getText().toString();
            // An email that fails Validators.isEmail gets the INCORRECT_EMAIL message, and no
            // request is made.
            if (Validators.isEmail(email)) {
                requestInFlight = true;
                loginActions.checkUserExists(email, new LoginResultCallback() {
                    @Override
                    public void onSuccess() {
                        ChooseLoginMethodFragment.this.resetLoadingState();
                    }

                    @Override
                    public void onFailure(LoginCallback.LoginError error) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            showLoginError(error);
                        }
                    }
                });
                mLoadingCheckExistingProgress.setVisibility(View.VISIBLE);
                mCheckExistingUserBtnTxt.setVisibility(View.INVISIBLE);
            } else {
                showLoginError(LoginCallback.LoginError.INCORRECT_EMAIL);
            }
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.login_page_facebook_login_btn)
    protected void onFbLoginClick() {
        if (!requestInFlight) {
            // The flag is set before LoginManager starts. The result returns through
            // onActivityResult and the CallbackManager to onSuccess, onCancel or onError, and each
            // of these resets the loading state.
            requestInFlight = true;
            mLoadingFBLoginView.setVisibility(View.VISIBLE);
            mFbLoginTextView.setVisibility(View.INVISIBLE);
            // The requested read permissions come from a string-array resource.
            final List<String> loginPermission = Arrays.asList(getResources().getStringArray(R.array.facebook_login_permission));
            LoginManager.getInstance().logInWithReadPermissions(this, loginPermission);
            // Only the analytics label depends on the mode; the Facebook flow itself is the same.
            boolean checkForUser = getArguments() != null && getArguments().getBoolean(EXTRA_CHECK_FOR_USER, false);
            if (checkForUser) {
                gaTracker.trackAuthenticationClick("signup", "create account facebook");
            } else {
                gaTracker.trackAuthenticationClick("login", "login facebook");
            }

        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.login_page_create_account)
    protected void onCreateUserClick() {
        gaTracker.trackAuthenticationClick("login", "create account");
        loginActions.onCreateAccountRequested();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.login_page_existing_account)
    protected void onExistingUserClick() {
        gaTracker.trackAuthenticationClick("signup", "already user");
        loginActions.onExistingUserRequested();
    }


    @SuppressWarnings("unused")
    @OnClick(R.id.login_page_forgot_password)
    protected void onForgotPasswordClick() {
        gaTracker.trackAuthenticationClick("login", "forgot password");
        startActivity(new Intent(getContext(), RestorePasswordActivity.class));
    }

    /**
     * Public so that callers outside the fragment can report errors too. It clears the flag and
     * loading state and hides the old inline message. UNAUTHORIZED and INCORRECT_EMAIL show inline
     * text, while any other value, UNKNOWN included, shows a Snackbar and leaves the inline text
     * hidden. error must be non-null, since switching on a null enum throws NullPointerException.
     */
    public void showLoginError(LoginCallback.LoginError error) {
        requestInFlight = false;
        mErrorTextView.setVisibility(View.INVISIBLE);

        resetLoadingState();

        switch (error) {
            case UNAUTHORIZED:
                mErrorTextView.setText(R.string.login_wrong_credentials);
                mErrorTextView.setVisibility(View.VISIBLE);
                break;
            case INCORRECT_EMAIL:
                mErrorTextView.setText(R.string.login_wrong_email);
                mErrorTextView.setVisibility(View.VISIBLE);
                break;
            default:
                Snackbar.make(mEmailInput, R.string.login_unknown_error, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    public void handleFacebookLoginResult(LoginResult loginResult) {
        // The spinner is cleared before the token is handed to loginActions. Whatever that
        // callback reports is then shown through showLoginError.
        resetLoadingState();
        loginActions.loginWithFacebook(loginResult.getAccessToken(), new AccessTokenCallback() {
            @Override
            public void onAccessTokenResult(LoginCallback.LoginError error) {
                showLoginError(error);
            }
        });
    }

    @Override
    public void onCancel() {
        resetLoadingState();
    }

    @Override
    public void onError(FacebookException error) {
        // Resets first, then reports UNKNOWN, which shows up as the Snackbar, but only while the
        // activity is still alive.
        resetLoadingState();
        if (getActivity() != null && !getActivity().isFinishing()) {
            showLoginError(LoginCallback.LoginError.UNKNOWN);
        }
    }

    /**
     * Host-side operations the fragment delegates to. The fragment only reacts to the callbacks it
     * passes in and does no login work itself.
     */
    public interface LoginActions {
        void onCreateAccountRequested();

        void loginWithFacebook(AccessToken accessToken, AccessTokenCallback callback);

        void checkUserExists(String email, LoginResultCallback loginResultCallback);

        void loginWithCredentials(String loginName, String loginPassword, LoginResultCallback loginResultCallback);

        void onExistingUserRequested();
    }
}
