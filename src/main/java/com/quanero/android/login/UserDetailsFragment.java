/*
 * Shows one user-details form in four modes (settings update, registration completion, new
 * account, Facebook account) and turns it into a create or update request. A factory method
 * bundles the user, an optional prefilled email, the mode and the ordered required-field list as
 * arguments. setupView unpacks them, fills the inputs from the User, then hides or relabels views
 * for the mode. On submit the fields are validated in list order and copied back into the same
 * User, with newsletter and regulation entries added. The User then goes to the host's
 * AccountActions, and a callback reports the result. setAccountActions must be called before the
 * view is set up.
 */
package com.quanero.android.login;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quanero.android.BaseApplication;
import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.ConfirmDialog;
import com.quanero.android.common.custom_views.ClickableLinkMethod;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.dto.StaticPagesResponse;
import com.quanero.android.common.models.Newsletter;
import com.quanero.android.common.models.Regulation;
import com.quanero.android.common.models.User;
import com.quanero.android.common.ui.Validators;
import com.quanero.android.login.model.Birthday;
import com.quanero.android.login.model.Gender;
import com.quanero.android.login.model.UserAddress;
import com.quanero.android.login.model.UserResponse;
import com.quanero.android.myviafree.StaticPageActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.quanero.android.R;

/**
 * This class will display different screens according to the pageType that is set when creating a new instance.
 * There are 4 different pageTypes for 4 different screens:
 * - UPDATE_SETTINGS: the user's settings are shown and can be saved
 * - COMPLETE_REGISTRATION: an existing user completes the registration details
 * - CREATE_USER: a new user is created with email, password etc
 * - CREATE_FB_USER: a new Facebook user completes the registration details
 */
public class UserDetailsFragment extends BaseFragment implements ConfirmDialog {
    /**
     * Also returned by getFragmentName.
     */
    public static final String TAG = UserDetailsFragment.class.getSimpleName();

    private static final String EXTRA_USER = "extra.user";
    private static final String EXTRA_PREFILLED_EMAIL = "extra.prefilled.email";
    private static final String EXTRA_PAGE_TYPE = "extra.page_type";
    private static final String EXTRA_REGULATIONS_ADDED = "extra.regulations_added";
    /**
     * Holds the FormField array as a Serializable argument; setupView casts it back to
     * FormField[].
     */
    private static final String EXTRA_REQUIRED_FIELDS = "extra.required_validation_fields";

    /**
     * The settings page never checks email, password, gender or terms, even where those views are
     * visible.
     */
    private static final FormField[] SETTINGS_REQUIRED_FIELDS =
            new FormField[] {FormField.FIRST_NAME, FormField.LAST_NAME, FormField.POSTAL_CODE,
                             FormField.BIRTH_DATE};

    /**
     * The create-user list minus PASSWORD; forFacebookUser uses it too, so that flow creates an
     * account without a password check.
     */
    private static final FormField[] COMPLETE_REGISTRATION_REQUIRED_FIELDS =
            new FormField[] {FormField.EMAIL, FormField.FIRST_NAME, FormField.LAST_NAME,
                             FormField.POSTAL_CODE, FormField.BIRTH_DATE, FormField.GENDER,
                             FormField.TERM_AND_CONDITIONS_AND_COOKIES_AGREED};

    /**
     * Array order is validation order: validateFields reports only the first failing field, so an
     * invalid email hides any later name or postal-code error.
     */
    private static final FormField[] CREATE_USER_REQUIRED_FIELDS =
            new FormField[] {FormField.EMAIL, FormField.PASSWORD, FormField.FIRST_NAME,
                             FormField.LAST_NAME, FormField.POSTAL_CODE, FormField.BIRTH_DATE,
                             FormField.GENDER, FormField.TERM_AND_CONDITIONS_AND_COOKIES_AGREED};

    /**
     * Swapped with mSubmitText by showLoading, so the button label and the spinner are never shown
     * together.
     */
    @BindView(R.id.loading_login) protected ProgressBar mLoadingProgressbar;

    @BindView(R.id.complete_registration_explanation) protected TextView mExplanationView;
    @BindView(R.id.complete_registration_explanation_text_wrapper) protected ViewGroup mExplanationTextViewWrapper;
    @BindView(R.id.complete_registration_explanation_description) protected TextView mCompleteRegistrationDecsription;
    @BindView(R.id.complete_registration_update_disclaimer) protected TextView mUpdateSettingsDisclaimerView;

    @BindView(R.id.same_login_service_root) protected View mSameLoginServiceView;

    @BindView(R.id.complete_registation_swipe_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.complete_registration_first_name) protected EditText mFirstNameInput;
    @BindView(R.id.complete_registration_last_name) protected EditText mLastNameInput;
    @BindView(R.id.complete_registration_email) protected EditText mEmailInput;
    @BindView(R.id.complete_registration_password_input) protected EditText mPasswordInput;
    @BindView(R.id.complete_registration_password) protected TextInputLayout mPasswordInputLayout;
    @BindView(R.id.complete_registration_postal_code) protected EditText mPostalCodeInput;
    @BindView(R.id.birthday_selector) protected TextView mBirthdaySelector;
    @BindView(R.id.complete_registration_error_message) protected TextView mErrorMessageView;

