/*
 * Carries one access token for Gson to send as a JSON body under the key accessToken.
 */
package com.quanero.android.login.model;

import com.google.gson.annotations.SerializedName;

public class AccessTokenRequest {
    @SerializedName("accessToken")
    private String accessToken;

    public AccessTokenRequest(String accessToken) {
        this.accessToken = accessToken;
    }
}
