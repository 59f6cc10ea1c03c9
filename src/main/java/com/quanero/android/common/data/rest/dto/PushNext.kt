/*
 * The next episode the player offers at the end of a program: its id, title, image, player link
 * and season. secondsBeforeEnd is how long before the end the offer comes up (-1 = the default
 * half minute); enabled says whether to offer it at all.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PushNext(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("image") val image: Image? = null,
    @SerializedName("playLink") val playLink: String? = null,
    @SerializedName("seasonId") val seasonId: Long = -1,
    @SerializedName("secondsBeforeEnd") val secondsBeforeEnd: Int = -1,
    @SerializedName("enabled") val isEnabled: Boolean = false
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeParcelable(image, flags)
        dest.writeString(playLink)
        dest.writeLong(seasonId)
        dest.writeInt(secondsBeforeEnd)
        dest.writeInt(if (isEnabled) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushNext> = object : Parcelable.Creator<PushNext> {
            override fun createFromParcel(source: Parcel) = PushNext(source.readString(),
                    source.readString(), source.readParcelable(Image::class.java.classLoader),
                    source.readString(), source.readLong(), source.readInt(), source.readInt() != 0)

            override fun newArray(size: Int): Array<PushNext?> = arrayOfNulls(size)
        }
    }
}
