package com.quanero.android.common.data.rest.api;

import io.reactivex.Observable;

import com.quanero.android.common.data.rest.api.RestService.Callback2;
import com.quanero.android.common.models.User;
import com.quanero.android.login.model.PasswordPolicyResponse;
import com.quanero.android.login.model.UserLoginResponse;
import com.quanero.android.login.model.UserResponse;

/**
 * Declares the user-account operations: fetching a user, checking email registration, logging in
 * by email, Facebook or account, registration, password reset and setting, and profile updates.
 * Only fetchUser returns an l. The other network-style operations report through
 * RestService.Callback2, and clearSession returns nothing. The boolean methods answer questions
 * about a User object passed in, with no callback.
 */
public interface UserService {
    /**
     * Changes the logged-in user's email (the password confirms it). Unlike the rest of the
     * interface, the result comes back as an Observable rather than through a Callback2.
     */
    Observable<UserResponse> updateUserEmail(String email, String password, String accessToken);

    void checkEmailRegistered(String email, Callback2<PasswordPolicyResponse> callback);

    void clearSession(String accessToken);

    /**
     * This and the other boolean checks return directly from the given User, with no callback or
     * error path.
     */
    boolean isAccountLinked(User account);

    void loginUser(User account, Callback2<UserLoginResponse> callback);

    boolean hasLoginMethod(User account);

    boolean isEmailVerified(User account);

    boolean isFacebookUser(User account);

    boolean isGuest(User account);

    boolean isPasswordSet(User account);

    void loginWithEmail(String email, String password, Callback2<UserLoginResponse> callback);

    void loginWithFacebook(String facebookToken, Callback2<UserLoginResponse> callback);

    void registerUser(User account, Callback2<UserLoginResponse> callback);

    /**
     * The success payload is typed Object, so callers can rely only on whether onSuccess or
     * onError was called.
     */
    void requestPasswordReset(String email, Callback2<Object> callback);

    void resetPassword(String token, String password, Callback2<Object> callback);

    void setUserPassword(User account, String password, Callback2<UserResponse> callback);

    /**
     * The whole account is passed here, while updateUserEmail and updateUserName identify the user
     * only by its id string.
     */
    void updateUserDetails(User account, String email, String firstName, String lastName, Callback2<UserResponse> callback);

    void getUser(String userId, String accessToken, Callback2<UserResponse> callback);

    void updateUserName(String userId, String username, Callback2<UserResponse> callback);

}
