/*
 * The measurement labels a program sets for itself on top of LabelsDefaults: the MMS title id and
 * the comScore episode and programme names, each null when the default stands. Parcelable in the
 * fixed order mms_tid, ns_st_ep, ns_st_pr.
 */
package com.quanero.android.common.statistics.ga

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LabelsOverrides(
    @SerializedName("mms_tid")
    val mms_tid: String?,
    @SerializedName("ns_st_ep")
    val ns_st_ep: String?,
    @SerializedName("ns_st_pr")
    val ns_st_pr: String?
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(mms_tid)
    dest.writeString(ns_st_ep)
    dest.writeString(ns_st_pr)
  }

  class LabelsOverridesCreator : Parcelable.Creator<LabelsOverrides> {
    override fun createFromParcel(source: Parcel): LabelsOverrides =
        LabelsOverrides(source.readString(), source.readString(), source.readString())

    override fun newArray(size: Int): Array<LabelsOverrides?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<LabelsOverrides> = LabelsOverridesCreator()
  }
}
