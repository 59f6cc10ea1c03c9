/*
 * Gives Gson the email and password to send as the JSON body of a login request; both are fixed at
 * construction.
 */
package com.quanero.android.login.model;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
	@SerializedName("email")
	final String email;

	@SerializedName("password")
	final String password;

	public LoginRequest(String email, String password) {
		this.email = email;
		this.password = password;
	}
}
