/*
 * Groups four optional nested tracking objects read from JSON and makes them Parcelable. In the
 * parcel, each nested object comes after an int flag that is 1 when the object is present and 0
 * when it is null. The creator reads the flags in the same order to decide whether to hand off to
 * that type's CREATOR or use null.
 */
package com.quanero.android.common.statistics.ga

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EmbeddedTrackings(
    @SerializedName("googleAnalytics")
    val wrappedCustomDimensions: WrappedCustomDimensions?,
    @SerializedName("gallup")
    val gallup: Gallup?,
    @SerializedName("clientStream")
    val clientStream: ClientStream?,
    @SerializedName("comscore")
    val comscore: Comscore?
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Example: with only gallup set, the parcel holds 0, then 1 followed by Gallup's three
    // strings, then 0, then 0.
    if (wrappedCustomDimensions != null) {
      dest.writeInt(1)
      wrappedCustomDimensions.writeToParcel(dest, 0)
    } else {
      dest.writeInt(0)
    }

    if (gallup != null) {
      dest.writeInt(1)
      gallup.writeToParcel(dest, 0)
    } else {
      dest.writeInt(0)
    }

    if (clientStream != null) {
      dest.writeInt(1)
      clientStream.writeToParcel(dest, 0)
    } else {
      dest.writeInt(0)
    }

    if (comscore != null) {
      dest.writeInt(1)
      comscore.writeToParcel(dest, 0)
    } else {
      dest.writeInt(0)
    }
  }

  class EmbeddedTrackingsCreator : Parcelable.Creator<EmbeddedTrackings> {
    override fun createFromParcel(source: Parcel): EmbeddedTrackings {
      // Any non-zero flag counts as present, and the four readInt checks run in argument order,
      // which matches the write order above.
      return EmbeddedTrackings(
          if (source.readInt() != 0)
            WrappedCustomDimensions.CREATOR.createFromParcel(source) as WrappedCustomDimensions else null,
          if (source.readInt() != 0) Gallup.CREATOR.createFromParcel(source) else null,
          if (source.readInt() != 0) ClientStream.CREATOR.createFromParcel(source) as ClientStream else null,
          if (source.readInt() != 0) Comscore.CREATOR.createFromParcel(source) as Comscore else null)
    }

    override fun newArray(size: Int): Array<EmbeddedTrackings?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<EmbeddedTrackings> = EmbeddedTrackingsCreator()
  }
}
