/*
 * Hosts the login, registration and account-settings flow, showing one child screen at a time in
 * the login_page_content container and switching between them according to a PageState value.
 * Child screens call back into this class through the LoginActions, AccountActions, ConfirmDialog
 * and callback interfaces. This class runs the network work through LoginRepository and
 * userService and then either moves to another screen or ends the hosting activity. The current
 * PageState and the last UserLoginResponse are shared by every screen method and are saved and
 * restored across recreation. setupView must run first, because it picks the start state, builds
 * the repository and shows the first screen.
 */
package com.quanero.android.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.facebook.AccessToken;
import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.ConfirmDialog;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api2.ApiClient;
import com.quanero.android.common.models.User;
import com.quanero.android.login.authentication.LoginRepository;
import com.quanero.android.login.changevitalsetting.ChangeVitalSettingFragment;
import com.quanero.android.login.callback.LoginCallback;
import com.quanero.android.login.model.UserLoginResponse;
import com.quanero.android.login.model.UserResponse;

import se.quanero.android.R;

/**
 * Acts as the single coordinator for every child screen: it implements the child callback
 * interfaces, so children never talk to each other directly and every transition goes through one
 * of the show methods below.
 */
public class LoginPageFragment extends BaseFragment implements ConfirmDialog, ChooseLoginMethodFragment.LoginActions,
        UserDetailsFragment.AccountActions {
    public static final String TAG = "a";

    /**
     * Login result of the flow in progress. It is null until handleLoginResponse or createUser
     * stores one, and updateUser uses that null to tell a login-flow update apart from a plain
     * settings update.
     */
    private UserLoginResponse loginResponse;
    /**
     * The screen currently shown. Each show method sets it before adding the child, so the back
     * stack entry carries the new state's name, and it is saved in onSaveInstanceState.
     */
    private PageState pageState;
    /**
     * Built in setupView from userService; loginWithCredentials, checkUserExists and
     * loginWithFacebook use it, so those must not run before setupView.
     */
    private LoginRepository authenticator;

    /**
     * Each constant maps to exactly one show method in navigateTo. Its name() also labels back
     * stack entries, so renaming a constant changes those labels.
     */
    public enum PageState {
        CHECK_IF_USER_EXISTS_METHOD, CHOOSE_LOGIN_METHOD, COMPLETE_REGISTRATION, CREATE_USER, UPDATE_USER_SETTINGS, CHANGE_USER_PASSWORD, CHANGE_USER_EMAIL, VIDEO_AUTH_REQUIRED
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * Picks the start state in priority order: saved state (after recreation), then the
     * "extra.start_state" argument, then CHOOSE_LOGIN_METHOD. For example, after a rotation while
     * in CREATE_USER, the saved state wins even if the arguments ask for another start state.
     */
    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            loginResponse = savedInstanceState.getParcelable("bundle.user_response");
            pageState = (PageState) savedInstanceState.getSerializable("bundle.page_state");
        } else if (getArguments() != null && getArguments().getSerializable("extra.start_state") != null) {
            pageState = (PageState) getArguments().getSerializable("extra.start_state");
        } else {
            pageState = PageState.CHOOSE_LOGIN_METHOD;
        }

        // The repository must exist before navigateTo, because the first screen may call back into
        // the login methods right away.
        initAuthenticator();
        // On recreation the child manager has already restored the previous child, so the matching
        // show method finds it by tag and showPage skips adding it again.
        navigateTo(pageState);
    }

    /**
     * Activity results reach this parent fragment, so they are forwarded to whichever child
     * currently fills the container. With no child shown, the result is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.login_page_content);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the login response and page state under the same keys that setupView reads back; both
     * may be null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("bundle.user_response", loginResponse);

        outState.putSerializable("bundle.page_state", pageState);

        super.onSaveInstanceState(outState);

    }

    /**
     * Children are re-created by the fragment manager after recreation, so their listeners are
     * wired here on every attach rather than only when the show methods create them.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        if (childFragment instanceof UserDetailsFragment) {
            ((UserDetailsFragment) childFragment).setAccountActions(this);
        } else if (childFragment instanceof ChooseLoginMethodFragment){
            ((ChooseLoginMethodFragment) childFragment).setLoginActions(this);
        } else if (childFragment instanceof ForcedLoginFragment) {
            ((ForcedLoginFragment) childFragment).setListener(this);
        }
    }

    private void initAuthenticator() {
        authenticator = new LoginRepository(userService);
    }

    /**
     * All show methods share one pattern: reuse the child with the given tag only when pageState
     * already equals the target state, otherwise build a new instance. For example, calling this
     * twice in a row reuses the existing child the second time, whereas coming from CREATE_USER
     * builds a fresh one.
     */
    private void showCheckUsersExist() {
        Fragment checkUserExistsFragment = (pageState == PageState.CHECK_IF_USER_EXISTS_METHOD)
                && getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_CHECK_USERS_EXISTS") != null
                ? (ChooseLoginMethodFragment) getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_CHECK_USERS_EXISTS")
                : ChooseLoginMethodFragment.newCheckUserInstance(true);

        // Assigned before showPage so addToBackStack records this state's name, not the previous
        // one.
        pageState = PageState.CHECK_IF_USER_EXISTS_METHOD;
        showPage(checkUserExistsFragment, getString(R.string.login_create_user_title), "FRAGMENT_TAG_CHECK_USERS_EXISTS");
    }

    /**
     * Pre-fills a new-user form with the email that was just found to be unregistered (see
     * checkUserExists).
     */
    private void showCreateUser(String email) {
        Fragment userDetailsFragment = (pageState == PageState.CREATE_USER)
                && getChildFragmentManager().findFragmentByTag(UserDetailsFragment.TAG) != null
                ? (UserDetailsFragment) getChildFragmentManager().findFragmentByTag(UserDetailsFragment.TAG)
                : UserDetailsFragment.forNewUserWithEmail(email);

        pageState = PageState.CREATE_USER;
        showPage(userDetailsFragment, getString(R.string.login_create_user_title), UserDetailsFragment.TAG);
    }

    /**
     * Uses the user from the current login response; if there is none, the form is built with a
     * null user.
     */
    private void showCompleteRegistration() {
        Fragment userDetailsFragment = (pageState == PageState.COMPLETE_REGISTRATION)
                && getChildFragmentManager().findFragmentByTag(UserDetailsFragment.TAG) != null
                ? (UserDetailsFragment) getChildFragmentManager().findFragmentByTag(UserDetailsFragment.TAG)
                : UserDetailsFragment.forCompleteRegistration(loginResponse != null ? loginResponse.getUser() : null);

        pageState = PageState.COMPLETE_REGISTRATION;
        showPage(userDetailsFragment, getString(R.string.login_complete_registation_title), UserDetailsFragment.TAG);
    }

    /**
     * Shares the tag and state with showCreateUser, so whichever create-user form is already shown
     * in CREATE_USER is reused, whatever data it was built with.
     */
    private void showEmptyCreateUser() {
        Fragment userDetailsFragment = (pageState == PageState.CREATE_USER)
                && getChildFragmentManager().findFragmentByTag(UserDetailsFragment.TAG) != null
                ? (UserDetailsFragment) getChildFragmentManager().findFragmentByTag(UserDetailsFragment.TAG)
                : UserDetailsFragment.forNewUser();

        pageState = PageState.CREATE_USER;
        showPage(userDetailsFragment, getString(R.string.login_create_user_title), UserDetailsFragment.TAG);
    }

    /**
     * Builds the form from the user details returned by the Facebook login but shows the
     * complete-registration title.
     */
    private void showCreateUserWithUser(User user) {
        Fragment userDetailsFragment = (pageState == PageState.CREATE_USER)
                && getChildFragmentManager().findFragmentByTag(UserDetailsFragment.TAG) != null
                ? (UserDetailsFragment) getChildFragmentManager().findFragmentByTag(UserDetailsFragment.TAG)
                : UserDetailsFragment.forFacebookUser(user);

        pageState = PageState.CREATE_USER;
        showPage(userDetailsFragment, getString(R.string.login_complete_registation_title), UserDetailsFragment.TAG);
    }

    /**
     * Uses a different tag from showChooseLoginMethodWithMessage, so the plain and the
     * email-prefilled variants are looked up separately even though both set CHOOSE_LOGIN_METHOD.
     */
    private void showChooseLoginMethod() {
        Fragment chooseLoginMethodFragment = (pageState == PageState.CHOOSE_LOGIN_METHOD)
                && getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_CHOOSE_LOG_IN") != null ?
                (ChooseLoginMethodFragment) getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_CHOOSE_LOG_IN") :
                ChooseLoginMethodFragment.newInstance();
        pageState = PageState.CHOOSE_LOGIN_METHOD;
        showPage(chooseLoginMethodFragment, getString(R.string.navigation_login), "FRAGMENT_TAG_CHOOSE_LOG_IN");
    }

    /**
     * Reuse requires state CHOOSE_LOGIN_METHOD and a child under the user-already-exists tag;
     * coming from the plain chooser, the state matches but the tag lookup fails, so a new instance
     * with the email is added.
     */
    private void showChooseLoginMethodWithMessage(String email) {
        Fragment userAlreadyExistsFragment = (pageState == PageState.CHOOSE_LOGIN_METHOD)
                && getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_USER_ALREADY_EXISTS") != null ?
                (ChooseLoginMethodFragment) getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_USER_ALREADY_EXISTS") :
                ChooseLoginMethodFragment.newInstanceWithEmail(email);
        pageState = PageState.CHOOSE_LOGIN_METHOD;
        showPage(userAlreadyExistsFragment, getString(R.string.navigation_login), "FRAGMENT_TAG_USER_ALREADY_EXISTS");
    }

    /**
     * An empty or null token selects the update-password variant and title; a non-empty token
     * selects the reset variant and the restore title.
     */
    private void showChangePassword(String resetToken) {
        Fragment changePasswordFragment = (pageState == PageState.CHANGE_USER_PASSWORD)
                && getChildFragmentManager().findFragmentByTag(ChangeVitalSettingFragment.LOG_TAG) != null ?
                (ChangeVitalSettingFragment) getChildFragmentManager().findFragmentByTag(ChangeVitalSettingFragment.LOG_TAG) :
                (TextUtils.isEmpty(resetToken) ?
                        ChangeVitalSettingFragment.newUpdatePasswordInstance() :
                        ChangeVitalSettingFragment.newResetPasswordInstance(resetToken));
        pageState = PageState.CHANGE_USER_PASSWORD;
        showPage(changePasswordFragment,
                getString(TextUtils.isEmpty(resetToken) ? R.string.change_password_title : R.string.change_password_restore_title),
                ChangeVitalSettingFragment.LOG_TAG);
    }

    /**
     * Shares the ChangeVitalSettingFragment tag with the password screen, but reuse also requires
     * state CHANGE_USER_EMAIL, so a password child is never reused for email.
     */
    private void showChangeEmail() {
        Fragment changeEmailFragment = (pageState == PageState.CHANGE_USER_EMAIL)
                && getChildFragmentManager().findFragmentByTag(ChangeVitalSettingFragment.LOG_TAG) != null ?
                (ChangeVitalSettingFragment) getChildFragmentManager().findFragmentByTag(ChangeVitalSettingFragment.LOG_TAG) :
                        ChangeVitalSettingFragment.newChangeEmailInstance();
        pageState = PageState.CHANGE_USER_EMAIL;
        showPage(changeEmailFragment, getString(R.string.change_email_title), ChangeVitalSettingFragment.LOG_TAG);
    }

    /**
     * Builds the settings form from the user stored through utils.
     */
    private void showUserSettings() {
        Fragment updateUserFragment = (pageState == PageState.UPDATE_USER_SETTINGS)
                && getChildFragmentManager().findFragmentByTag(UserDetailsFragment.TAG) != null
                ? (UserDetailsFragment) getChildFragmentManager().findFragmentByTag(UserDetailsFragment.TAG)
                : UserDetailsFragment.forSettingsUpdate(utils.getUser());

        pageState = PageState.UPDATE_USER_SETTINGS;
        showPage(updateUserFragment, getString(R.string.user_details_title), UserDetailsFragment.TAG);
    }

    /**
     * The bundle comes from the "BUNDLE_VIDEO" argument and is passed on as the child's arguments.
     */
    private void showForcedLogin(Bundle bundle) {
        ForcedLoginFragment fragment = (pageState == PageState.VIDEO_AUTH_REQUIRED)
                && getChildFragmentManager().findFragmentByTag("ForcedLoginFragment") != null
                ? (ForcedLoginFragment) getChildFragmentManager().findFragmentByTag("ForcedLoginFragment")
                : new ForcedLoginFragment();

        if (!fragment.isAdded()) {
            fragment.setArguments(bundle);
        }
        pageState = PageState.VIDEO_AUTH_REQUIRED;
        showPage(fragment, getString(R.string.myviafree_login_button_text), "ForcedLoginFragment");
    }

    /**
     * Only updates the field and shows nothing; the next show method compares against this value
     * when deciding whether to reuse a child.
     */
    public void setPageState(PageState pageState) {
        this.pageState = pageState;
    }

    /**
     * The title is set only when the host activity is a LoginActivityContainer. Already-added
     * fragments are skipped, which is what keeps restored or reused children from being added
     * twice.
     */
    private void showPage(Fragment fragment, String fragmentTitle, String fragmentTag) {

        if (getActivity() != null && getActivity() instanceof LoginActivityContainer) {
            getActivity().setTitle(fragmentTitle);
        }
        if (!fragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.login_page_content, fragment, fragmentTag)
                    .addToBackStack(pageState.name())
                    .commit();
        }
    }

    /**
     * Forwards the listener to the shown child when it is a ConfirmDialog; otherwise there is
     * nothing to confirm and the listener fires at once.
     */
    @Override
    public void setOnConfirmListener(OnConfirmListener listener) {
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.login_page_content);
        if (currentFragment instanceof ConfirmDialog) {
            ((ConfirmDialog) currentFragment).setOnConfirmListener(listener);
        } else {
            listener.onConfirm();
        }
    }

    /**
     * CHANGE_USER_PASSWORD and VIDEO_AUTH_REQUIRED read their data from the fragment arguments, so
     * starting in those states needs arguments set on this fragment.
     */
    private void navigateTo(PageState state) {
        switch (state) {
            case CHOOSE_LOGIN_METHOD:
                showChooseLoginMethod();
                break;
            case CREATE_USER:
                showEmptyCreateUser();
                break;
            case COMPLETE_REGISTRATION:
                showCompleteRegistration();
                break;
            case UPDATE_USER_SETTINGS:
                showUserSettings();
                break;
            case CHANGE_USER_PASSWORD:
                showChangePassword(getArguments().getString("extra.change_password_token"));
                break;
            case CHANGE_USER_EMAIL:
                showChangeEmail();
                break;
            case CHECK_IF_USER_EXISTS_METHOD:
                showCheckUsersExist();
                break;
            case VIDEO_AUTH_REQUIRED:
                showForcedLogin(getArguments().getBundle("BUNDLE_VIDEO"));
                break;
        }
    }

    /**
     * The access token comes from utils when non-empty, then from the current login response, and
     * otherwise stays an empty string.
     */
    @Override
    public void updateUser(User user, UserDetailsFragment.AccountCallback callback) {
        if (userService.hasCompleteProfile(user)) {
            String token = "";
            if (!TextUtils.isEmpty(utils.getAuthToken())) {
                token = utils.getAuthToken();
            } else if (loginResponse != null) {
                token = loginResponse.getAccessToken();
            }
            userService.updateUser(user, token, new RestService.Callback<UserResponse>() {
                @Override
                public void onSuccess(UserResponse result) {
                    // Callbacks arrive asynchronously, so every handler checks that the activity
                    // is still alive before touching the UI or the caller's callback.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // A non-null login response means the update is part of a login or
                        // registration: the updated user is merged into that response, the whole
                        // response is saved and the flow ends. Otherwise only the user is saved
                        // and the caller is told it succeeded.
                        if (loginResponse != null) {
                            String authAction = pageState == PageState.COMPLETE_REGISTRATION ? "sign up" : "logged in";
                            gaTracker.trackAuthenticationResponse(authAction, "success");
                            loginResponse.setUser(result.getUser());
                            utils.saveLogin(loginResponse);
                            finishLoginFlow();
                        } else {
                            utils.saveUser(result.getUser());
                            callback.onSuccess();
                        }
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // The status code is tracked only during a login flow and only for
                    // ApiClient.ApiException; as in createUser, the caller gets an ApiException's
                    // detail (its error code) and any other error's message.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (loginResponse != null && error instanceof ApiClient.ApiException) {
                            String authAction = pageState == PageState.COMPLETE_REGISTRATION ? "signed up" : "logged in";
                            gaTracker.trackAuthenticationResponse(authAction, String.valueOf(((ApiClient.ApiException)error).getStatusCode()));
                        }
                        callback.onError(error instanceof ApiClient.ApiException ? ((ApiClient.ApiException) error).getDetail() : error.getMessage());
                    }
                }
            });
        } else {
            callback.onError(getString(R.string.login_error_all_fields_not_set));
        }
    }

    /**
     * Ends the hosting activity unless it is already finishing; when the launching intent carried
     * "BUNDLE_VIDEO", that intent is also returned as the activity result.
     */
    private void finishLoginFlow() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("BUNDLE_VIDEO")) {
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            }
            getActivity().finish();
        }
    }

    /**
     * On success the new response replaces loginResponse and is saved before the activity
     * finishes.
     */
    @Override
    public void createUser(User user, UserDetailsFragment.AccountCallback callback) {
        if (userService.hasCompleteProfile(user)) {
            RestService.Callback<UserLoginResponse> videoRepositoryCallback = new RestService.Callback<UserLoginResponse>() {
                @Override
                public void onSuccess(UserLoginResponse loginResponse) {
                    // Success is acted on only inside a LoginActivityContainer; in any other host
                    // the response is not stored and the caller's callback is not invoked.
                    if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof LoginActivityContainer) {
                        gaTracker.trackAuthenticationResponse("sign up", "success");
                        LoginPageFragment.this.loginResponse = loginResponse;
                        utils.saveLogin(LoginPageFragment.this.loginResponse);
                        finishLoginFlow();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // ApiClient.ApiException errors are reported with their detail text, and
                        // other errors with their message.
                        if (error instanceof ApiClient.ApiException) {
                            gaTracker.trackAuthenticationResponse("signed up", String.valueOf(((ApiClient.ApiException)error).getStatusCode()));
                            callback.onError(((ApiClient.ApiException) error).getDetail());
                        } else {
                            callback.onError(error.getMessage());
                        }
                    }
                }
            };

            if (TextUtils.isEmpty(user.getFbAccessToken())) {
                userService.createUserWithPassword(user, videoRepositoryCallback);
            } else {
                userService.createUserWithFacebook(user, videoRepositoryCallback);
            }
        } else {
            callback.onError(getString(R.string.login_error_all_fields_not_set));
        }
    }

    /**
     * Jumps straight to the email-prefilled chooser without checking whether the account exists.
     */
    @Override
    public void startEmailLogin(String email) {
        showChooseLoginMethodWithMessage(email);
    }

    /**
     * Success notifies the caller first and then hands the response to handleLoginResponse, which
     * may end the activity or move to complete registration.
     */
    @Override
    public void loginWithCredentials(String email, String password, LoginResultCallback callback) {
        authenticator.login(email, password, new LoginCallback() {
            @Override
            public void onSuccess(UserLoginResponse user) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    callback.onSuccess();
                    handleLoginResponse(user);
                }
            }

            @Override
            public void onError(LoginError error, Throwable throwable) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (throwable instanceof ApiClient.ApiException) {
                        gaTracker.trackAuthenticationResponse("logged in", String.valueOf(((ApiClient.ApiException)throwable).getStatusCode()));
                    }
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * The caller's callback goes to the repository alongside the existence callback; this class
     * only chooses the next screen: the create-user form for an unknown email, the email chooser
     * for a known one.
     */
    @Override
    public void checkUserExists(final String email, final LoginResultCallback callback) {
        authenticator.checkEmail(email, new UserExistsCallback() {
            @Override
            public void onUserNotFound() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showCreateUser(email);
                }
            }

            @Override
            public void onUserExists() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showChooseLoginMethodWithMessage(email);
                }
            }
        }, callback);
    }

    /**
     * The Facebook login has four outcomes: new user details go to the create-user form, an
     * existing email goes to the email chooser, a full login response goes to handleLoginResponse,
     * and errors go to the caller's AccessTokenCallback.
     */
    @Override
    public void loginWithFacebook(AccessToken token, AccessTokenCallback callback) {
        authenticator.loginWithFacebook(token, new SocialLoginCallback() {

            @Override
            public void onNewUserDetails(User fbUser) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showCreateUserWithUser(fbUser);
                }
            }

            @Override
            public void onUserAlreadyExists(String email) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showChooseLoginMethodWithMessage(email);
                }
            }

            @Override
            public void onSuccess(UserLoginResponse user) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    handleLoginResponse(user);
                }
            }

            @Override
            public void onError(LoginError error, Throwable throwable) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (throwable instanceof ApiClient.ApiException) {
                        gaTracker.trackAuthenticationResponse("logged in", String.valueOf(((ApiClient.ApiException)throwable).getStatusCode()));
                    }
                    callback.onAccessTokenResult(error);
                }
            }
        });
    }

    /**
     * Stores the response first so showCompleteRegistration can build its form from it. When
     * userService.isRegistrationComplete holds for the user, the response is saved and the flow ends
     * (only inside a LoginActivityContainer); otherwise the complete-registration screen is shown.
     */
    private void handleLoginResponse(UserLoginResponse user) {
        loginResponse = user;

        if (userService.isRegistrationComplete(loginResponse.getUser())) {
            gaTracker.trackAuthenticationResponse("logged in", "success");
            utils.saveLogin(user);
            if (getActivity() != null && getActivity() instanceof LoginActivityContainer) {
                finishLoginFlow();
            }
        } else {
            showCompleteRegistration();
        }
    }

    /**
     * Create-account requests always go through the existence check screen first, never straight
     * to the form.
     */
    @Override
    public void onCreateAccountRequested() {
        showCheckUsersExist();
    }

    @Override
    public void onExistingUserRequested() {
        showChooseLoginMethod();
    }

    /**
     * The four acceptance queries share one rule: false when neither utils nor the login response
     * holds a user, otherwise a userService query on the utils user, falling back to the login
     * response's user.
     */
    @Override
    public boolean isNewsletterAccepted() {
        if (utils.getUser() == null && (loginResponse == null || loginResponse.getUser() == null)) {
            return false;
        }
        // The null guard above ensures that when utils has no user, loginResponse and its user are
        // non-null here.
        return userService.isNewsletterAccepted(utils.getUser() != null ? utils.getUser() : loginResponse.getUser());
    }

    @Override
    public boolean isTermsAccepted() {
        if (utils.getUser() == null && (loginResponse == null || loginResponse.getUser() == null)) {
            return false;
        }
        // Same fallback order as isNewsletterAccepted.
        return userService.isTermsAccepted(utils.getUser() != null ? utils.getUser() : loginResponse.getUser());
    }

    @Override
    public boolean isPrivacyAccepted() {
        if (utils.getUser() == null && (loginResponse == null || loginResponse.getUser() == null)) {
            return false;
        }
        // Same fallback order as isNewsletterAccepted.
        return userService.isPrivacyAccepted(utils.getUser() != null ? utils.getUser() : loginResponse.getUser());
    }

    @Override
    public boolean isCookiesAccepted() {
        if (utils.getUser() == null && (loginResponse == null || loginResponse.getUser() == null)) {
            return false;
        }
        // Same fallback order as isNewsletterAccepted.
        return userService.isCookiePolicyAccepted(utils.getUser() != null ? utils.getUser() : loginResponse.getUser());
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_login_content;
    }

    /**
     * Reports the outcome of a Facebook login back to the caller; only the error path in
     * loginWithFacebook invokes it.
     */
    public interface AccessTokenCallback {
        void onAccessTokenResult(LoginCallback.LoginError errorResult);
    }

    /**
     * Adds the two Facebook outcomes that do not yield a login response: user details for a new
     * account, and the email of an account that already exists.
     */
    public interface SocialLoginCallback extends LoginCallback {
        void onNewUserDetails(User fbUser);

        void onUserAlreadyExists(String email);
    }

    /**
     * Only one of the two methods is called per check; checkUserExists uses the choice to pick the
     * next screen.
     */
    public interface UserExistsCallback {
        void onUserNotFound();

        void onUserExists();
    }

    /**
     * Used by the email login and existence check; onSuccess signals only that the request
     * succeeded, and navigation is handled here.
     */
    public interface LoginResultCallback {
        void onSuccess();

        void onFailure(LoginCallback.LoginError error);
    }
}
