package com.quanero.android.common.data.rest.api;

import io.reactivex.Observable;

import com.quanero.android.common.data.rest.api.RestService.Callback;
import com.quanero.android.common.models.User;
import com.quanero.android.login.model.PasswordPolicyResponse;
import com.quanero.android.login.model.UserLoginResponse;
import com.quanero.android.login.model.UserResponse;

/**
 * Declares the user-account operations: fetching a user, checking email registration, logging in
 * by email, Facebook or account, registration, password reset and setting, and profile updates.
 * Only updateUserEmail returns an Observable. The other network-style operations report through
 * RestService.Callback, and clearSession returns nothing. The boolean methods answer questions
 * about a User object passed in, with no callback.
 */
public interface UserService {
    /**
     * Changes the logged-in user's email (the password confirms it). Unlike the rest of the
     * interface, the result comes back as an Observable rather than through a Callback.
     */
    Observable<UserResponse> updateUserEmail(String email, String password, String accessToken);

    void checkEmailRegistered(String email, Callback<PasswordPolicyResponse> callback);

    void clearSession(String accessToken);

    /**
     * This and the other boolean checks return directly from the given User, with no callback or
     * error path.
     */
    boolean isPrivacyAccepted(User account);

    void createUserWithPassword(User account, Callback<UserLoginResponse> callback);

    boolean isCookiePolicyAccepted(User account);

    boolean hasCompleteProfile(User account);

    boolean isRegistrationComplete(User account);

    boolean isTermsAccepted(User account);

    boolean isNewsletterAccepted(User account);

    void loginWithEmail(String email, String password, Callback<UserLoginResponse> callback);

    void loginWithFacebook(String facebookToken, Callback<UserLoginResponse> callback);

    void createUserWithFacebook(User account, Callback<UserLoginResponse> callback);

    /**
     * The success payload is typed Object, so callers can rely only on whether onSuccess or
     * onError was called.
     */
    void requestPasswordReset(String email, Callback<Object> callback);

    void resetPassword(String token, String password, Callback<Object> callback);

    void updateUser(User account, String accessToken, Callback<UserResponse> callback);

    /**
     * The whole account is passed here, while updateUserEmail and refreshSessionUser identify the user
     * by its tokens.
     */
    void changePassword(User account, String idToken, String password, String passwordConfirmation, Callback<UserResponse> callback);

    void getUser(String userId, String accessToken, Callback<UserResponse> callback);

    void refreshSessionUser(String idToken, String refreshToken, Callback<UserResponse> callback);

}
