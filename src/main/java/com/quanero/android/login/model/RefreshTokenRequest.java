/*
 * Carries one refresh token for Gson to send as a JSON body under the key refreshToken.
 */
package com.quanero.android.login.model;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenRequest {
    @SerializedName("refreshToken")
    private String refreshToken;

    public RefreshTokenRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
