/*
 * A tag, channel or category attached to a program: its id, name (a channel's name is its
 * channel code) and an optional value.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TagObject(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("value") val value: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TagObject> = object : Parcelable.Creator<TagObject> {
            override fun createFromParcel(source: Parcel) =
                    TagObject(source.readString(), source.readString() ?: "", source.readString())

            override fun newArray(size: Int): Array<TagObject?> = arrayOfNulls(size)
        }
    }
}
