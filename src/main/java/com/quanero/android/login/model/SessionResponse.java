/*
 * Reads the access token and user id that a session reply nests under its data object. Both
 * getters delegate to the inner class and throw NullPointerException when data is absent. A key
 * missing inside data simply yields null.
 */
package com.quanero.android.login.model;

import com.google.gson.annotations.SerializedName;

public class SessionResponse {
    @SerializedName("data")
    private SessionData data;

    public String getAccessToken() {
        return data.getAccessToken();
    }

    public String getUserId() {
        return data.getUserId();
    }

    private class SessionData {
        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("userId")
        private String userId;

        private String getAccessToken() {
            return accessToken;
        }

        private String getUserId() {
            return userId;
        }
    }
}
