/*
 * Gson request body of the Facebook login: the access token the Facebook SDK handed back, which
 * the identity API matches against the accounts linked to Facebook.
 */
package com.quanero.android.login.model;

import com.google.gson.annotations.SerializedName;

public class FacebookLoginRequest {

    @SerializedName("fbAccessToken")
    final String fbAccessToken;

    public FacebookLoginRequest(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }
}
