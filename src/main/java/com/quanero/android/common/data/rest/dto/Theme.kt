/*
 * A theme (a curated collection of series) as a theme block and a series header carry it: id and
 * name, display title, logo and promotion images.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Holds a theme as Gson reads it and carries it in a Parcel: five strings in declaration order,
 * then the images object.
 */
data class Theme(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("logoUrl") val logoUrl: String? = null,
    @SerializedName("promoImageUrl") val promoImageUrl: String? = null,
    @SerializedName("images") val images: Images? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(title)
        dest.writeString(logoUrl)
        dest.writeString(promoImageUrl)
        // writeParcelable also records the object's class and allows null; readParcelable needs a
        // class loader that can find that class, hence Images::class.java.classLoader in
        // createFromParcel.
        dest.writeParcelable(images, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Theme> = object : Parcelable.Creator<Theme> {
            // Arguments are read in the exact order writeToParcel wrote them; swapping two strings
            // here would silently swap the fields.
            override fun createFromParcel(source: Parcel) = Theme(source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readParcelable(Images::class.java.classLoader))

            override fun newArray(size: Int): Array<Theme?> = arrayOfNulls(size)
        }
    }
}