    @BindView(R.id.complete_registration_gender_choice) protected RadioGroup mGenderChoiceSelector;
    @BindView(R.id.complete_registration_gender_choice_male) protected RadioButton mBtnMale;
    @BindView(R.id.complete_registration_gender_choice_female) protected RadioButton mBtnFemale;
    @BindView(R.id.complete_registration_gender_choice_other) protected RadioButton mBtnOtherGender;

    @BindView(R.id.complete_registration_subscribe_to_newsletter) protected CheckBox mNewsletterSubscribeCheckbox;

    @BindView(R.id.complete_registration_accept_terms_and_conditions) protected CheckBox mTermsAndConditionCheckbox;
    @BindView(R.id.complete_registration_accept_terms_and_conditions_text) protected TextView mTermsAndConditionCheckboxText;
    @BindView(R.id.complete_registration_remote_text) protected TextView mRemoteTextView;

    /**
     * setSubmitEnabled changes this wrapper's background, clickable and enabled state; the submit
     * click handler is bound to this wrapper, so a disabled wrapper takes no submit.
     */
    @BindView(R.id.complete_registration_save_wrapper) protected FrameLayout mSubmitBtnWrapper;
    @BindView(R.id.complete_registration_submit_btn) protected TextView mSubmitText;

    /**
     * Supplied by the host through setAccountActions. populateFields calls it for
     * COMPLETE_REGISTRATION and UPDATE_SETTINGS, so it must be set before setupView runs on those
     * pages.
     */
    private AccountActions accountActions;

    /**
     * The one model the form reads from and writes into. It is replaced on swipe refresh and is
     * non-null once setupView has run.
     */
    private User user;
    private PageType pageType;
    /**
     * Read back from the arguments in setupView and walked by validateFields.
     */
    private FormField[] requiredFields;
    private boolean regulationsAdded;

    /**
     * For an existing user who still has to accept regulations or fill in details; submitting
     * calls updateUser.
     */
    public static UserDetailsFragment forCompleteRegistration(User user) {
        return newInstance(user, null, PageType.COMPLETE_REGISTRATION, COMPLETE_REGISTRATION_REQUIRED_FIELDS);
    }

    public static UserDetailsFragment forSettingsUpdate(User user) {
        return newInstance(user, null, PageType.UPDATE_SETTINGS, SETTINGS_REQUIRED_FIELDS);
    }

    public static UserDetailsFragment forNewUser() {
        return newInstance(null, null, PageType.CREATE_USER, CREATE_USER_REQUIRED_FIELDS);
    }

    /**
     * CREATE_FB_USER counts as a new user, so submit calls createUser. The field list has no
     * PASSWORD entry, and the password input stays hidden through setupCompleteRegistrationLayout.
     */
    public static UserDetailsFragment forFacebookUser(User user) {
        return newInstance(user, null, PageType.CREATE_FB_USER, COMPLETE_REGISTRATION_REQUIRED_FIELDS);
    }

    /**
     * The email goes into the input only if the User has none; populateFields then locks that
     * input.
     */
    public static UserDetailsFragment forNewUserWithEmail(String email) {
        return newInstance(null, email, PageType.CREATE_USER, CREATE_USER_REQUIRED_FIELDS);
    }

    /**
     * Everything goes into the argument Bundle rather than fields, so setupView can restore it
     * when the system recreates the fragment. A null user is stored as is and replaced with an
     * empty User in setupView.
     */
    private static UserDetailsFragment newInstance(User user, String prefilledEmail, PageType pageType, FormField... requiredFields) {
        UserDetailsFragment fragment = new UserDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_USER, user);
        bundle.putString(EXTRA_PREFILLED_EMAIL, prefilledEmail);
        bundle.putSerializable(EXTRA_PAGE_TYPE, pageType);
        bundle.putSerializable(EXTRA_REQUIRED_FIELDS, requiredFields);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_complete_registration;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        // Read first because populateFields, applyPageType and setSubmitEnabled all branch on
        // pageType.
        pageType = (PageType) getArguments().getSerializable(EXTRA_PAGE_TYPE);

