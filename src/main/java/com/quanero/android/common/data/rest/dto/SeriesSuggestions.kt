/*
 * A series suggested after a program ends, as the related-formats list shows it: title,
 * subtitle, image, channel and the series page link (seriesId) that opens it. Built from the
 * suggested programs with fromList.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable

data class SeriesSuggestions(
    val title: String? = null,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val channelId: Int = -1,
    val seriesId: String? = null
) : Parcelable {

    fun hasChannel() = channelId >= 0

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeString(imageUrl)
        dest.writeInt(channelId)
        dest.writeString(seriesId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SeriesSuggestions> = object : Parcelable.Creator<SeriesSuggestions> {
            override fun createFromParcel(source: Parcel) = SeriesSuggestions(source.readString(),
                    source.readString(), source.readString(), source.readInt(), source.readString())

            override fun newArray(size: Int): Array<SeriesSuggestions?> = arrayOfNulls(size)
        }

        /**
         * One suggestion per program; a missing or non-numeric channel id gives no channel (-1).
         */
        @JvmStatic
        fun fromList(programs: List<ProgramObject>?): List<SeriesSuggestions> =
                programs.orEmpty().map {
                    SeriesSuggestions(it.title, it.series?.subtitle,
                            it.images?.imageUrl?.url ?: it.images?.landscape?.url,
                            it.channelId?.toIntOrNull() ?: -1, it.links?.series?.href)
                }
    }
}
