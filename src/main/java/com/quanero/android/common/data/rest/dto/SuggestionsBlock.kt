/*
 * The programs suggested when playback ends, with the row title.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Holds a suggestions row from the API and parcels it; the items stay ProgramObject so the whole
 * row can be handed on, and are turned into display suggestions only when asked for.
 */
data class SuggestionsBlock(
    @SerializedName("title") val title: String? = null,
    @SerializedName("items") val items: List<ProgramObject>? = null
) : Parcelable {

    /**
     * Maps items anew on each call; a null items list gives an empty list.
     */
    fun getSuggestions(): List<SeriesSuggestions> = SeriesSuggestions.fromList(items)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        // A null list reads back as null through createTypedArrayList.
        dest.writeTypedList(items)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SuggestionsBlock> = object : Parcelable.Creator<SuggestionsBlock> {
            override fun createFromParcel(source: Parcel) =
                    SuggestionsBlock(source.readString(), source.createTypedArrayList(ProgramObject.CREATOR))

            override fun newArray(size: Int): Array<SuggestionsBlock?> = arrayOfNulls(size)
        }
    }
}
