/*
 * When a program is (or was) broadcast live: start and end.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Sends the live window across a Parcel as two nullable millisecond timestamps, start before end.
 * The creator reads them in that order and turns each non-null one back into a Date.
 */
data class Broadcast(
    @SerializedName("start") val start: Date? = null,
    @SerializedName("end") val end: Date? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null start is written as writeValue's null marker and comes back as a null Date; a
        // start of 1000 ms is read back as Date(1000).
        dest.writeValue(start?.time)
        dest.writeValue(end?.time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Broadcast> = object : Parcelable.Creator<Broadcast> {
            override fun createFromParcel(source: Parcel): Broadcast {
                val start = source.readValue(Long::class.java.classLoader) as Long?
                val end = source.readValue(Long::class.java.classLoader) as Long?
                return Broadcast(start?.let { Date(it) }, end?.let { Date(it) })
            }

            override fun newArray(size: Int): Array<Broadcast?> = arrayOfNulls(size)
        }
    }
}
