/*
 * Connects the inflated details-form layout to a UserDetailsFragment: the constructor looks up
 * each view by id, assigns it to the fragment's fields, and routes text, click and check events to
 * the fragment's handler methods. A view is also kept in a private field of this class only when a
 * listener is attached to it, so unbind can detach exactly those listeners later. unbind clears
 * the fragment's fields and listeners and can run only once per binding, so the fragment must not
 * use its bound views after it.
 */
package com.quanero.android.login;

import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class UserDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses the null value to detect a second call.
   */
  private UserDetailsFragment target;

  /**
   * Kept only to remove firstNameWatcher in unbind; the fragment's own reference is
   * mFirstNameInput.
   */
  private View firstNameView;

  /**
   * The exact watcher instance is stored because removeTextChangedListener needs the same object
   * that was added.
   */
  private TextWatcher firstNameWatcher;

  private View lastNameView;

  private TextWatcher lastNameWatcher;

  private View postalCodeView;

  private TextWatcher postalCodeWatcher;

  /**
   * This field and the ones below hold views that received click or check listeners, so unbind can
   * clear those listeners.
   */
  private View birthdaySelectorView;

  private View maleButtonView;

  private View femaleButtonView;

  private View otherGenderButtonView;

  private View explanationView;

  private View newsletterCheckboxView;

  private View submitWrapperView;

  /**
   * The read-more view has a listener but no field on the fragment, so this is the only reference
   * kept to it.
   */
  private View readMoreView;

  /**
   * Runs in layout order. Every lookup is required, so a missing id stops binding with the
   * description string, which names the field and method involved. The anonymous listeners capture
   * the final target, so they stay tied to this fragment.
   */
  public UserDetailsFragment_ViewBinding(final UserDetailsFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field assignment and the watcher registration, since the
    // description names both.
    view = Utils.findRequiredView(source, R.id.complete_registration_first_name, "field 'mFirstNameInput' and method 'onTextChanged'");
    target.mFirstNameInput = Utils.castView(view, R.id.complete_registration_first_name, "field 'mFirstNameInput'", EditText.class);
    firstNameView = view;
    // Only onTextChanged is forwarded; the before and after callbacks do nothing. The CharSequence
    // is cast to Editable, so the fragment's handler receives that type.
    firstNameWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(firstNameWatcher);
    view = Utils.findRequiredView(source, R.id.complete_registration_last_name, "field 'mLastNameInput' and method 'onTextChanged'");
    target.mLastNameInput = Utils.castView(view, R.id.complete_registration_last_name, "field 'mLastNameInput'", EditText.class);
    lastNameView = view;
    // The last-name watcher calls the same target.onTextChanged as the first-name one, so the
    // fragment cannot tell which field changed from the call alone.
    lastNameWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(lastNameWatcher);
    // Email, password layout and password input are bound as fields only, with no listeners, so
    // none of them are tracked for unbind.
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.complete_registration_email, "field 'mEmailInput'", EditText.class);
    target.mPasswordInputLayout = Utils.findRequiredViewAsType(source, R.id.complete_registration_password, "field 'mPasswordInputLayout'", TextInputLayout.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.complete_registration_password_input, "field 'mPasswordInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.complete_registration_postal_code, "field 'mPostalCodeInput' and method 'onTextChanged'");
    target.mPostalCodeInput = Utils.castView(view, R.id.complete_registration_postal_code, "field 'mPostalCodeInput'", EditText.class);
    postalCodeView = view;
    // The postal code is the third field sharing the single onTextChanged handler; its watcher is
    // kept separately so it can be removed on its own.
    postalCodeWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(postalCodeWatcher);
    view = Utils.findRequiredView(source, R.id.birthday_selector, "field 'mBirthdaySelector' and method 'onBirthdayClick'");
    target.mBirthdaySelector = Utils.castView(view, R.id.birthday_selector, "field 'mBirthdaySelector'", TextView.class);
    birthdaySelectorView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the first one is handled,
    // so a fast double tap calls onBirthdayClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthdayClick();
      }
    });
    // The group is bound only as a field; the click handlers are attached to its three buttons
    // instead.
    target.mGenderChoiceSelector = Utils.findRequiredViewAsType(source, R.id.complete_registration_gender_choice, "field 'mGenderChoiceSelector'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.complete_registration_gender_choice_male, "field 'mBtnMale' and method 'onGenderChoiceClicked'");
    target.mBtnMale = Utils.castView(view, R.id.complete_registration_gender_choice_male, "field 'mBtnMale'", RadioButton.class);
    maleButtonView = view;
    // All three gender buttons call onGenderChoiceClicked with no argument, so the fragment must
    // read the selection from its own button fields.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenderChoiceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.complete_registration_gender_choice_female, "field 'mBtnFemale' and method 'onGenderChoiceClicked'");
    target.mBtnFemale = Utils.castView(view, R.id.complete_registration_gender_choice_female, "field 'mBtnFemale'", RadioButton.class);
    femaleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenderChoiceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.complete_registration_gender_choice_other, "field 'mBtnOtherGender' and method 'onGenderChoiceClicked'");
    target.mBtnOtherGender = Utils.castView(view, R.id.complete_registration_gender_choice_other, "field 'mBtnOtherGender'", RadioButton.class);
    otherGenderButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenderChoiceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.complete_registration_explanation, "field 'mExplanationView' and method 'onExplanationClick'");
    target.mExplanationView = Utils.castView(view, R.id.complete_registration_explanation, "field 'mExplanationView'", TextView.class);
    explanationView = view;
    // onExplanationClick is bound to the explanation view, while the wrapper below is only a field
    // the fragment can show or hide.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExplanationClick();
      }
    });
    target.mExplanationTextViewWrapper = Utils.findRequiredViewAsType(source, R.id.complete_registration_explanation_text_wrapper, "field 'mExplanationTextViewWrapper'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.complete_registration_subscribe_to_newsletter, "field 'mNewsletterSubscribeCheckbox' and method 'onNewsletterCheckChanged'");
    target.mNewsletterSubscribeCheckbox = Utils.castView(view, R.id.complete_registration_subscribe_to_newsletter, "field 'mNewsletterSubscribeCheckbox'", CheckBox.class);
    newsletterCheckboxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onNewsletterCheckChanged();
      }
    });
    // The terms checkbox has no listener here, unlike the newsletter checkbox, so it is not
    // tracked for unbind.
    target.mTermsAndConditionCheckbox = Utils.findRequiredViewAsType(source, R.id.complete_registration_accept_terms_and_conditions, "field 'mTermsAndConditionCheckbox'", CheckBox.class);
    target.mTermsAndConditionCheckboxText = Utils.findRequiredViewAsType(source, R.id.complete_registration_accept_terms_and_conditions_text, "field 'mTermsAndConditionCheckboxText'", TextView.class);
    target.mErrorMessageView = Utils.findRequiredViewAsType(source, R.id.complete_registration_error_message, "field 'mErrorMessageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.complete_registration_save_wrapper, "field 'mSubmitBtnWrapper' and method 'onSubmit'");
    target.mSubmitBtnWrapper = Utils.castView(view, R.id.complete_registration_save_wrapper, "field 'mSubmitBtnWrapper'", FrameLayout.class);
    submitWrapperView = view;
    // Submission is triggered by clicks on the wrapper FrameLayout, not by mSubmitText, which is
    // bound only as a field.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
    target.mSubmitText = Utils.findRequiredViewAsType(source, R.id.complete_registration_submit_btn, "field 'mSubmitText'", TextView.class);
    target.mLoadingProgressbar = Utils.findRequiredViewAsType(source, R.id.loading_login, "field 'mLoadingProgressbar'", ProgressBar.class);
    // This view is bound with no type cast, so any View type satisfies it.
    target.mSameLoginServiceView = Utils.findRequiredView(source, R.id.same_login_service_root, "field 'mSameLoginServiceView'");
    target.mUpdateSettingsDisclaimerView = Utils.findRequiredViewAsType(source, R.id.complete_registration_update_disclaimer, "field 'mUpdateSettingsDisclaimerView'", TextView.class);
    target.mRemoteTextView = Utils.findRequiredViewAsType(source, R.id.complete_registration_remote_text, "field 'mRemoteTextView'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.complete_registation_swipe_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mCompleteRegistrationDecsription = Utils.findRequiredViewAsType(source, R.id.complete_registration_explanation_description, "field 'mCompleteRegistrationDecsription'", TextView.class);
    // The read-more view is bound only for its click handler; no fragment field receives it.
    view = Utils.findRequiredView(source, R.id.complete_registration_read_more, "method 'onReadMoreClick'");
    readMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReadMoreClick();
      }
    });
  }

  @Override
  public void unbind() {
    UserDetailsFragment target = this.target;
    // A second call fails here, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's own reference is cleared first, so a later call fails even though the
    // fragment's fields are still being cleared below.
    this.target = null;

    target.mFirstNameInput = null;
    target.mLastNameInput = null;
    target.mEmailInput = null;
    target.mPasswordInputLayout = null;
    target.mPasswordInput = null;
    target.mPostalCodeInput = null;
    target.mBirthdaySelector = null;
    target.mGenderChoiceSelector = null;
    target.mBtnMale = null;
    target.mBtnFemale = null;
    target.mBtnOtherGender = null;
    target.mExplanationView = null;
    target.mExplanationTextViewWrapper = null;
    target.mNewsletterSubscribeCheckbox = null;
    target.mTermsAndConditionCheckbox = null;
    target.mTermsAndConditionCheckboxText = null;
    target.mErrorMessageView = null;
    target.mSubmitBtnWrapper = null;
    target.mSubmitText = null;
    target.mLoadingProgressbar = null;
    target.mSameLoginServiceView = null;
    target.mUpdateSettingsDisclaimerView = null;
    target.mRemoteTextView = null;
    target.mSwipeRefreshLayout = null;
    target.mCompleteRegistrationDecsription = null;

    ((TextView) firstNameView).removeTextChangedListener(firstNameWatcher);
    // Each watcher is removed from its own view before both references are dropped; dropping them
    // first would leave the listener attached.
    firstNameWatcher = null;
    firstNameView = null;
    ((TextView) lastNameView).removeTextChangedListener(lastNameWatcher);
    lastNameWatcher = null;
    lastNameView = null;
    ((TextView) postalCodeView).removeTextChangedListener(postalCodeWatcher);
    postalCodeWatcher = null;
    postalCodeView = null;
    // Clearing the click listeners stops the anonymous listeners, which hold the target, from
    // reaching the fragment after unbind.
    birthdaySelectorView.setOnClickListener(null);
    birthdaySelectorView = null;
    maleButtonView.setOnClickListener(null);
    maleButtonView = null;
    femaleButtonView.setOnClickListener(null);
    femaleButtonView = null;
    otherGenderButtonView.setOnClickListener(null);
    otherGenderButtonView = null;
    explanationView.setOnClickListener(null);
    explanationView = null;
    ((CompoundButton) newsletterCheckboxView).setOnCheckedChangeListener(null);
    newsletterCheckboxView = null;
    submitWrapperView.setOnClickListener(null);
    submitWrapperView = null;
    // The read-more listener is cleared last; this view had no fragment field to clear earlier.
    readMoreView.setOnClickListener(null);
    readMoreView = null;
  }
}
