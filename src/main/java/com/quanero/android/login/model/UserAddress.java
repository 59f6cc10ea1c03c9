/*
 * Holds a postal address that Gson maps to and from JSON and that can be parcelled. Only the
 * postal code has a getter and setter; the other five strings are filled only by Gson or from a
 * Parcel.
 */
package com.quanero.android.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserAddress implements Parcelable {
	@SerializedName("addressLine1")
	private String addressLine1;

	@SerializedName("addressLine2")
	private String addressLine2;

	@SerializedName("postalCode")
	private String postalCode;

	@SerializedName("locality")
	private String locality;

	@SerializedName("city")
	private String city;

	@SerializedName("country")
	private String country;

	public UserAddress() {
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.addressLine1);
		dest.writeString(this.addressLine2);
		dest.writeString(this.postalCode);
		dest.writeString(this.locality);
		dest.writeString(this.city);
		dest.writeString(this.country);
	}

	/**
	 * Reads the six strings in the same order writeToParcel writes them, so the two methods must
	 * change together. A null written by writeString reads back as null.
	 */
	protected UserAddress(Parcel in) {
		this.addressLine1 = in.readString();
		this.addressLine2 = in.readString();
		this.postalCode = in.readString();
		this.locality = in.readString();
		this.city = in.readString();
		this.country = in.readString();
	}

	public static final Parcelable.Creator<UserAddress> CREATOR = new Parcelable.Creator<UserAddress>() {
		@Override
		public UserAddress createFromParcel(Parcel source) {
			return new UserAddress(source);
		}

		@Override
		public UserAddress[] newArray(int size) {
			return new UserAddress[size];
		}
	};
}
