/*
 * The Cast receiver application the sender connects to.
 */
package com.quanero.android.common.models;

public enum CastEnvironment {
    PRODUCTION("QUANERO_RECEIVER");

    private final String token;

    CastEnvironment(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
