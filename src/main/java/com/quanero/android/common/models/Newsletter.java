/*
 * The user's newsletter choice for one brand. New entries are for this app's brand (the
 * quanero_brand string), which is the entry the app reads back.
 */
package com.quanero.android.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quanero.android.BaseApplication;

import se.quanero.android.R;

/**
 * Holds one newsletter choice for Gson and passes it through Parcels as the brand string followed
 * by the flag as a byte.
 */
public class Newsletter implements Parcelable {
    @SerializedName("brand")
    private String brand;

    @SerializedName("subscribe")
    private boolean subscribe;

    public Newsletter(boolean subscribe) {
        // Reading the brand from resources needs the application instance, so this constructor
        // works only once BaseApplication is set up; the Parcel constructor does not touch it.
        this.brand = BaseApplication.getInstance().getString(R.string.quanero_brand);
        this.subscribe = subscribe;
    }

    protected Newsletter(Parcel in) {
        brand = in.readString();
        // Any non-zero byte reads as subscribed; writeToParcel writes exactly 1 or 0.
        subscribe = in.readByte() != 0;
    }

    public String getBrand() {
        return brand;
    }

    public boolean getSubscribe() {
        return subscribe;
    }

    /**
     * Only the flag has a setter; the brand stays as created, read from a Parcel or set by Gson.
     */
    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brand);
        dest.writeByte((byte) (subscribe ? 1 : 0));
    }

    public static final Creator<Newsletter> CREATOR = new Creator<Newsletter>() {
        @Override
        public Newsletter createFromParcel(Parcel in) {
            return new Newsletter(in);
        }

        @Override
        public Newsletter[] newArray(int size) {
            return new Newsletter[size];
        }
    };
}
