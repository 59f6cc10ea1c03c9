/*
 * The signed-in user's profile as the identity API sends and takes it (Gson), kept in the
 * account as JSON and handed between screens as a Parcelable. password and fbAccessToken are only
 * set on a sign-up request. loginMethodNames lists how the user can log in ("PWD" = password).
 */
package com.quanero.android.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quanero.android.login.model.Birthday;
import com.quanero.android.login.model.Gender;
import com.quanero.android.login.model.UserAddress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the profile fields under their identity API names, so Gson maps JSON to and from the
 * fields directly, and writes the same fields to a Parcel in a fixed order that the Parcel
 * constructor reads back. The copy constructor gives an editable copy, applyQuaneroDefaults fills
 * a new account's lists, and ageAt and hasPasswordLogin derive answers from the stored fields.
 */
public class User implements Parcelable {
    @SerializedName("userId")
    private String userId;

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
    private List<Newsletter> newsletters;

    @SerializedName("acceptedTermsAndCondition")
    private List<Regulation> termsAccepted;

    @SerializedName("acceptedPrivacyPolicy")
    private List<Regulation> privacyAccepted;

    @SerializedName("acceptedCookiePolicies")
    private List<Regulation> cookiePolicies;

    @SerializedName("favoriteTeam")
    private String favoriteTeam;

    @SerializedName("loginMethodNames")
    private List<String> loginMethodNames;

    @SerializedName("password")
    private String password;

    @SerializedName("fbAccessToken")
    private String fbAccessToken;

    /**
     * Left empty: every field stays null until set or filled by Gson.
     */
    public User() {
    }

    /**
     * A copy whose lists are new lists, so changing them leaves the original as it was.
     */
    public User(User other) {
        // Non-list fields are assigned as they stand, so birthdate, address and gender refer to
        // the same objects as in the original.
        userId = other.userId;
        email = other.email;
        givenName = other.givenName;
        familyName = other.familyName;
        birthdate = other.birthdate;
        gender = other.gender;
        phone = other.phone;
        address = other.address;
        // The new lists hold the same Newsletter and Regulation objects, so adding or removing
        // entries leaves the original alone, but setSubscribe on an entry changes it in both
        // users.
        newsletters = copy(other.newsletters);
        termsAccepted = copy(other.termsAccepted);
        privacyAccepted = copy(other.privacyAccepted);
        cookiePolicies = copy(other.cookiePolicies);
        favoriteTeam = other.favoriteTeam;
        loginMethodNames = copy(other.loginMethodNames);
        password = other.password;
        fbAccessToken = other.fbAccessToken;
    }

