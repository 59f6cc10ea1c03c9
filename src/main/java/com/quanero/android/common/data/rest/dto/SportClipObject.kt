/*
 * The sport facts of a sport clip: the sport (tags.nameSlug.name) and the competition title.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Carries the sport facts of a clip, filled by Gson from the SerializedName fields and passed
 * between components as a Parcelable. The nested Tags and NameSlug are plain data classes, so
 * writeToParcel flattens them into presence flags and strings.
 */
data class SportClipObject(
    @SerializedName("tags") val tags: Tags? = null,
    @SerializedName("compilationTitle") val compilationTitle: String? = null
) : Parcelable {

    data class Tags(@SerializedName("nameSlug") val nameSlug: NameSlug? = null)

    data class NameSlug(@SerializedName("name") val name: String? = null)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each 1/0 flag tells createFromParcel whether the next value follows; for example tags
        // present with no nameSlug writes 1, 0, then the title, and reads back as Tags(null).
        dest.writeInt(if (tags != null) 1 else 0)
        tags?.let {
            dest.writeInt(if (it.nameSlug != null) 1 else 0)
            it.nameSlug?.let { slug -> dest.writeString(slug.name) }
        }
        dest.writeString(compilationTitle)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SportClipObject> = object : Parcelable.Creator<SportClipObject> {
            override fun createFromParcel(source: Parcel): SportClipObject {
                val tags = if (source.readInt() == 0) null else
                    Tags(if (source.readInt() == 0) null else NameSlug(source.readString()))
                return SportClipObject(tags, source.readString())
            }

            override fun newArray(size: Int): Array<SportClipObject?> = arrayOfNulls(size)
        }
    }
}
