/*
 * Represents one mid-roll ad break at a whole-second position in the content. It also carries a
 * mutable seen flag, so the break can be tracked as played, and it can travel through a Parcel.
 */
package com.quanero.android.videoplayer.ad.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Midroll implements Parcelable {

    private int timeSeconds;
    /**
     * New breaks start unseen. Only setSeen or unparceling changes this.
     */
    private boolean seen = false;
    private boolean reserved;

    public Midroll(int timeSeconds) {
        this.timeSeconds = timeSeconds;
    }

    /**
     * Stores whole seconds but returns them as a double, so 90 becomes 90.0.
     */
    public double getTimeSeconds() {
        return timeSeconds;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean getSeen() {
        return seen;
    }

    @Override
    public String toString() {
        return String.format("[Midroll] timeS: %s, seen: %s", timeSeconds, seen);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is an int followed by two flag bytes (1 for true, 0 for false). The Parcel
        // constructor must read them in this order.
        dest.writeInt(this.timeSeconds);
        dest.writeByte(this.seen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.reserved ? (byte) 1 : (byte) 0);
    }

    protected Midroll(Parcel in) {
        this.timeSeconds = in.readInt();
        // Any nonzero byte reads back as true.
        this.seen = in.readByte() != 0;
        this.reserved = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Midroll> CREATOR = new Parcelable.Creator<Midroll>() {
        @Override
        public Midroll createFromParcel(Parcel source) {
            return new Midroll(source);
        }

        @Override
        public Midroll[] newArray(int size) {
            return new Midroll[size];
        }
    };
}
