/*
 * The ad set-up of a program or series ("_embedded.freewheel"): the ad server, network, site
 * section and profile, whether pre- and post-rolls play, the mid-roll cue points in seconds and
 * the custom key-values sent with each ad request.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Parcels only the flattened Freewheel fields, not the Embedded wrapper around them. writeToParcel
 * writes them in a fixed order, createFromParcel reads them in that same order and then rebuilds
 * the Embedded and Freewheel wrappers. Changing the order on one side without the other shifts
 * every later field.
 */
data class ContentAdInfo(@SerializedName("_embedded") val embedded: Embedded = Embedded()) : Parcelable {

    data class Embedded(@SerializedName("freewheel") val freewheel: Freewheel = Freewheel()) {

        data class Freewheel(
            @SerializedName("assetId") val assetId: String? = null,
            @SerializedName("serverUrl") val serverUrl: String? = null,
            @SerializedName("networkId") val networkId: String? = null,
            @SerializedName("siteSectionId") val siteSectionId: String? = null,
            @SerializedName("profileId") val profileId: String? = null,
            @SerializedName("showPreroll") val isShowPreroll: Boolean = false,
            @SerializedName("showPostroll") val isShowPostroll: Boolean = false,
            @SerializedName("midrollCuepoints") val midrollCuepoints: List<Int> = emptyList(),
            @SerializedName("customParams") val customParams: Map<String, String> = emptyMap()
        )
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(embedded.freewheel) {
            dest.writeString(assetId)
            dest.writeString(serverUrl)
            dest.writeString(networkId)
            dest.writeString(siteSectionId)
            dest.writeString(profileId)
            // The two booleans are written as the ints 1 or 0, and the reader treats any non-zero
            // int as true.
            dest.writeInt(if (isShowPreroll) 1 else 0)
            dest.writeInt(if (isShowPostroll) 1 else 0)
            // writeList and writeMap write each element together with its type, so the reader can
            // refill a plain ArrayList and HashMap without knowing the element types in advance.
            dest.writeList(midrollCuepoints)
            dest.writeMap(customParams)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentAdInfo> = object : Parcelable.Creator<ContentAdInfo> {
            override fun createFromParcel(source: Parcel): ContentAdInfo {
                val loader = ContentAdInfo::class.java.classLoader
                val assetId = source.readString()
                val serverUrl = source.readString()
                val networkId = source.readString()
                val siteSectionId = source.readString()
                val profileId = source.readString()
                val showPreroll = source.readInt() != 0
                val showPostroll = source.readInt() != 0
                // readList and readMap fill a collection that already exists, so empty ones are
                // created first. A cue point list written with size 0 therefore comes back as an
                // empty list, not null.
                val cuepoints = ArrayList<Int>()
                source.readList(cuepoints, loader)
                val params = HashMap<String, String>()
                source.readMap(params, loader)
                // The values read above go into Freewheel's constructor in declaration order,
                // which matches the write order in writeToParcel.
                return ContentAdInfo(Embedded(Embedded.Freewheel(assetId, serverUrl, networkId, siteSectionId,
                        profileId, showPreroll, showPostroll, cuepoints, params)))
            }

            override fun newArray(size: Int): Array<ContentAdInfo?> = arrayOfNulls(size)
        }
    }
}
