/*
 * Reads an access token nested under a data object in a JSON reply. getAccessToken throws
 * NullPointerException if the reply has no data object.
 */
package com.quanero.android.login.model;

import com.google.gson.annotations.SerializedName;

public class AccessTokenResponse {
    @SerializedName("data")
    private AccessTokenData data;

    public String getAccessToken() {
        return data.getAccessToken();
    }

    private class AccessTokenData {
        @SerializedName("accessToken")
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }
}
