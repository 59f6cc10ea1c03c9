/*
 * One HAL link: the href of the page or resource it points to.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Parcels only the href, as a single string written by writeToParcel and read back by the creator.
 * A null href stays null across the round trip because writeString and readString both carry null.
 */
data class Link(@SerializedName("href") val href: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(href)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Link> = object : Parcelable.Creator<Link> {
            override fun createFromParcel(source: Parcel) = Link(source.readString())
            override fun newArray(size: Int): Array<Link?> = arrayOfNulls(size)
        }
    }
}
