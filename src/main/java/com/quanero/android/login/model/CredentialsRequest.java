/*
 * Gson request body of the email change: the new email and the user's current password, which
 * the identity API checks before it moves the account to the new address.
 */
package com.quanero.android.login.model;

import com.google.gson.annotations.SerializedName;

public class CredentialsRequest {

    @SerializedName("email")
    final String email;
    @SerializedName("password")
    final String password;

    public CredentialsRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
