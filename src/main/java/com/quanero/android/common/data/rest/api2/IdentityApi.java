/*
 * Declares Retrofit definitions for the identity HTTP endpoints: account creation with a password
 * or Facebook, login sessions, access-token refresh and validation, password tokens, resets and
 * changes, user fetch and update, registration checks, and session deletion. Every fixed path
 * starts with "/", so Retrofit resolves it against the host root and drops any path in the base
 * URL. Most methods return a Call to run with execute or enqueue, while a few return an Observable. Calls that
 * need authorization take the token as a per-call Authorization header.
 */
package com.quanero.android.common.data.rest.api2;

import io.reactivex.Observable;

import com.quanero.android.common.models.User;
import com.quanero.android.login.changevitalsetting.ChangePasswordRequest;
import com.quanero.android.login.changevitalsetting.ResetPasswordRequest;
import com.quanero.android.login.model.AccessTokenRequest;
import com.quanero.android.login.model.AccessTokenResponse;
import com.quanero.android.login.model.CredentialsRequest;
import com.quanero.android.login.model.FacebookLoginRequest;
import com.quanero.android.login.model.LoginRequest;
import com.quanero.android.login.model.PasswordPolicyResponse;
import com.quanero.android.login.model.RefreshTokenRequest;
import com.quanero.android.login.model.SessionResponse;
import com.quanero.android.login.model.UpdateUserRequestBody;
import com.quanero.android.login.model.UserLoginResponse;
import com.quanero.android.login.model.UserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface IdentityApi {
    @PUT("/identity/quanero/passwords")
    Call<String> resetPassword(@Body ResetPasswordRequest resetPasswordRequest);

    /**
     * The User object itself is serialized as the request body.
     */
    @POST("/identity/quanero/auth/pwd/users")
    Call<UserLoginResponse> createUserWithPassword(@Body User user);

    /**
     * The same PATCH-with-token style as updateUser, but the result comes back as an Observable instead of
     * a Call.
     */
    @PATCH("/identity/quanero/users/{userId}/email")
    Observable<UserResponse> updateEmail(@Path("userId") String userId, @Header("Authorization") String accessToken, @Body CredentialsRequest credentialsRequest);

    /**
     * The target comes entirely from the url argument; an absolute URL overrides the configured
     * base URL.
     */
    @GET
    Observable<String> fetchUrl(@Url String url, @Header("Authorization") String accessToken);

    @POST("/identity/quanero/auth/fb/sessions")
    Call<UserLoginResponse> loginWithFacebook(@Body FacebookLoginRequest loginRequest);

    @POST("/identity/quanero/auth/pwd/sessions")
    Call<UserLoginResponse> loginWithEmail(@Body LoginRequest loginRequest);

    /**
     * The refresh token travels in the JSON body, not in an Authorization header.
     */
    @POST("/identity/quanero/auth/access-tokens")
    Call<AccessTokenResponse> refreshAccessToken(@Body RefreshTokenRequest refreshTokenRequest);

    @POST("/identity/quanero/auth/access-token/validate")
    Call<SessionResponse> validateAccessToken(@Body AccessTokenRequest accessTokenRequest);

    @POST("/identity/quanero/emails/{email}/user/password-token")
    Call<String> requestPasswordToken(@Path("email") String email);

    /**
     * The header value is sent as given, so any scheme prefix must already be part of accessToken.
     */
    @GET("/identity/quanero/users/{userId}")
    Call<UserResponse> getUser(@Path("userId") String userId, @Header("Authorization") String accessToken);

    @PUT("/identity/quanero/users/{userId}/password")
    Call<UserResponse> changePassword(@Path("userId") String userId, @Header("Authorization") String accessToken, @Body ChangePasswordRequest changePasswordRequest);

    @PATCH("/identity/quanero/users/{userId}")
    Call<UserResponse> updateUser(@Path("userId") String userId, @Header("Authorization") String accessToken, @Body UpdateUserRequestBody updateUserRequestBody);

    @GET("/identity/quanero/emails/{email}/user/allowed-to-register")
    Call<PasswordPolicyResponse> checkRegistrationAllowed(@Path("email") String email);

    @HTTP(hasBody = true, method = "DELETE", path = "/identity/quanero/auth/session")
    Call<String> deleteSession(@Body RefreshTokenRequest refreshTokenRequest);

    @POST("/identity/quanero/auth/fb/users")
    Call<UserLoginResponse> createUserWithFacebook(@Body User user);

    /**
     * The same as fetchUrl, but no Authorization header is added.
     */
    @GET
    Observable<String> fetchPlainUrl(@Url String url);
}
