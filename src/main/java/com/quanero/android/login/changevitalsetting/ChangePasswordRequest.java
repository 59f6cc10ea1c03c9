/*
 * Gson request body holding the old and new password, serialized under the keys oldPassword and
 * newPassword.
 */
package com.quanero.android.login.changevitalsetting;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {

    @SerializedName("oldPassword")
    final String oldPassword;
    @SerializedName("newPassword")
    final String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
