/*
 * Carries three string values parsed from JSON and makes them Parcelable, with ct worked out at
 * read time from the app's country and the device. The parcel stores the raw _ct, so the derived
 * value is computed again after unparceling rather than fixed at write time.
 */
package com.quanero.android.common.statistics.ga

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import com.quanero.android.BaseApplication
import com.quanero.android.common.models.ExperienceMode
import com.quanero.android.common.ui.DeviceUtils

import se.quanero.android.R

data class Gallup(
    @SerializedName("stream")
    private val stream: String = "",

    @SerializedName("cq")
    private val cq: String = "",

    @SerializedName("ct")
    private val _ct: String = ""
) : Parcelable {
  // For ExperienceMode.NO the device type is reported instead of the stored value.
  val ct: String
    get() {
      return if (BaseApplication.getCountry() == ExperienceMode.NO) {
        // Televisions report "tv"; on other devices the is_tablet boolean resource chooses
        // "tablet" over "mobil".
        if (DeviceUtils.isTelevision(BaseApplication.getInstance())) {
          "tv"
        } else {
          val app = BaseApplication.getInstance()
          if (app.resources.getBoolean(R.bool.is_tablet)) "tablet" else "mobil"
        }
      } else {
        _ct
      }
    }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(stream)
    dest.writeString(cq)
    dest.writeString(_ct)
  }

  /**
   * Prints the derived ct, so the text shown can differ from the value writeToParcel stores.
   */
  override fun toString() =
      "Gallup(stream='$stream', cq='$cq', ct='$ct')"

  class GallupCreator : Parcelable.Creator<Gallup> {
    override fun createFromParcel(source: Parcel): Gallup {
      // Reads the three strings in the order writeToParcel wrote them.
      return Gallup(source.readString() ?: "", source.readString() ?: "", source.readString() ?: "")
    }

    override fun newArray(size: Int): Array<Gallup?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<Gallup> = GallupCreator()
  }
}
