/*
 * The "_links" of a program or of a resolved page: programLink is the program's player page,
 * series its series page, video the video resource (analytics dimensions are fetched by it),
 * streamLink the stream descriptor and contentLink the saved-content (progress) resource.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Links(
    @SerializedName("programLink") val programLink: Link? = null,
    @SerializedName("series") val series: Link? = null,
    @SerializedName("video") val video: Link? = null,
    @SerializedName("streamLink") val streamLink: Link? = null,
    @SerializedName("contentLink") val contentLink: Link? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(programLink, series, video, streamLink, contentLink).forEach { dest.writeParcelable(it, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Links> = object : Parcelable.Creator<Links> {
            override fun createFromParcel(source: Parcel): Links {
                val loader = Link::class.java.classLoader
                return Links(source.readParcelable(loader), source.readParcelable(loader),
                        source.readParcelable(loader), source.readParcelable(loader),
                        source.readParcelable(loader))
            }

            override fun newArray(size: Int): Array<Links?> = arrayOfNulls(size)
        }
    }
}
