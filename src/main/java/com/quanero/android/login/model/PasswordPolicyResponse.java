/*
 * Answer of the allowed-to-register check for an email: {"data":{"available":...}}. Available
 * means no account uses the email yet, so a new account may be created with it.
 */
package com.quanero.android.login.model;

import com.google.gson.annotations.SerializedName;

public class PasswordPolicyResponse {

    @SerializedName("data")
    private PasswordPolicyData data;

    /**
     * False when the answer has no data object, so a malformed reply never opens the sign-up form
     * for a taken email.
     */
    public boolean isAvailable() {
        return data != null && data.available;
    }

    private static class PasswordPolicyData {
        @SerializedName("available")
        private boolean available;
    }
}
