/*
 * Holds a flat set of nullable string attributes that Gson fills from JSON by the key in each
 * @SerializedName, and lets that set travel between Android components as a Parcelable.
 * writeToParcel writes every property, private ones included, as one string in declaration order.
 * CustomDimensionsCreator rebuilds the object by passing the same number of readString results, by
 * position, to the constructor. Both sides therefore share one fixed order of 27 strings, and
 * CREATOR is where Android looks to unparcel the class.
 */
package com.quanero.android.common.statistics.ga

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CustomDimensions(
  @SerializedName("title")
  val title: String?,

  @SerializedName("format")
  val format: String?,

  @SerializedName("category")
  val category: String?,

  @SerializedName("subCategory")
  val subCategory: String?,

  @SerializedName("clipLabel")
  val clipLabel: String?,

  @SerializedName("videoLength")
  val videoLength: String?,

  @SerializedName("season")
  val season: String?,

  @SerializedName("episode")
  val episode: String?,

  @SerializedName("videoType")
  val videoType: String?,

  @SerializedName("productionType")
  val productionType: String?,

  @SerializedName("channel")
  val channel: String?,

  @SerializedName("country")
  val country: String?,

  @SerializedName("owner")
  val owner: String?,

  @SerializedName("webExclusive")
  val webExclusive: String?,

  @SerializedName("loginRequired")
  private val loginRequired: String?,

  @SerializedName("publishDate")
  val publishDate: String?,

  @SerializedName("rights")
  val rights: String?,

  @SerializedName("daysOnPlay")
  val daysOnPlay: String?,

  @SerializedName("adType")
  private val adType: String?,

  @SerializedName("casting")
  val casting: String?,

  @SerializedName("assetId")
  private val assetId: String?,

  @SerializedName("embedUrl")
  private val embedUrl: String?,

  @SerializedName("appVersion")
  private val appVersion: String?,

  @SerializedName("platform")
  private val platform: String?,

  @SerializedName("cuepoints")
  val cuepoints: String?,

  @SerializedName("authenticated")
  private val authenticated: String?,

  @SerializedName("videoTags")
  val videoTags: String? = null
) : Parcelable {
  // Returns 0 because the parcel holds only strings and no file descriptors.
  override fun describeContents() = 0

  // A null property is written as a null string by Parcel.writeString, so an absent value comes
  // back as null rather than as an empty string.
  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeString(title)
      writeString(format)
      writeString(category)
      writeString(subCategory)
      writeString(clipLabel)
      writeString(videoLength)
      writeString(season)
      writeString(episode)
      writeString(videoType)
      writeString(productionType)
      writeString(channel)
      writeString(country)
      writeString(owner)
      writeString(webExclusive)
      writeString(loginRequired)
      writeString(publishDate)
      writeString(rights)
      writeString(daysOnPlay)
      writeString(adType)
      writeString(casting)
      writeString(assetId)
      writeString(embedUrl)
      writeString(appVersion)
      writeString(platform)
      writeString(cuepoints)
      writeString(authenticated)
      writeString(videoTags)
    }
  }

  class CustomDimensionsCreator : Parcelable.Creator<CustomDimensions> {
    override fun createFromParcel(source: Parcel): CustomDimensions {
      // Each readString takes the next string in write order, so the Nth call fills the Nth
      // constructor parameter. Adding, removing or reordering a property must be done here and in
      // writeToParcel alike, or every later value shifts into the wrong field.
      return CustomDimensions(source.readString(), source.readString(), source.readString(), source.readString(),
          source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
          source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
          source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
          source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
          source.readString(), source.readString(), source.readString())
    }

    override fun newArray(size: Int): Array<CustomDimensions?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CustomDimensions> = CustomDimensionsCreator()
  }
}
