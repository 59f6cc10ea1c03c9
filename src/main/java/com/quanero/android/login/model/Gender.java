/*
 * The user's gender as the identity API stores it; the wire value (and getGenderValue) is the
 * lower-case word, the one Facebook's profile also gives.
 */
package com.quanero.android.login.model;

import com.google.gson.annotations.SerializedName;

public enum Gender {
    @SerializedName("male")
    MALE("male"),
    @SerializedName("female")
    FEMALE("female"),
    @SerializedName("other")
    OTHER("other");

    private final String genderValue;

    Gender(String genderValue) {
        this.genderValue = genderValue;
    }

    public String getGenderValue() {
        return genderValue;
    }
}
