/*
 * The series facts shown with a program card: title, subtitle, a label and a "blob" badge text,
 * a contextual label, the number of seasons and the title of its latest video.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Writes the five strings, then the nullable season count, then the latest video to a Parcel.
 * createFromParcel reads them back in exactly that order.
 */
data class SeriesObject(
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("blob") val blob: String? = null,
    @SerializedName("contextualLabel") val contextualLabel: String? = null,
    @SerializedName("numberOfSeasons") val numberOfSeasons: Int? = null,
    @SerializedName("latestVideo") val latestVideo: LatestVideo? = null
) : Parcelable {

    /**
     * Only its title is parceled; the LatestVideo object itself is not.
     */
    data class LatestVideo(@SerializedName("title") val title: String? = null)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeString(label)
        dest.writeString(blob)
        dest.writeString(contextualLabel)
        // writeValue keeps a null season count null when it is read back.
        dest.writeValue(numberOfSeasons)
        // A 1/0 flag tells the reader whether a title string follows. A missing latest video
        // therefore reads back as null rather than as a LatestVideo with a null title.
        dest.writeInt(if (latestVideo != null) 1 else 0)
        latestVideo?.let { dest.writeString(it.title) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SeriesObject> = object : Parcelable.Creator<SeriesObject> {
            override fun createFromParcel(source: Parcel): SeriesObject {
                // The last argument reads the flag first and only then the title, matching the two
                // writes in writeToParcel.
                return SeriesObject(source.readString(), source.readString(), source.readString(),
                        source.readString(), source.readString(),
                        source.readValue(Int::class.java.classLoader) as Int?,
                        if (source.readInt() == 0) null else LatestVideo(source.readString()))
            }

            override fun newArray(size: Int): Array<SeriesObject?> = arrayOfNulls(size)
        }
    }
}
