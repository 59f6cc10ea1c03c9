/*
 * What a program embeds ("_embedded"): its ad set-up (adInfo), its analytics set-up
 * (tracking._embedded: Google Analytics dimensions, Gallup, client stream, comScore) and what the
 * player offers when it ends (playerRecommendations: the next episode and suggested series).
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.quanero.android.common.statistics.ga.EmbeddedTrackings

/**
 * Writes adInfo as a parcelable, then a 1/0 flag for tracking followed by its embedded trackings,
 * then a 1/0 flag for playerRecommendations followed by pushNext and suggestions. createFromParcel
 * reads in the same order, so the flags decide whether each wrapper comes back as null.
 */
data class Embedded(
    @SerializedName("adInfo") val adInfo: ContentAdInfo? = null,
    @SerializedName("tracking") val tracking: Tracking? = null,
    @SerializedName("playerRecommendations") val playerRecommendations: PlayerRecommendations? = null
) : Parcelable {

    data class Tracking(@SerializedName("_embedded") val embedded: EmbeddedTrackings? = null)

    data class PlayerRecommendations(
        @SerializedName("pushNext") val pushNext: PushNext? = null,
        @SerializedName("suggestions") val suggestions: SuggestionsBlock? = null
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(adInfo, flags)
        // The flag separates a missing Tracking from a Tracking whose embedded value is null. With
        // no tracking only 0 is written; with a tracking holding null, a 1 and then a null
        // parcelable are written.
        dest.writeInt(if (tracking != null) 1 else 0)
        tracking?.let { dest.writeParcelable(it.embedded, flags) }
        dest.writeInt(if (playerRecommendations != null) 1 else 0)
        playerRecommendations?.let {
            // Both recommendation parts are written even when they are null, so after a flag of 1
            // the reader always makes exactly two reads.
            dest.writeParcelable(it.pushNext, flags)
            dest.writeParcelable(it.suggestions, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Embedded> = object : Parcelable.Creator<Embedded> {
            override fun createFromParcel(source: Parcel): Embedded {
                val loader = Embedded::class.java.classLoader
                val adInfo = source.readParcelable<ContentAdInfo>(loader)
                val tracking = if (source.readInt() == 0) null else
                    Tracking(source.readParcelable(EmbeddedTrackings::class.java.classLoader))
                val recommendations = if (source.readInt() == 0) null else
                    PlayerRecommendations(source.readParcelable(loader), source.readParcelable(loader))
                return Embedded(adInfo, tracking, recommendations)
            }

            override fun newArray(size: Int): Array<Embedded?> = arrayOfNulls(size)
        }
    }
}
