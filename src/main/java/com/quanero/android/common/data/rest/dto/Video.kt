/*
 * The video facts of a program: its duration (value in milliseconds, whole seconds and a display
 * text such as "42 min"), the upsell shown when login is required, and an info line.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Holds a program's video facts from the API and parcels them. Duration, LoginRequired and Info
 * are plain data classes, so each is written as a 1/0 presence flag followed by its fields only
 * when present, and createFromParcel reads them back in the same order.
 */
data class Video(
    @SerializedName("duration") val duration: Duration? = null,
    @SerializedName("loginRequired") val loginRequired: LoginRequired? = null,
    @SerializedName("info") val info: Info? = null
) : Parcelable {

    data class Duration(
        @SerializedName("value") val value: Long? = null,
        @SerializedName("seconds") val seconds: Long? = null,
        @SerializedName("displayText") val displayText: String? = null
    )

    data class LoginRequired(
        @SerializedName("message") val message: String? = null,
        @SerializedName("image") val image: Image? = null
    )

    data class Info(@SerializedName("text") val text: String? = null)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (duration != null) 1 else 0)
        duration?.let {
            // writeValue keeps a null Long apart from 0, which writeLong could not; readValue then
            // returns null or a boxed Long.
            dest.writeValue(it.value)
            dest.writeValue(it.seconds)
            dest.writeString(it.displayText)
        }
        dest.writeInt(if (loginRequired != null) 1 else 0)
        loginRequired?.let {
            dest.writeString(it.message)
            // Image is written with writeParcelable so it may be null; the reader loads it with
            // Image's class loader.
            dest.writeParcelable(it.image, flags)
        }
        dest.writeInt(if (info != null) 1 else 0)
        info?.let { dest.writeString(it.text) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
            override fun createFromParcel(source: Parcel): Video {
                // readValue decodes a Long without loading any app class, so the two duration
                // values do not rely on this loader.
                val longLoader = Long::class.java.classLoader
                // For example a Video with only info set writes 0, 0, 1 and the text, and reads
                // back with duration and loginRequired null.
                val duration = if (source.readInt() == 0) null else Duration(
                        source.readValue(longLoader) as Long?,
                        source.readValue(longLoader) as Long?,
                        source.readString())
                val loginRequired = if (source.readInt() == 0) null else LoginRequired(
                        source.readString(),
                        source.readParcelable(Image::class.java.classLoader))
                val info = if (source.readInt() == 0) null else Info(source.readString())
                return Video(duration, loginRequired, info)
            }

            override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
        }
    }
}
