/*
 * Contract for the signed-in session: reading and saving the auth token, refresh token and user,
 * checking login state, and logging out.
 */
package com.quanero.android.common.session;

import android.app.Activity;

import com.quanero.android.common.models.User;
import com.quanero.android.login.model.UserLoginResponse;

public interface LoginSession {
    String getAuthToken();

    String getRefreshToken();

    User getUser();

    void saveLogin(UserLoginResponse loginResponse);

    void saveUser(User user);

    void logout(Activity activity);

    boolean isLoggedIn();

    void setAuthToken(String authToken);
}
