/*
 * The episode facts of a program: its number and season, its id and title, and the series
 * (format) it belongs to: seriesCode, programName, formatId and formatName.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Writes the eight fields to a Parcel in declaration order and reads them back in that same order.
 * Strings use writeString, and the two Int fields use writeValue.
 */
data class EpisodeObject(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("episodeNumber") val episodeNumber: Int? = null,
    @SerializedName("season") val season: Int? = null,
    @SerializedName("seriesCode") val seriesCode: String? = null,
    @SerializedName("programName") val programName: String? = null,
    @SerializedName("formatId") val formatId: String? = null,
    @SerializedName("formatName") val formatName: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        // writeValue keeps a null episode number or season null across the parcel, which writeInt
        // could only do with a placeholder number.
        dest.writeValue(episodeNumber)
        dest.writeValue(season)
        dest.writeString(seriesCode)
        dest.writeString(programName)
        dest.writeString(formatId)
        dest.writeString(formatName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EpisodeObject> = object : Parcelable.Creator<EpisodeObject> {
            override fun createFromParcel(source: Parcel): EpisodeObject {
                // Both Int reads use readValue, matching the writeValue calls, and are cast to
                // Int? so that a written null comes back as null.
                val intLoader = Int::class.java.classLoader
                // The arguments follow the constructor order, which is also the write order.
                // Swapping two readString calls would silently swap those fields, for example
                // seriesCode and programName.
                return EpisodeObject(source.readString(), source.readString(),
                        source.readValue(intLoader) as Int?, source.readValue(intLoader) as Int?,
                        source.readString(), source.readString(), source.readString(),
                        source.readString())
            }

            override fun newArray(size: Int): Array<EpisodeObject?> = arrayOfNulls(size)
        }
    }
}
