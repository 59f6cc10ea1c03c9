/*
 * The Facebook Graph "me" profile as Gson reads it: the fields asked for in
 * R.array.facebook_graph_api_fields. The birthday comes as "MM/DD/YYYY" or a bare "YYYY", the
 * gender as a lower-case word; every field is absent when the person did not share it.
 */
package com.quanero.android.login.model;

import com.google.gson.annotations.SerializedName;

public class FacebookProfile {

    @SerializedName("email")
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("gender")
    private String gender;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }
}
