/*
 * Turns the user REST service's asynchronous replies into the login screen's callbacks. Email and
 * Facebook logins both pass a successful reply through notifyResult and map failures to a
 * LoginError through toLoginError. A Facebook login that gets a 404 is not reported as an error.
 * Instead it starts a Graph profile request, and FacebookProfileCallback then decides whether the
 * person is new or already registered.
 */
package com.quanero.android.login.authentication;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.quanero.android.BaseApplication;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.data.rest.api2.ApiClient;
import com.quanero.android.login.LoginPageFragment;
import com.quanero.android.login.callback.LoginCallback;
import com.quanero.android.login.callback.LoginCallback.LoginError;
import com.quanero.android.login.model.PasswordPolicyResponse;
import com.quanero.android.login.model.UserLoginResponse;

import java.net.HttpURLConnection;

import se.quanero.android.R;

/**
 * Mediator class between the restServer and loginFragment.
 */
public class LoginRepository {

    /**
     * Package-private so that FacebookProfileCallback can run its own email check through the same
     * client.
     */
    final UserService restClient;

    public LoginRepository(UserService restClient) {
        this.restClient = restClient;
    }

    /**
     * Reports to two callbacks: resultCallback says only whether the request itself worked, and
     * callback says whether the email is taken.
     */
    public void checkEmail(final String email, final LoginPageFragment.UserExistsCallback callback, final LoginPageFragment.LoginResultCallback resultCallback) {
        restClient.checkEmailRegistered(email, new RestService.Callback<PasswordPolicyResponse>() {
            @Override
            public void onSuccess(PasswordPolicyResponse result) {
                // Called before the branch, so the caller learns the request completed before it
                // hears either outcome.
                resultCallback.onSuccess();
                // An available email means no account uses it, so that case is reported as the
                // user not being found.
                if (result.isAvailable()) {
                    callback.onUserNotFound();
                } else {
                    callback.onUserExists();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Every failure, HTTP errors included, becomes UNKNOWN here, because toLoginError
                // is not used.
                resultCallback.onFailure(LoginCallback.LoginError.UNKNOWN);
            }
        });
    }

    public void login(String email, String password, final LoginCallback callback) {
        restClient.loginWithEmail(email, password, new RestService.Callback<UserLoginResponse>() {
            @Override
            public void onSuccess(UserLoginResponse result) {
                notifyResult(result, callback);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(toLoginError(throwable), throwable);
            }
        });
    }

    /**
     * callback is handed to notifyResult as a LoginCallback, so a SocialLoginCallback is one and
     * also takes the profile-based outcomes.
     */
    public void loginWithFacebook(final AccessToken accessToken, final LoginPageFragment.SocialLoginCallback callback) {
        restClient.loginWithFacebook(accessToken.getToken(), new RestService.Callback<UserLoginResponse>() {
            @Override
            public void onSuccess(UserLoginResponse result) {
                notifyResult(result, callback);
            }

            @Override
            public void onError(Throwable throwable) {
                final LoginCallback.LoginError loginError = toLoginError(throwable);
                switch (loginError) {
                    // Only NOT_FOUND leads on to the Graph request, and the callback then gets
                    // onNewUserDetails or onUserAlreadyExists instead of onError.
                    case NOT_FOUND:
                        //The user has a fb-account but has not logged in/registered a quanero account
                        fetchFacebookProfile(accessToken, callback);
                        break;
                    default:
                        callback.onError(loginError, throwable);
                        break;
                }
            }
        });
    }

    private void fetchFacebookProfile(final AccessToken accessToken, final LoginPageFragment.SocialLoginCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new FacebookProfileCallback(this, callback, accessToken));

        // The Graph fields come from a string array resource, joined into one comma-separated
        // value.
        final String fieldsStr = TextUtils.join(",", BaseApplication.getInstance().getResources().getStringArray(R.array.facebook_graph_api_fields));
        Bundle parameters = new Bundle();
        parameters.putString("fields", fieldsStr);

        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Anything other than an ApiException, or a status with no case below, stays UNKNOWN. For
     * example, 400 with detail INVALID_PASSWORD gives INVALID_PASSWORD, 400 with any other detail
     * gives UNKNOWN, and 401 gives UNAUTHORIZED.
     */
    private LoginError toLoginError(Throwable throwable) {
        LoginError loginError = LoginError.UNKNOWN;
        if (throwable instanceof ApiClient.ApiException) {
            ApiClient.ApiException apiException = (ApiClient.ApiException) throwable;

            // 404 is checked before the switch and maps to NOT_FOUND whatever the detail is.
            if (apiException.getStatusCode() == 404) {
                loginError = LoginError.NOT_FOUND;
            } else {
                switch (((ApiClient.ApiException) throwable).getStatusCode()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        loginError = LoginError.UNAUTHORIZED;
                        break;
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        final String detail = apiException.getDetail();
                        // TextUtils.equals accepts a null detail, which simply matches neither
                        // value.
                        if (TextUtils.equals(detail, LoginError.INVALID_EMAIL.getValue())) {
                            loginError = LoginError.INVALID_EMAIL;
                        } else if (TextUtils.equals(detail, LoginError.INVALID_PASSWORD.getValue())) {
                            loginError = LoginError.INVALID_PASSWORD;
                        }
                        break;
                }
            }
        }
        return loginError;
    }

    /**
     * A null reply, or a reply without a user, becomes UNKNOWN with a new message-less Throwable,
     * so callers still get a non-null cause.
     */
    private void notifyResult(UserLoginResponse userLoginResponse, LoginCallback callback) {
        if (userLoginResponse == null || userLoginResponse.getUser() == null) {
            callback.onError(LoginError.UNKNOWN, new Throwable());
        } else {
            callback.onSuccess(userLoginResponse);
        }
    }
}
