/*
 * One image of a program, channel or theme: its URL (resized by ImageLoader before loading).
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Image(@SerializedName("url") val url: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            override fun createFromParcel(source: Parcel) = Image(source.readString())
            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }
}
