/*
 * One accepted legal document (terms, privacy policy or cookie policy) in the user's profile: the
 * version that was accepted and whether it is accepted. Creating one means the user accepts it.
 */
package com.quanero.android.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Regulation implements Parcelable {
    @SerializedName("version")
    private String version;

    @SerializedName("accepted")
    private boolean accepted;

    public Regulation(String version) {
        this.version = version;
        this.accepted = true;
    }

    protected Regulation(Parcel in) {
        version = in.readString();
        accepted = in.readByte() != 0;
    }

    public String getVersion() {
        return version;
    }

    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeByte((byte) (accepted ? 1 : 0));
    }

    public static final Creator<Regulation> CREATOR = new Creator<Regulation>() {
        @Override
        public Regulation createFromParcel(Parcel in) {
            return new Regulation(in);
        }

        @Override
        public Regulation[] newArray(int size) {
            return new Regulation[size];
        }
    };
}
