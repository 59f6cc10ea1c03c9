/*
 * The Google Analytics part of a program's tracking set-up: the custom dimensions sent with its
 * events.
 */
package com.quanero.android.common.statistics.ga

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WrappedCustomDimensions(
    @SerializedName("customDimensions") val customDimensions: CustomDimensions? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeParcelable stores the object's class name before its content, or a null marker. A
        // null customDimensions is therefore read back as null.
        dest.writeParcelable(customDimensions, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WrappedCustomDimensions> = object : Parcelable.Creator<WrappedCustomDimensions> {
            // Reads the single value that writeToParcel wrote. CustomDimensions' own class loader
            // is used so that the class named in the parcel can be loaded.
            override fun createFromParcel(source: Parcel) =
                    WrappedCustomDimensions(source.readParcelable(CustomDimensions::class.java.classLoader))

            override fun newArray(size: Int): Array<WrappedCustomDimensions?> = arrayOfNulls(size)
        }
    }
}
