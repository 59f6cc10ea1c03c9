/*
 * A program's description text.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Wraps the description text so Gson can read it from the text field and it can travel in a Parcel
 * as a single nullable string; createFromParcel reads back exactly the one string writeToParcel
 * writes.
 */
data class Synopsis(@SerializedName("text") val text: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Synopsis> = object : Parcelable.Creator<Synopsis> {
            override fun createFromParcel(source: Parcel) = Synopsis(source.readString())
            override fun newArray(size: Int): Array<Synopsis?> = arrayOfNulls(size)
        }
    }
}