        user = getArguments().getParcelable(EXTRA_USER);
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_USER)) {
            user = savedInstanceState.getParcelable(EXTRA_USER);
            regulationsAdded = savedInstanceState.getBoolean(EXTRA_REGULATIONS_ADDED);
        }
        // An empty User lets the rest of the class dereference user without null checks on the
        // new-user paths.
        if (user == null) {
            user = new User();
        }

        requiredFields = (FormField[]) getArguments().getSerializable(EXTRA_REQUIRED_FIELDS);
        // Runs before applyPageType, so fields are filled even where the layout later hides them,
        // such as email on the settings page.
        populateFields();
        setupTermsText();

        // Only the settings page is affected: it starts with save disabled until an input changes.
        // For the other modes setSubmitEnabled returns at once, so submit stays available.
        setSubmitEnabled(pageType != PageType.UPDATE_SETTINGS);

        applyPageType(pageType);

        // Settings hides the terms checkbox. This also skips the TERM_AND_CONDITIONS check in
        // validateFields, which only tests a visible box.
        final int defaultVisibility = pageType == PageType.UPDATE_SETTINGS ? View.GONE : View.VISIBLE;

        mTermsAndConditionCheckbox
                .setVisibility(defaultVisibility);
        mTermsAndConditionCheckboxText
                .setVisibility(defaultVisibility);

        configureSwipeRefresh();
    }

    /**
     * Pull-to-refresh exists only on the settings page. It reloads the user from the server, saves
     * it through utils and refills the form; every other mode disables the gesture.
     */
    private void configureSwipeRefresh() {
        if (pageType == PageType.UPDATE_SETTINGS) {
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Uses the current user's id and the stored token. The callback can arrive
                    // after the screen has gone, hence the guards below.
                    userService.getUser(user.getUserId(), utils.getAuthToken(), new RestService.Callback<UserResponse>() {
                        @Override
                        public void onSuccess(final UserResponse response) {
                            // Stops work after the activity is gone, before any view is touched.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            // Overwrites any unsaved edits in the form with the server copy.
                            user = response.getUser();
                            utils.saveUser(user);
                            populateFields();
                            setSubmitEnabled(false);

                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(final Throwable error) {
                            // Also requires the fragment to be visible before showing the snackbar
                            // on the activity's content view.
                            if (getActivity() == null || getActivity().isFinishing() || !isVisible()) {
                                return;
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.login_unknown_error), Snackbar.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            });
            mSwipeRefreshLayout.setColorSchemeColors(
                    ContextCompat.getColor(getContext(), R.color.neworange));
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Copies the current inputs into user without calling the API, so the parcelled user
        // matches the screen. This also runs the newsletter and regulation updates.
        saveUserDetails(false);
        outState.putParcelable(EXTRA_USER, user);
        outState.putBoolean(EXTRA_REGULATIONS_ADDED, regulationsAdded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setOnConfirmListener(final OnConfirmListener listener) {
        // Confirms at once: any listener is told onConfirm as soon as it is registered.
        listener.onConfirm();
    }

    /**
     * COMPLETE_REGISTRATION and CREATE_FB_USER share one layout; both also show the extra
     * registration description.
     */
    private void applyPageType(final PageType pageType) {
        switch (pageType) {
            case CREATE_USER:
                setupCreateUserLayout();
                break;
            case COMPLETE_REGISTRATION:
            case CREATE_FB_USER:
                setupCompleteRegistrationLayout();
                mCompleteRegistrationDecsription.setVisibility(View.VISIBLE);
                break;
            case UPDATE_SETTINGS:
                setupSettingsLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Hides email and password because the settings page edits only profile data.
     */
    private void setupSettingsLayout() {
        mPasswordInputLayout.setVisibility(View.GONE);
        mEmailInput.setVisibility(View.GONE);

        mExplanationView.setVisibility(View.GONE);
        mSubmitText.setText(getString(R.string.user_details_save));
    }

    private void setupCompleteRegistrationLayout() {
        mSameLoginServiceView.setVisibility(View.GONE);
        mPasswordInputLayout.setVisibility(View.GONE);

        mUpdateSettingsDisclaimerView.setVisibility(View.GONE);

        // A user who already logs in with a password keeps the stored email, and validateFields
        // skips the EMAIL check in the same case.
        if (hasPasswordSet()) {
            mEmailInput.setVisibility(View.GONE);
        }

        showRemoteText();
        mSubmitText.setText(getString(R.string.user_details_save_and_login));
    }

    private void setupCreateUserLayout() {
        mSameLoginServiceView.setVisibility(View.GONE);

        mUpdateSettingsDisclaimerView.setVisibility(View.GONE);

        showRemoteText();
        mSubmitText.setText(getString(R.string.create_user_submit_text));
    }

    /**
     * Text comes from the remote config key; an empty or missing value hides the view. Otherwise
     * the value is rendered as HTML with its own link handling.
     */
    private void showRemoteText() {
        final String content = FirebaseRemoteConfig
                .getInstance()
                .getString("android_login_competition_content");
        if (TextUtils.isEmpty(content)) {
            mRemoteTextView.setVisibility(View.GONE);
            return;
        }

        mRemoteTextView.setVisibility(View.VISIBLE);
        mRemoteTextView.setText(Html.fromHtml(content));
        mRemoteTextView.setMovementMethod(new ClickableLinkMethod() {
            @Override
            public void onLinkClicked(final String link) {
                // Example: a link ending in "StaticPage=12" splits into "" and "12", and page code
                // 12 is looked up. A non-numeric suffix makes Integer.valueOf throw; a code with
                // no page opens nothing.
                if (link.contains("StaticPage=")) {
                    final StaticPagesResponse.StaticPage staticPage =
                            BaseApplication.findItemByPageId(Integer.valueOf(
                                    link.split("StaticPage=")[1]));
                    if (staticPage != null) {
                        startActivity(StaticPageActivity
                                              .createIntent(
                                                      getActivity(),
                                                      staticPage.getTitle(),
                                                      staticPage.getBody()));
                    }
                } else {
                    // Any other link is handed to the system as a VIEW intent.
                    startActivity(new Intent(Intent.ACTION_VIEW)
                                          .setData(Uri.parse(link)));
                }
            }
        });
    }

    /**
     * True for every mode except settings when the user is new or is missing any of terms, privacy
     * or cookies. addRegulations uses it to decide whether the checkbox adds entries.
     */
    private boolean requiresAccountSync() {
        return pageType != PageType.UPDATE_SETTINGS &&
                (pageType.isNewUser ||
                !accountActions.isTermsAccepted() ||
                !accountActions.isPrivacyAccepted() ||
                !accountActions.isCookiesAccepted());
    }

    /**
     * True only when the login method names include "PWD"; a null or empty list counts as false.
     */
    private boolean hasPasswordSet() {
        return user.getLoginMethodNames() != null &&
                !user.getLoginMethodNames().isEmpty() &&
                user.getLoginMethodNames().contains("PWD");
    }

    /**
     * Writes the user into the inputs. The newsletter and terms checkboxes start unchecked for
     * new-user modes and reflect AccountActions otherwise. The terms box needs all three
     * regulations accepted to start checked.
     */
    private void populateFields() {
        if (user != null) {
            mFirstNameInput.setText(user.getGivenName());
            mLastNameInput.setText(user.getFamilyName());
            // A missing address leaves the postal code input empty.
            mPostalCodeInput.setText(user.getAddress() != null ? user.getAddress().getPostalCode() : null);
            updateBirthdayText();

            // A null gender leaves the radio group as it was, so selectedGender still returns null
            // and GENDER validation fails until one is picked.
            if (user.getGender() != null) {
                if (Gender.MALE == user.getGender()) {
                    mGenderChoiceSelector.check(R.id.complete_registration_gender_choice_male);
                } else if (Gender.FEMALE == user.getGender()) {
                    mGenderChoiceSelector.check(R.id.complete_registration_gender_choice_female);
                } else if (Gender.OTHER == user.getGender()) {
                    mGenderChoiceSelector.check(R.id.complete_registration_gender_choice_other);
                }
            }

            // Short-circuit: for new users accountActions is not consulted here.
            mNewsletterSubscribeCheckbox.setChecked(
                    !pageType.isNewUser &&
                    accountActions.isNewsletterAccepted());
            mTermsAndConditionCheckbox.setChecked(
                    !pageType.isNewUser
                    && accountActions.isTermsAccepted()
                    && accountActions.isPrivacyAccepted()
                    && accountActions.isCookiesAccepted()
            );

            if (mEmailInput != null) {
                mEmailInput.setText(user.getEmail());
                // The prefill applies only when the user has no email and a non-empty prefilled
                // value was passed; the input is then disabled so the email cannot change.
                if (TextUtils.isEmpty(user.getEmail()) && getArguments() != null && !TextUtils.isEmpty(getArguments().getString(EXTRA_PREFILLED_EMAIL))) {
                    mEmailInput.setText(getArguments().getString(EXTRA_PREFILLED_EMAIL));
                    mEmailInput.setEnabled(false);
                }
            }
        }
    }

    /**
     * Builds the checkbox label as HTML, turning each configured phrase into a StaticPage link and
     * handling clicks on it.
     */
    private void setupTermsText() {
        if (mTermsAndConditionCheckbox != null) {
            String termsAndConditions = getString(R.string.user_details_accept_terms_and_conditions);

            final String[] dynamicHighlights = getString(
                    R.string.user_details_terms_and_conditions_highlight).split(",");

            // Each highlight is "text=pageId"; the text is turned into a link to that static page
            for (String dynamicHighlight : dynamicHighlights) {
                // An entry such as "Terms=3" yields two parts; entries with no '=' or more than
                // one are skipped.
                final String[] subLinkDescriptionAndCode = dynamicHighlight.split("=");
                if (subLinkDescriptionAndCode.length == 2) {
                    final String staticLinkName = subLinkDescriptionAndCode[0];
                    final String encodedHtmlValue = " <a href='StaticPage=" + subLinkDescriptionAndCode[1] + "'>" + staticLinkName + "</a>";

                    // String.replace swaps every occurrence of the phrase, and the anchor carries
                    // a leading space.
                    termsAndConditions = termsAndConditions.replace(staticLinkName, encodedHtmlValue);
                }
            }

            mTermsAndConditionCheckboxText.setText(Html.fromHtml(termsAndConditions));
            mTermsAndConditionCheckboxText.setMovementMethod(new ClickableLinkMethod() {
                @Override
                public void onLinkClicked(final String link) {
                    if (link.contains("StaticPage=")) {
                        final StaticPagesResponse.StaticPage staticPage =
                                BaseApplication.findItemById(Integer.valueOf(
                                        link.split("StaticPage=")[1]));
                        if (staticPage != null) {
                            startActivity(StaticPageActivity
                                                  .createIntent(
                                                          getActivity(),
                                                          staticPage.getTitle(),
                                                          staticPage.getBody()));
                        }
                    }
                }
            });
        }
    }

    @OnClick(R.id.complete_registration_explanation)
    protected void onExplanationClick() {
        // Toggles the explanation text on each tap.
        mExplanationTextViewWrapper.setVisibility(
                mExplanationTextViewWrapper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.complete_registration_read_more)
    protected void onReadMoreClick() {
        // Opens a fixed static page by id; nothing happens if the page is not found.
        StaticPagesResponse.StaticPage staticPage =
                BaseApplication.findItemById(69);
        if (staticPage != null) {
            startActivity(StaticPageActivity
                                  .createIntent(
                                          getActivity(),
                                          staticPage.getTitle(),
                                          staticPage.getBody()));
        }
    }

    @OnClick(R.id.birthday_selector)
    protected void onBirthdayClick() {
        Calendar cal = Calendar.getInstance();
        // With no stored birthdate the picker opens on today's day and month eighteen years back.
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 18); // Picker defaults to 18 years ago
        final int year = user != null && user.getBirthdate() != null ? user.getBirthdate().getYear() : cal.get(Calendar.YEAR);
        // Birthday months are 1-based and the picker's are 0-based: a stored March (3) opens the
        // picker at 2.
        final int month = user != null && user.getBirthdate() != null ? user.getBirthdate().getMonth() - 1 : cal.get(Calendar.MONTH);
        final int day = user != null && user.getBirthdate() != null ? user.getBirthdate().getDay() : cal.get(Calendar.DATE);
        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
                                                           new DatePickerDialog.OnDateSetListener() {
                                                               @Override
                                                               public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                                   // Converts back to 1-based, so picking picker month
                                                                   // 11 stores 12.
                                                                   int month = monthOfYear + 1;

                                                                   // Mutates the existing Birthday in place when
                                                                   // present instead of replacing it.
                                                                   if (user.getBirthdate() == null) {
                                                                       user.setBirthdate(new Birthday(year, month, dayOfMonth));
                                                                   } else {
                                                                       user.getBirthdate().setYear(year);
                                                                       user.getBirthdate().setMonth(month);
                                                                       user.getBirthdate().setDay(dayOfMonth);
                                                                   }
                                                                   updateBirthdayText();
                                                                   // Re-enables save on the settings page; a no-op
                                                                   // elsewhere.
                                                                   setSubmitEnabled(true);
                                                               }
                                                           },
                                                           year,
                                                           month,
                                                           day);
        // Future dates cannot be chosen. Age limits are checked later in validateFields, not here.
        dateDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dateDialog.show();
    }

    /**
     * The fields the settings page shows: editing any of them re-enables save there. Password and
     * email are not listed; the settings page hides both.
     */
    @OnTextChanged({R.id.complete_registration_first_name,
                    R.id.complete_registration_last_name,
                    R.id.complete_registration_postal_code})
    protected void onTextChanged(Editable s) {
        setSubmitEnabled(true);
    }

    @OnCheckedChanged(R.id.complete_registration_subscribe_to_newsletter)
    protected void onNewsletterCheckChanged() {
        setSubmitEnabled(true);
    }

    @OnClick({R.id.complete_registration_gender_choice_female,
              R.id.complete_registration_gender_choice_male,
              R.id.complete_registration_gender_choice_other})
    protected void onGenderChoiceClicked() {
        setSubmitEnabled(true);
    }

    /**
     * Only the settings page toggles the button's look and clickability; every other mode returns
     * without touching it.
     */
    private void setSubmitEnabled(boolean isEnabled) {
        if (pageType != PageType.UPDATE_SETTINGS) {
            return;
        }

        mSubmitBtnWrapper.setBackgroundResource(isEnabled ? R.drawable.rounded_dark_widget_bg : R.drawable.rounded_dark_widget_bg_inactive);
        mSubmitBtnWrapper.setClickable(isEnabled);
        mSubmitBtnWrapper.setEnabled(isEnabled);
    }

    @OnClick(R.id.complete_registration_save_wrapper)
    protected void onSubmit() {
        if (mLoadingProgressbar.getVisibility() == View.VISIBLE) {
            return;
        }
        if (pageType == PageType.UPDATE_SETTINGS) {
            // Analytics category and action depend on whether this is the settings page or an
            // account creation page.
            gaTracker.trackAuthenticationClick("my profile", "save profile");
        } else {
            gaTracker.trackAuthenticationClick("almost done page", "create account");
        }

        // The spinner appears before validation. A failed check hides it in validateFields,
        // otherwise the save callback hides it.
        showLoading(true);
        // Clears error styling from a previous attempt so only the current failure is highlighted.
        resetFieldBackgrounds();
        if (validateFields()) {
            saveUserDetails(true);
        }
    }

    /**
     * Copies every input into user, adds newsletter and regulation data, and only when saveToApi
     * is true sends it. The false path is used when saving instance state.
     */
    private void saveUserDetails(final boolean saveToApi) {
        // Postal code is written into the address, so an address must exist first.
        if (user.getAddress() == null) {
            user.setAddress(new UserAddress());
        }

        user.setGivenName(mFirstNameInput.getText().toString());
        user.setFamilyName(mLastNameInput.getText().toString());
        user.getAddress().setPostalCode(mPostalCodeInput.getText().toString());
        user.setGender(selectedGender());

        if (mEmailInput != null) {
            user.setEmail(mEmailInput.getText().toString());
        }
        if (mPasswordInputLayout != null) {
            // The password is read through the layout's EditText even on pages where that layout
            // is hidden.
            user.setPassword(mPasswordInputLayout.getEditText().getText().toString());
        }

        // Both steps append to lists on user rather than rebuilding them.
        updateNewsletterSubscription();
        addRegulations();

        if (saveToApi) {
            final AccountCallback saveCallback = createSaveCallback();

            // isNewUser picks the call: CREATE_USER and CREATE_FB_USER create, the other two
            // update.
            if (!pageType.isNewUser) {
                accountActions.updateUser(user, saveCallback);
            } else {
                accountActions.createUser(user, saveCallback);
            }
        }
    }

    /**
     * Both callbacks return early if the activity is gone. Success re-disables save and shows a
     * snackbar on the settings page; all modes hide the spinner.
     */
    private AccountCallback createSaveCallback() {
        return new AccountCallback() {
            @Override
            public void onSuccess() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (pageType == PageType.UPDATE_SETTINGS) {
                    setSubmitEnabled(false);
                    Snackbar.make(mFirstNameInput, R.string.user_details_user_updated, Snackbar.LENGTH_SHORT)
                            .show();

                }

                showLoading(false);
            }

            @Override
            public void onError(String errorMessage) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                int resId = R.string.login_unknown_error;
                if (errorMessage != null) {
                    // An email conflict is not shown as an error: it hands the typed email to
                    // AccountActions.startEmailLogin and stops.
                    if (TextUtils.equals(errorMessage, getString(R.string.login_error_email_conflict)) && mEmailInput != null) {
                        accountActions.startEmailLogin(mEmailInput.getText().toString());
                        showLoading(false);
                        return;
                    } else if (TextUtils.equals(getString(R.string.login_error_all_fields_not_set), errorMessage)) {
                        resId = R.string.login_fill_all_fields;
                    } else if (TextUtils.equals(getString(R.string.login_error_invalid_email), errorMessage)) {
                        resId = R.string.user_details_error_invalid_email;
                        mEmailInput.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                        mEmailInput.requestFocus();
                    } else if (TextUtils.equals(getString(R.string.login_error_invalid_password), errorMessage)) {
                        resId = R.string.user_details_error_invalid_password;
                        mPasswordInput.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                        mPasswordInput.requestFocus();
                    } else if (TextUtils.equals(getString(R.string.login_error_invalid_given_name), errorMessage)) {
                        resId = R.string.user_details_error_invalid_first_name;
                        mFirstNameInput.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                        mFirstNameInput.requestFocus();
                    } else if (TextUtils.equals(getString(R.string.login_error_invalid_family_name), errorMessage)) {
                        resId = R.string.user_details_error_invalid_last_name;
                        mLastNameInput.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                        mLastNameInput.requestFocus();
                    } else if (TextUtils.equals(getString(R.string.login_error_invalid_postal_code), errorMessage)) {
                        resId = R.string.user_details_error_invalid_postal_code;
                        mPostalCodeInput.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                        mPostalCodeInput.requestFocus();
                    }
                }

                // Every non-conflict path ends here with a visible message and the spinner hidden.
                mErrorMessageView.setText(getString(resId));
                mErrorMessageView.setVisibility(View.VISIBLE);
                showLoading(false);
            }
        };
    }

    /**
     * Runs once, only when account sync is needed and the terms box is checked. Each of terms, privacy
     * and cookies gets a Regulation("1") appended when the user is new or that one is not yet
     * accepted; the lists are created if null.
     */
    private void addRegulations() {
        if (!regulationsAdded && requiresAccountSync() && mTermsAndConditionCheckbox.isChecked()) {
            regulationsAdded = true;
            // Each regulation is checked on its own, so only the missing ones are added for an
            // existing user.
            if (pageType.isNewUser || !accountActions.isTermsAccepted()) {
                if (user.getTermsAccepted() == null) {
                    user.setTermsAccepted(new ArrayList<Regulation>());
                }
                user.getTermsAccepted().add(new Regulation("1"));
            }

            if (pageType.isNewUser || !accountActions.isPrivacyAccepted()) {
                if (user.getPrivacyAccepted() == null) {
                    user.setPrivacyAccepted(new ArrayList<Regulation>());
                }
                user.getPrivacyAccepted().add(new Regulation("1"));
            }

            if (pageType.isNewUser || !accountActions.isCookiesAccepted()) {
                if (user.getCookiePolicies() == null) {
                    user.setCookiePolicies(new ArrayList<Regulation>());
                }
                user.getCookiePolicies().add(new Regulation("1"));
            }
        }
    }

    /**
     * Sets the subscribe flag on the first newsletter whose brand equals the quanero_brand string.
     * If none matches, appends a new Newsletter carrying the checkbox state; a null list is first
     * replaced with an empty one.
     */
    private void updateNewsletterSubscription() {
        final boolean newsletterChecked = mNewsletterSubscribeCheckbox.isChecked();
        if (user.getNewsletters() == null) {
            user.setNewsletters(new ArrayList<Newsletter>());
        }

        List<Newsletter> newsletters = user.getNewsletters();
        boolean updatedNewsletterSetting = false;

        for (Newsletter newsletter : newsletters) {
            // Stops at the first match, so only one entry per brand is changed.
            if (TextUtils.equals(newsletter.getBrand(), getString(R.string.quanero_brand))) {
                newsletter.setSubscribe(newsletterChecked);
                updatedNewsletterSetting = true;
                break;
            }
        }

        if (!updatedNewsletterSetting) {
            // Runs only when no matching brand was found, so the list grows by at most one entry
            // per call.
            newsletters.add(new Newsletter(newsletterChecked));
        }

        user.setNewsletters(newsletters);
    }

    /**
     * Returns every input, the gender labels and the terms text to their normal look, and hides
     * the error message, before a new validation pass.
     */
    private void resetFieldBackgrounds() {
        mFirstNameInput.setBackgroundResource(R.drawable.rounded_light_widget_bg);
        mLastNameInput.setBackgroundResource(R.drawable.rounded_light_widget_bg);
        mPostalCodeInput.setBackgroundResource(R.drawable.rounded_light_widget_bg);
        mBirthdaySelector.setBackgroundResource(R.drawable.rounded_light_widget_bg);

        // The birthday selector shows hint-coloured text until a date is set, matching the
        // first-name input.
        mBirthdaySelector.setTextColor(mFirstNameInput.getHintTextColors());
        mBtnMale.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mBtnFemale.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mBtnOtherGender.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

        // INVISIBLE keeps the message's space in the layout, so the form does not shift when an
        // error appears.
        mErrorMessageView.setVisibility(View.INVISIBLE);

        if (mEmailInput != null) {
            mEmailInput.setBackgroundResource(R.drawable.rounded_light_widget_bg);
        }

        if (mPasswordInput != null) {
            mPasswordInput.setBackgroundResource(R.drawable.rounded_light_widget_bg);
        }

        if (mTermsAndConditionCheckboxText != null) {
            mTermsAndConditionCheckboxText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
    }

    private void showLoading(boolean isLoading) {
        mSubmitText.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mLoadingProgressbar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Walks requiredFields in order and stops at the first failure. That field is styled as an
     * error and usually focused, the message is shown and the spinner hidden. Returns true only if
     * every listed field passes.
     */
    private boolean validateFields() {
        for (FormField field : requiredFields) {
            String error = null;
            switch (field) {
                case FIRST_NAME:
                    if (!Validators.isLatin1(mFirstNameInput.getText().toString())) {
                        mFirstNameInput.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                        mFirstNameInput.requestFocus();
                        error = getString(R.string.user_details_error_invalid_first_name);
                    }
                    break;
                case LAST_NAME:
                    if (!Validators.isLatin1(mLastNameInput.getText().toString())) {
                        mLastNameInput.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                        mLastNameInput.requestFocus();
                        error = getString(R.string.user_details_error_invalid_last_name);
                    }
                    break;
                case TERM_AND_CONDITIONS_AND_COOKIES_AGREED:
                    // A hidden checkbox always passes, which is how the settings page skips this
                    // check.
                    if (mTermsAndConditionCheckbox.getVisibility() == View.VISIBLE && !mTermsAndConditionCheckbox.isChecked()) {
                        error = getString(R.string.user_details_error_term_and_conditions_not_agreed);
                    }
                    break;
                case EMAIL:
                    // Skipped for users who already have a password login, matching the hidden
                    // email input on those pages.
                    if (!hasPasswordSet() && !Validators.isEmail(mEmailInput.getText().toString())) {
                        mEmailInput.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                        mEmailInput.requestFocus();
                        error = getString(R.string.user_details_error_invalid_email);
                    }
                    break;
                case PASSWORD:
                    if (!Validators.isValidPassword(mPasswordInput.getText().toString())) {
                        mPasswordInput.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                        mPasswordInput.requestFocus();
                        error = getString(R.string.create_user_invalid_password);
                    }
                    break;
                case POSTAL_CODE:
                    // Validity of the postal code depends only on Validators.isNumeric.
                    if (!Validators.isNumeric(mPostalCodeInput.getText().toString())) {
                        mPostalCodeInput.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                        mPostalCodeInput.requestFocus();
                        error = getString(R.string.user_details_error_invalid_postal_code);
                    }
                    break;
                case BIRTH_DATE:
                    if (user.getBirthdate() == null) {
                        mBirthdaySelector.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                        error = getString(R.string.user_details_error_invalid_birth_date);
                    } else {
                        // Under-15 users are rejected only when the app-wide age check is enabled;
                        // otherwise any set birthdate passes.
                        if (BaseApplication.getInstance().isAppAgeCheckEnabled() &&
                            user.ageAt(Calendar.getInstance()) < 15) {
                            mBirthdaySelector.setBackgroundResource(R.drawable.rounded_light_widget_error_bg);
                            error = getString(R.string.user_details_error_user_age_to_low);
                        }
                    }
                    break;
                case GENDER:
                    if (selectedGender() == null) {
                        mBtnMale.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_orange));
                        mBtnFemale.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_orange));
                        mBtnOtherGender.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_orange));
                        error = getString(R.string.user_details_error_gender_not_selected);
                    }
                    break;
            }

            // Only one error is ever shown, because the loop returns here.
            if (error != null) {
                mErrorMessageView.setText(error);
                mErrorMessageView.setVisibility(View.VISIBLE);
                showLoading(false);
                return false;
            }
        }

        return true;
    }

    /**
     * -1 is the id RadioGroup reports when nothing is checked.
     */
    private Gender selectedGender() {
        if (mGenderChoiceSelector.getCheckedRadioButtonId() == -1) {
            return null;
        } else {
            switch (mGenderChoiceSelector.getCheckedRadioButtonId()) {
                case R.id.complete_registration_gender_choice_female:
                    return Gender.FEMALE;
                case R.id.complete_registration_gender_choice_male:
                    return Gender.MALE;
                // Any other checked id, not only the "other" button, maps to OTHER.
                default:
                    return Gender.OTHER;
            }
        }
    }

    /**
     * Formats the stored 1-based year, month and day through the format_birthday_date resource,
     * coloured black and bold. A null birthdate shows the placeholder label instead.
     */
    private void updateBirthdayText() {
        if (user.getBirthdate() != null) {
            final String readableDate = getString(R.string.format_birthday_date,
                                                  user.getBirthdate().getYear(),
                                                  user.getBirthdate().getMonth(),
                                                  user.getBirthdate().getDay());
            SpannableString userDateOfBirthString = new SpannableString(readableDate);
            // indexOf(readableDate) on itself is 0, so both spans cover the whole string.
            userDateOfBirthString.setSpan(new ForegroundColorSpan(
                                                  ContextCompat.getColor(getActivity(), R.color.black)),
                                          readableDate.indexOf(readableDate), readableDate.length(),
                                          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            userDateOfBirthString.setSpan(new StyleSpan(Typeface.BOLD), 0, readableDate.length(),
                                          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mBirthdaySelector.setText(userDateOfBirthString);
        } else {
            mBirthdaySelector.setText(getString(R.string.user_details_birthday));
        }
    }

    public void setAccountActions(AccountActions accountActions) {
        this.accountActions = accountActions;
    }

    /**
     * isNewUser decides createUser versus updateUser, forces all regulations to be added, and
     * starts the consent checkboxes unchecked.
     */
    private enum PageType {
        COMPLETE_REGISTRATION(false), UPDATE_SETTINGS(false), CREATE_USER(true), CREATE_FB_USER(true);

        private final boolean isNewUser;

        PageType(boolean newUser) {
            isNewUser = newUser;
        }
    }

    /**
     * Kinds of checks validateFields can run; which ones run and in what order comes from the
     * array passed at creation.
     */
    private enum FormField {
        EMAIL,
        PASSWORD,
        FIRST_NAME,
        LAST_NAME,
        POSTAL_CODE,
        BIRTH_DATE,
        GENDER,
        TERM_AND_CONDITIONS_AND_COOKIES_AGREED
    }

    /**
     * Result of a create or update. onError gets a message that createSaveCallback matches against
     * known error strings.
     */
    interface AccountCallback {
        void onSuccess();

        void onError(String errorMessage);
    }

    /**
     * Host-provided bridge to account state and to the create, update and email-login actions. The
     * fragment calls it but does no networking for saving itself.
     */
    interface AccountActions {
        boolean isTermsAccepted();

        boolean isPrivacyAccepted();

        boolean isCookiesAccepted();

        boolean isNewsletterAccepted();

        void createUser(User user, AccountCallback saveCallback);

        void updateUser(User user, AccountCallback saveCallback);

        void startEmailLogin(String email);
    }
}
