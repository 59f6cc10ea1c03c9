/*
 * Declares how a login attempt reports back: the server's response on success, or a LoginError
 * plus its cause on failure.
 */
package com.quanero.android.login.callback;

import com.quanero.android.login.model.UserLoginResponse;

public interface LoginCallback {

    void onSuccess(UserLoginResponse userLoginResponse);

    void onError(LoginError error, Throwable throwable);

    enum LoginError {
        UNKNOWN(""), UNAUTHORIZED("UNAUTHORIZED"), NOT_FOUND("NOT_FOUND"),
        INCORRECT_EMAIL("INCORRECT_EMAIL"), INVALID_EMAIL("INVALID_EMAIL"),
        INVALID_PASSWORD("INVALID_PASSWORD");

        /**
         * LoginRepository compares this string with an ApiException detail, but only for
         * INVALID_EMAIL and INVALID_PASSWORD.
         */
        public String getValue() {
            return value;
        }

        private String value;

        LoginError(String value) {
            this.value = value;
        }
    }
}
