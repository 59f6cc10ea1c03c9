/*
 * Gson request body pairing a reset token with the new password, serialized as passwordToken and
 * newPassword; the constructor's token argument fills passwordToken.
 */
package com.quanero.android.login.changevitalsetting;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordRequest {

    @SerializedName("passwordToken")
    final String passwordToken;
    @SerializedName("newPassword")
    final String newPassword;

    public ResetPasswordRequest(String token, String newPassword) {
        this.passwordToken = token;
        this.newPassword = newPassword;
    }
}
