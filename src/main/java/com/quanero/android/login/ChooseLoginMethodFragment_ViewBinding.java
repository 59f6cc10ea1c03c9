/*
 * Wires ChooseLoginMethodFragment's view fields and click handlers to an inflated layout, and
 * undoes that wiring on unbind. The constructor looks up each view by id in source. The required
 * lookups fail when a view is missing, and the typed ones also check the view's type. Each
 * clickable view gets a DebouncingOnClickListener that calls the matching fragment method, and is
 * also kept in a private field so unbind can remove its listener later. unbind may run only once
 * per binding.
 */
package com.quanero.android.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanero.android.common.custom_views.CustomFontEditText;
import com.quanero.android.common.custom_views.CustomFontTextView;

import se.quanero.android.R;

public class ChooseLoginMethodFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private ChooseLoginMethodFragment target;

  /**
   * Kept only so unbind can detach their click listeners after the fragment's own fields have been
   * nulled.
   */
  private View loginButton;
  private View facebookButton;
  private View checkExistingUserButton;
  private View forgotPasswordView;
  private View createAccountView;
  private View existingAccountView;

  public ChooseLoginMethodFragment_ViewBinding(final ChooseLoginMethodFragment target,
      View source) {
    this.target = target;

    // Reused for each clickable view, so the view is stored in its own field before the variable
    // is overwritten by the next lookup.
    View view;
    target.mUserExistsWrapper = Utils.findRequiredViewAsType(source, R.id.login_page_user_already_exists_desc_wrapper, "field 'mUserExistsWrapper'", LinearLayout.class);
    target.mUserExistsTextView = Utils.findRequiredViewAsType(source, R.id.login_page_user_already_exists, "field 'mUserExistsTextView'", CustomFontTextView.class);
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.login_page_email_input, "field 'mEmailInput'", CustomFontEditText.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.login_page_password_input, "field 'mPasswordInput'", CustomFontEditText.class);
    // The description string names both the field and the handler, so a failed lookup reports
    // which binding broke.
    view = Utils.findRequiredView(source, R.id.login_page_login_btn, "field 'mLoginBtn' and method 'onLoginBtnClick'");
    target.mLoginBtn = view;
    loginButton = view;
    // Debouncing drops rapid repeat clicks before they reach the fragment. This adds to the
    // fragment's own requestInFlight check, which covers only the login, check and Facebook
    // buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginBtnClick();
      }
    });
    target.mPasswordInputContainer = Utils.findRequiredView(source, R.id.login_page_password_input_container, "field 'mPasswordInputContainer'");
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.login_page_login_failed_message, "field 'mErrorTextView'", CustomFontTextView.class);
    target.mPwdLoginBtnText = Utils.findRequiredViewAsType(source, R.id.login_page_login_btn_text, "field 'mPwdLoginBtnText'", CustomFontTextView.class);
    target.mLoadingPwdLoginView = Utils.findRequiredViewAsType(source, R.id.loading_pwd_login, "field 'mLoadingPwdLoginView'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.login_page_facebook_login_btn, "field 'mFbLoginBtn' and method 'onFbLoginClick'");
    // The field needs a FrameLayout, so the view is cast with a type check. The listener and the
    // kept reference use the plain view.
    target.mFbLoginBtn = Utils.castView(view, R.id.login_page_facebook_login_btn, "field 'mFbLoginBtn'", FrameLayout.class);
    facebookButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFbLoginClick();
      }
    });
    target.mFbLoginTextView = Utils.findRequiredViewAsType(source, R.id.login_page_facebook_login_btn_text, "field 'mFbLoginTextView'", CustomFontTextView.class);
    view = Utils.findRequiredView(source, R.id.login_page_check_user_existing_btn, "field 'mCheckExistingUserBtn' and method 'onCheckExistingUserBtnClick'");
    target.mCheckExistingUserBtn = view;
    checkExistingUserButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckExistingUserBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_page_forgot_password, "field 'mForgotPass' and method 'onForgotPasswordClick'");
    target.mForgotPass = view;
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPasswordClick();
      }
    });
    target.mLoadingCheckExistingProgress = Utils.findRequiredViewAsType(source, R.id.loading_check_user_existing_progress, "field 'mLoadingCheckExistingProgress'", ProgressBar.class);
    target.mCheckExistingUserBtnTxt = Utils.findRequiredViewAsType(source, R.id.login_page_check_user_existing_btn_text, "field 'mCheckExistingUserBtnTxt'", CustomFontTextView.class);
    target.mLoadingFBLoginView = Utils.findRequiredViewAsType(source, R.id.loading_fb_login, "field 'mLoadingFBLoginView'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.login_page_create_account, "field 'mCreateAccountBtn' and method 'onCreateUserClick'");
    // Cast to CustomFontTextView for the field, as the fragment changes its visibility in several
    // modes.
    target.mCreateAccountBtn = Utils.castView(view, R.id.login_page_create_account, "field 'mCreateAccountBtn'", CustomFontTextView.class);
    createAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateUserClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_page_existing_account, "field 'mExistingAccountBtn' and method 'onExistingUserClick'");
    target.mExistingAccountBtn = Utils.castView(view, R.id.login_page_existing_account, "field 'mExistingAccountBtn'", CustomFontTextView.class);
    existingAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExistingUserClick();
      }
    });
    target.mLoginOptionsHint = Utils.findRequiredViewAsType(source, R.id.login_options_divider, "field 'mLoginOptionsHint'", CustomFontTextView.class);
    target.mLoginDividerWrapper = Utils.findRequiredViewAsType(source, R.id.login_options_divider_wrapper, "field 'mLoginDividerWrapper'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ChooseLoginMethodFragment target = this.target;
    // A second unbind throws here rather than failing later on a null listener view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields stops it holding the old view tree. Any fragment code
    // that touches these fields after unbind gets a NullPointerException.
    target.mUserExistsWrapper = null;
    target.mUserExistsTextView = null;
    target.mEmailInput = null;
    target.mPasswordInput = null;
    target.mLoginBtn = null;
    target.mPasswordInputContainer = null;
    target.mErrorTextView = null;
    target.mPwdLoginBtnText = null;
    target.mLoadingPwdLoginView = null;
    target.mFbLoginBtn = null;
    target.mFbLoginTextView = null;
    target.mCheckExistingUserBtn = null;
    target.mForgotPass = null;
    target.mLoadingCheckExistingProgress = null;
    target.mCheckExistingUserBtnTxt = null;
    target.mLoadingFBLoginView = null;
    target.mCreateAccountBtn = null;
    target.mExistingAccountBtn = null;
    target.mLoginOptionsHint = null;
    target.mLoginDividerWrapper = null;

    // Clearing the listeners stops the views from referring back to the fragment through the
    // target captured by each listener.
    loginButton.setOnClickListener(null);
    loginButton = null;
    facebookButton.setOnClickListener(null);
    facebookButton = null;
    checkExistingUserButton.setOnClickListener(null);
    checkExistingUserButton = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    createAccountView.setOnClickListener(null);
    createAccountView = null;
    existingAccountView.setOnClickListener(null);
    existingAccountView = null;
  }
}
