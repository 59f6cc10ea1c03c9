/*
 * Holds ten nullable string labels parsed from JSON by their @SerializedName keys and makes them
 * Parcelable. writeToParcel and the creator share one fixed order of ten strings, private fields
 * included. Labels places this parcel directly after its presence flag.
 */
package com.quanero.android.common.statistics.ga

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LabelsDefaults(
    @SerializedName("mms_clnr")
    private val mms_clnr: String?,
    @SerializedName("mms_subsite")
    private val mms_subsite: String?,
    @SerializedName("mms_tid")
    val mms_tid: String?,
    @SerializedName("mms_auto")
    private val mms_auto: String?,
    @SerializedName("ns_site")
    private val ns_site: String?,
    @SerializedName("ns_st_ep")
    val ns_st_ep: String?,
    @SerializedName("ns_st_it")
    private val ns_st_it: String?,
    @SerializedName("ns_st_pl")
    private val ns_st_pl: String?,
    @SerializedName("ns_st_pr")
    val ns_st_pr: String?,
    @SerializedName("ns_st_st")
    private val ns_st_st: String?
) : Parcelable {
  override fun describeContents() = 0

  /**
   * The write order must match the constructor's parameter order, because the creator passes the
   * reads by position. Null values are written by writeString and read back as null by readString.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(mms_clnr)
    dest.writeString(mms_subsite)
    dest.writeString(mms_tid)
    dest.writeString(mms_auto)
    dest.writeString(ns_site)
    dest.writeString(ns_st_ep)
    dest.writeString(ns_st_it)
    dest.writeString(ns_st_pl)
    dest.writeString(ns_st_pr)
    dest.writeString(ns_st_st)
  }

  class LabelsDefaultsCreator : Parcelable.Creator<LabelsDefaults> {
    override fun createFromParcel(source: Parcel): LabelsDefaults {
      // There are ten reads, one for each constructor parameter. A mismatch would shift values
      // into the wrong fields and throw off any data that Labels reads after this object.
      return LabelsDefaults(source.readString(), source.readString(), source.readString(), source.readString(),
          source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
          source.readString())
    }

    override fun newArray(size: Int): Array<LabelsDefaults?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<LabelsDefaults> = LabelsDefaultsCreator()
  }
}
