/*
 * Wraps a login reply whose JSON nests the user, the access and refresh tokens and the access
 * token expiry under a data object. The public getters reach into that nested object. Both the
 * outer and the nested class are Parcelable, and the outer one parcels only the nested object.
 */
package com.quanero.android.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quanero.android.common.models.User;

public class UserLoginResponse implements Parcelable {
	@SerializedName("data")
	private UserLoginResponseData data;

	/**
	 * Mirrors the JSON data object. The user arrives under the key userData, and the expiry
	 * arrives as seconds since the epoch, boxed so that it can be absent.
	 */
	private static class UserLoginResponseData implements Parcelable {
		@SerializedName("userData")
		private User user;

		@SerializedName("accessToken")
		private String accessToken;

		@SerializedName("refreshToken")
		private String refreshToken;

		@SerializedName("accessTokenExpiryEpochSeconds")
		private Long accessTokenExpiryEpochSeconds;

		UserLoginResponseData(){}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(this.user, flags);
			dest.writeString(this.accessToken);
			dest.writeString(this.refreshToken);
			// writeValue keeps a null expiry as null, and readValue in the constructor below
			// returns it as null.
			dest.writeValue(this.accessTokenExpiryEpochSeconds);
		}

		UserLoginResponseData(Parcel in) {
			this.user = in.readParcelable(User.class.getClassLoader());
			this.accessToken = in.readString();
			this.refreshToken = in.readString();
			this.accessTokenExpiryEpochSeconds = (Long) in.readValue(Long.class.getClassLoader());
		}

		public static final Creator<UserLoginResponseData> CREATOR = new Creator<UserLoginResponseData>() {
			@Override
			public UserLoginResponseData createFromParcel(Parcel source) {
				return new UserLoginResponseData(source);
			}

			@Override
			public UserLoginResponseData[] newArray(int size) {
				return new UserLoginResponseData[size];
			}
		};
	}

	public UserLoginResponse() {
	}

	/**
	 * Reads through data, so this getter, setUser and the token getters all throw
	 * NullPointerException when data is null. That happens after the no-argument constructor, or
	 * for a reply without a data object.
	 */
	public User getUser() {
		return data.user;
	}

	public void setUser(User user) {
		this.data.user = user;
	}

	public String getAccessToken() {
		return data.accessToken;
	}

	public String getRefreshToken() {
		return data.refreshToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.data, flags);
	}

	private UserLoginResponse(Parcel in) {
		this.data = in.readParcelable(UserLoginResponseData.class.getClassLoader());
	}

	public static final Parcelable.Creator<UserLoginResponse> CREATOR = new Parcelable.Creator<UserLoginResponse>() {
		@Override
		public UserLoginResponse createFromParcel(Parcel source) {
			return new UserLoginResponse(source);
		}

		@Override
		public UserLoginResponse[] newArray(int size) {
			return new UserLoginResponse[size];
		}
	};
}
