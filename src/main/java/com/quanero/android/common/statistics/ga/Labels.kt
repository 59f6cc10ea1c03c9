/*
 * Pairs an optional LabelsDefaults with an optional LabelsOverrides and makes them Parcelable. A 1
 * or 0 int flag is written before each one, so the creator knows whether to rebuild the nested
 * object or pass null.
 */
package com.quanero.android.common.statistics.ga

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Labels(
    @SerializedName("defaults")
    val defaults: LabelsDefaults?,
    @SerializedName("overrides")
    private val overrides: LabelsOverrides?
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    if (defaults != null) {
      dest.writeInt(1)
      defaults.writeToParcel(dest, 0)
    } else {
      dest.writeInt(0)
    }

    if (overrides != null) {
      dest.writeInt(1)
      overrides.writeToParcel(dest, 0)
    } else {
      dest.writeInt(0)
    }
  }

  class LabelsCreator : Parcelable.Creator<Labels> {
    override fun createFromParcel(source: Parcel): Labels {
      // Flags are read in write order, defaults first, and any non-zero flag counts as present.
      // The nested CREATOR then reads that object's own fields.
      return Labels(
          if (source.readInt() != 0) LabelsDefaults.CREATOR.createFromParcel(source) else null,
          if (source.readInt() != 0) LabelsOverrides.CREATOR.createFromParcel(source) as LabelsOverrides else null)
    }

    override fun newArray(size: Int): Array<Labels?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<Labels> = LabelsCreator()
  }
}
