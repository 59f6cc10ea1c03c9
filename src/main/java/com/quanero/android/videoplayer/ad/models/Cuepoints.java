/*
 * Wraps a list of Midroll breaks so that Gson can fill it from a "midroll" JSON key and Android
 * can pass it through a Parcel. The list is written with writeTypedList and read back in the same
 * order by the Parcel constructor using Midroll.CREATOR.
 */
package com.quanero.android.videoplayer.ad.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cuepoints implements Parcelable {

    @SerializedName("midroll")
    private ArrayList<Midroll> midrolls;

    public Cuepoints(ArrayList<Midroll> midrolls) {
        this.midrolls = midrolls;
    }

    public ArrayList<Midroll> getMidrolls() {
        return midrolls;
    }


    /**
     * Leaves midrolls null, so getMidrolls returns null until a list is supplied.
     */
    public Cuepoints() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is also written to the parcel, so createTypedArrayList in the Parcel
        // constructor gives null back for it.
        dest.writeTypedList(this.midrolls);
    }

    protected Cuepoints(Parcel in) {
        this.midrolls = in.createTypedArrayList(Midroll.CREATOR);
    }

    public static final Parcelable.Creator<Cuepoints> CREATOR = new Parcelable.Creator<Cuepoints>() {
        @Override
        public Cuepoints createFromParcel(Parcel source) {
            return new Cuepoints(source);
        }

        @Override
        public Cuepoints[] newArray(int size) {
            return new Cuepoints[size];
        }
    };
}
