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
 * Only fetchUser returns an l. The other network-style operations report through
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
    boolean isAccountLinked(User account);

    void createUserWithPassword(User account, Callback<UserLoginResponse> callback);

    boolean hasLoginMethod(User account);

    boolean isEmailVerified(User account);

    boolean isFacebookUser(User account);

    boolean isGuest(User account);

    boolean isPasswordSet(User account);

    void loginWithEmail(String email, String password, Callback<UserLoginResponse> callback);

    void loginWithFacebook(String facebookToken, Callback<UserLoginResponse> callback);

    void createUserWithFacebook(User account, Callback<UserLoginResponse> callback);

    /**
     * The success payload is typed Object, so callers can rely only on whether onSuccess or
     * onError was called.
     */
    void requestPasswordReset(String email, Callback<Object> callback);

    void resetPassword(String token, String password, Callback<Object> callback);

    void setUserPassword(User account, String password, Callback<UserResponse> callback);

    /**
     * The whole account is passed here, while updateUserEmail and updateUserName identify the user
     * only by its id string.
     */
    void updateUserDetails(User account, String email, String firstName, String lastName, Callback<UserResponse> callback);

    void getUser(String userId, String accessToken, Callback<UserResponse> callback);

    void updateUserName(String userId, String username, Callback<UserResponse> callback);

}