    /**
     * A null list stays null rather than becoming empty, so the copy keeps the original's missing
     * fields.
     */
    private static <T> List<T> copy(List<T> list) {
        return list != null ? new ArrayList<>(list) : null;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public Birthday getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Birthday birthdate) {
        this.birthdate = birthdate;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public UserAddress getAddress() {
        return address;
    }

    public void setAddress(UserAddress address) {
        this.address = address;
    }

    public List<Newsletter> getNewsletters() {
        return newsletters;
    }

    public void setNewsletters(List<Newsletter> newsletters) {
        this.newsletters = newsletters;
    }

    public List<Regulation> getTermsAccepted() {
        return termsAccepted;
    }

    public void setTermsAccepted(List<Regulation> termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    public List<Regulation> getPrivacyAccepted() {
        return privacyAccepted;
    }

    public void setPrivacyAccepted(List<Regulation> privacyAccepted) {
        this.privacyAccepted = privacyAccepted;
    }

    public List<Regulation> getCookiePolicies() {
        return cookiePolicies;
    }

    public void setCookiePolicies(List<Regulation> cookiePolicies) {
        this.cookiePolicies = cookiePolicies;
    }

    public String getFavoriteTeam() {
        return favoriteTeam;
    }

    public List<String> getLoginMethodNames() {
        return loginMethodNames;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public boolean hasPasswordLogin() {
        // A missing list means no password login; the match is exact and case-sensitive.
        return loginMethodNames != null && loginMethodNames.contains("PWD");
    }

    /**
     * Fills what a new Quanero account needs but the form may leave out: a newsletter entry for
     * this brand (not subscribed) and empty lists instead of missing ones.
     */
    public void applyQuaneroDefaults() {
        // The null check comes first so the isEmpty test below never meets null.
        if (newsletters == null) {
            newsletters = new ArrayList<>();
        }
        // An entry is added only to an empty list, so a list that already has any entry, even for
        // another brand, is left without one for this brand.
        if (newsletters.isEmpty()) {
            newsletters.add(new Newsletter(false));
        }
        // The regulation lists only become empty lists; no Regulation is added, so nothing is
        // marked accepted here.
        if (termsAccepted == null) {
            termsAccepted = new ArrayList<>();
        }
        if (privacyAccepted == null) {
            privacyAccepted = new ArrayList<>();
        }
        if (cookiePolicies == null) {
            cookiePolicies = new ArrayList<>();
        }
    }

    /**
     * Whole years between the birthdate and the given day; 0 when the birthdate is incomplete.
     * Months are 1-12 as in the birthdate.
     */
    public int ageAt(Calendar date) {
        // Any missing part of the birthdate gives 0, the same answer as an age below one year.
        if (birthdate == null || birthdate.getYear() == null || birthdate.getMonth() == null
                || birthdate.getDay() == null) {
            return 0;
        }
        int age = date.get(Calendar.YEAR) - birthdate.getYear();
        // Calendar.MONTH counts from 0, so one is added to compare with the birthdate's 1-12
        // month.
        int month = date.get(Calendar.MONTH) + 1;
        // One year is taken off while the birthday is still ahead in the given year; for example a
        // year difference of 24, birth month 6 day 15 and a date in month 6 day 14 gives 23.
        if (month < birthdate.getMonth()
                || (month == birthdate.getMonth() && date.get(Calendar.DAY_OF_MONTH) < birthdate.getDay())) {
            age--;
        }
        // A birthdate after the given day would give a negative count; it is clamped to 0.
        return Math.max(age, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(email);
        dest.writeString(givenName);
        dest.writeString(familyName);
        dest.writeParcelable(birthdate, flags);
        // Gender goes as its ordinal with -1 for null, and the reader indexes Gender.values(), so
        // both sides need the same Gender constant order.
        dest.writeInt(gender == null ? -1 : gender.ordinal());
        dest.writeString(phone);
        dest.writeParcelable(address, flags);
        // writeTypedList with null writes a marker that createTypedArrayList turns back into null,
        // so missing lists survive the Parcel as null, not empty.
        dest.writeTypedList(newsletters);
        dest.writeTypedList(termsAccepted);
        dest.writeTypedList(privacyAccepted);
        dest.writeTypedList(cookiePolicies);
        dest.writeString(favoriteTeam);
        dest.writeStringList(loginMethodNames);
        // password and fbAccessToken are parcelled as well, so a user handed between screens keeps
        // them.
        dest.writeString(password);
        dest.writeString(fbAccessToken);
    }

    /**
     * Reads must follow writeToParcel field by field; a reordered or missing read shifts every
     * later field.
     */
    protected User(Parcel in) {
        userId = in.readString();
        email = in.readString();
        givenName = in.readString();
        familyName = in.readString();
        birthdate = in.readParcelable(Birthday.class.getClassLoader());
        int genderIndex = in.readInt();
        // An ordinal outside Gender.values() would throw ArrayIndexOutOfBoundsException here.
        gender = genderIndex == -1 ? null : Gender.values()[genderIndex];
        phone = in.readString();
        address = in.readParcelable(UserAddress.class.getClassLoader());
        newsletters = in.createTypedArrayList(Newsletter.CREATOR);
        termsAccepted = in.createTypedArrayList(Regulation.CREATOR);
        privacyAccepted = in.createTypedArrayList(Regulation.CREATOR);
        cookiePolicies = in.createTypedArrayList(Regulation.CREATOR);
        favoriteTeam = in.readString();
        loginMethodNames = in.createStringArrayList();
        password = in.readString();
        fbAccessToken = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
