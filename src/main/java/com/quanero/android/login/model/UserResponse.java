/*
 * Unwraps a reply whose JSON holds the user under the data key; getUser returns null if that key
 * is absent.
 */
package com.quanero.android.login.model;

import com.google.gson.annotations.SerializedName;
import com.quanero.android.common.models.User;

public class UserResponse {
	@SerializedName("data")
	private User user;

	public UserResponse() {
	}

	public User getUser() {
		return user;
	}
}
