/*
 * The images of a program, channel, category or theme, one per use: each screen picks the one
 * its layout needs, and any of them may be absent.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Parcels all twelve image slots as nullable Image parcelables in one fixed order, from thumbnail
 * to categoryImage. createFromParcel rebuilds them by position, so the list in writeToParcel, the
 * constructor order and the twelve reads must stay aligned.
 */
data class Images(
    @SerializedName("thumbnail") val thumbnail: Image? = null,
    @SerializedName("poster") val poster: Image? = null,
    @SerializedName("logo") val logo: Image? = null,
    @SerializedName("landscape") val landscape: Image? = null,
    @SerializedName("portrait") val portrait: Image? = null,
    @SerializedName("large") val large: Image? = null,
    @SerializedName("small") val small: Image? = null,
    @SerializedName("imageUrl") val imageUrl: Image? = null,
    @SerializedName("primary") val primary: Image? = null,
    @SerializedName("secondary") val secondary: Image? = null,
    @SerializedName("cardImage") val cardImage: Image? = null,
    @SerializedName("categoryImage") val categoryImage: Image? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order of listOf is the order on the wire. writeParcelable writes a null marker for a
        // missing image, so each slot takes one read either way.
        listOf(thumbnail, poster, logo, landscape, portrait, large, small, imageUrl, primary,
                secondary, cardImage, categoryImage).forEach { dest.writeParcelable(it, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Images> = object : Parcelable.Creator<Images> {
            // The values are passed as positional arguments: a null landscape written fourth is
            // read fourth and lands in landscape, not portrait.
            override fun createFromParcel(source: Parcel): Images {
                // Image's class loader is used to resolve the Image class that each slot was
                // written as.
                val loader = Image::class.java.classLoader
                // Read in the order writeToParcel wrote them.
                return Images(source.readParcelable(loader), source.readParcelable(loader),
                        source.readParcelable(loader), source.readParcelable(loader),
                        source.readParcelable(loader), source.readParcelable(loader),
                        source.readParcelable(loader), source.readParcelable(loader),
                        source.readParcelable(loader), source.readParcelable(loader),
                        source.readParcelable(loader), source.readParcelable(loader))
            }

            override fun newArray(size: Int): Array<Images?> = arrayOfNulls(size)
        }
    }
}
