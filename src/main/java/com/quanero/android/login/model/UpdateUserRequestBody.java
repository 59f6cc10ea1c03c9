/*
 * Builds the JSON body for updating a user's profile: fromUser copies each field from a User, and
 * Gson writes them under the serialized names shown. The object can also be parcelled. Because a
 * Parcel carries no field names, writeToParcel and the Parcel constructor must list the fields in
 * exactly the same order, with matching read and write calls.
 */
package com.quanero.android.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quanero.android.common.models.Newsletter;
import com.quanero.android.common.models.Regulation;
import com.quanero.android.common.models.User;

import java.util.List;

public class UpdateUserRequestBody implements Parcelable {
	@SerializedName("email")
	private String email;

	@SerializedName("givenName")
	private String givenName;

	@SerializedName("familyName")
	private String familyName;

	@SerializedName("birthdate")
	private Birthday birthdate;

	@SerializedName("gender")
	private Gender gender;

	@SerializedName("phone")
	private String phone;

	@SerializedName("address")
	private UserAddress address;

	@SerializedName("newsletter")
	private List<Newsletter> newsletter;

	@SerializedName("acceptedTermsAndCondition")
	private List<Regulation> acceptedTermsAndCondition;

	@SerializedName("acceptedPrivacyPolicy")
	private List<Regulation> acceptedPrivacyPolicy;

	@SerializedName("acceptedCookiePolicies")
	private List<Regulation> acceptedCookiePolicies;

	@SerializedName("favoriteTeam")
	private String favoriteTeam;

	/**
	 * Takes each value exactly as the User getter returns it, with no checks or defaults. A null
	 * user makes the first getter call throw NullPointerException.
	 */
	public static UpdateUserRequestBody fromUser(User user) {
		UpdateUserRequestBody userRequest = new UpdateUserRequestBody();
		userRequest.email = user.getEmail();
		userRequest.givenName = user.getGivenName();
		userRequest.familyName = user.getFamilyName();
		userRequest.birthdate = user.getBirthdate();
		userRequest.gender = user.getGender();
		userRequest.phone = user.getPhone();
		userRequest.address = user.getAddress();
		userRequest.newsletter = user.getNewsletters();
		userRequest.acceptedTermsAndCondition = user.getTermsAccepted();
		userRequest.acceptedPrivacyPolicy = user.getPrivacyAccepted();
		userRequest.acceptedCookiePolicies = user.getCookiePolicies();
		userRequest.favoriteTeam = user.getFavoriteTeam();
		return userRequest;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.email);
		dest.writeString(this.givenName);
		dest.writeString(this.familyName);
		dest.writeParcelable(this.birthdate, flags);
		// Stores Gender as its ordinal, with -1 for null. For example, the second constant is
		// written as 1 and read back through Gender.values()[1]. Reordering the Gender constants
		// therefore changes what already-parcelled values mean.
		dest.writeInt(this.gender == null ? -1 : this.gender.ordinal());
		dest.writeString(this.phone);
		dest.writeParcelable(this.address, flags);
		// writeTypedList writes a null list as a marker that createTypedArrayList turns back into
		// null, so absent lists stay absent after a round trip.
		dest.writeTypedList(this.newsletter);
		dest.writeTypedList(this.acceptedTermsAndCondition);
		dest.writeTypedList(this.acceptedPrivacyPolicy);
		dest.writeTypedList(this.acceptedCookiePolicies);
		dest.writeString(this.favoriteTeam);
	}

	public UpdateUserRequestBody() {
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them. Birthday and UserAddress are
	 * restored through their own class loaders, and the lists through each element type's CREATOR.
	 */
	protected UpdateUserRequestBody(Parcel in) {
		this.email = in.readString();
		this.givenName = in.readString();
		this.familyName = in.readString();
		this.birthdate = in.readParcelable(Birthday.class.getClassLoader());
		int tmpGender = in.readInt();
		// Turns -1 back into null; any other number is used as an index into Gender.values().
		this.gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
		this.phone = in.readString();
		this.address = in.readParcelable(UserAddress.class.getClassLoader());
		this.newsletter = in.createTypedArrayList(Newsletter.CREATOR);
		this.acceptedTermsAndCondition = in.createTypedArrayList(Regulation.CREATOR);
		this.acceptedPrivacyPolicy = in.createTypedArrayList(Regulation.CREATOR);
		this.acceptedCookiePolicies = in.createTypedArrayList(Regulation.CREATOR);
		this.favoriteTeam = in.readString();
	}

	public static final Parcelable.Creator<UpdateUserRequestBody> CREATOR = new Parcelable.Creator<UpdateUserRequestBody>() {
		@Override
		public UpdateUserRequestBody createFromParcel(Parcel source) {
			return new UpdateUserRequestBody(source);
		}

		@Override
		public UpdateUserRequestBody[] newArray(int size) {
			return new UpdateUserRequestBody[size];
		}
	};
}
