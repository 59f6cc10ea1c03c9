/*
 * Models one program entry decoded from JSON by Gson through the serialized names, with
 * convenience getters that walk nested nullable objects and return null, an empty string or a
 * sentinel when a link in the chain is missing. The type string drives the classification checks,
 * and the live checks also read the flags list and the broadcast start. The object crosses Android
 * component boundaries as a Parcelable: writeToParcel emits the fields in a fixed order, and
 * ProgramObjectCreator reads them back in that same order through the positional constructor, so
 * both sides must change together.
 */
package com.quanero.android.common.data.rest.dto

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.quanero.android.common.statistics.ga.CustomDimensions
import com.quanero.android.common.ui.DateFormatter
import java.util.Date

/**
 * Every property is nullable with a null default, so a JSON key missing from the response leaves
 * that field null rather than failing.
 */
data class ProgramObject(@SerializedName("type") val type: String? = null,
                         @SerializedName("guid") val guid: String? = null,
                         @SerializedName("title") val title: String? = null,
                         @SerializedName("channelId") val channelId: String? = null,
                         @SerializedName("numberOfSeasons") val numberOfSeasons: Int? = null,
                         @SerializedName("combinedTitle") val combinedTitle: String? = null,
                         @SerializedName("synopsis") val synopsis: Synopsis? = null,
                         @SerializedName("availability") val availability: Availability? = null,
                         @SerializedName("broadcast") val broadcast: Broadcast? = null,
                         @SerializedName("images") val images: Images? = null,
                         @SerializedName("sportClip") val sportClip: SportClipObject? = null,
                         @SerializedName("episode") val episode: EpisodeObject? = null,
                         @SerializedName("series") val series: SeriesObject? = null,
                         @SerializedName("flags") val flags: List<String>? = null,
                         @SerializedName("tags") val tags: List<TagObject>? = null,
                         @SerializedName("channels") val channels: List<TagObject>? = null,
                         @SerializedName("categories") val categories: List<TagObject>? = null,
                         @SerializedName("subcategories") val subcategories: List<TagObject>? = null,
                         @SerializedName("parentalRating") val parentalRating: String? = null,
                         @SerializedName("video") val video: Video? = null,
                         @SerializedName("_links") val links: Links? = null,
                         @SerializedName("_embedded") val embedded: Embedded? = null,
                         @SerializedName("programId") var programId: Long? = null,
) : Parcelable {

    fun getSynopsisText() = synopsis?.text
    // Walks a chain of nullable accessors to reach a string map and looks up requestKey; it
    // returns null when any step is null or the key is absent.
    fun getAdParameter(requestKey: String): String? {
        val params = embedded?.adInfo?.embedded?.freewheel?.customParams
        return params?.get(requestKey)
    }

    // Callers must only use this when video data is present, since the non-null assertion throws
    // otherwise; the value is divided by 1000, so 90500 becomes 90.
    fun getDurationSeconds(): Int = (video?.duration?.value!! / 1000).toInt()

    fun getGallup() = embedded?.tracking?.embedded?.gallup

    fun getSportName() = sportClip?.tags?.nameSlug?.name

    fun getDisplayTitle() = combinedTitle

    fun getLinkHref(): String {
        // An absent link yields an empty string rather than null, so callers can use the result
        // directly.
        return links?.video?.href ?: ""
    }

    fun getEpisodeTitle() = episode?.title

    // Falls back to 0 when any object along the embedded chain is null.
    fun getPushNextSecondsBeforeEnd() = embedded?.playerRecommendations?.pushNext?.secondsBeforeEnd ?: 0

    fun getThumbnailUrl() = images?.thumbnail?.url

    fun getPosterUrl() = images?.poster?.url

    fun getLogoUrl() = images?.logo?.url

    // Reads the same image accessor as getPosterUrl.
    fun getBannerUrl(): String? {
        val url = images?.poster?.url
        return url
    }

    fun getBroadcastStart() = broadcast?.start

    fun getAvailabilityStart() = availability?.start

    // Because && binds tighter than ||, this is true for a series flagged is_live, or for a live
    // item whose broadcast start is not in the future.
    fun isLiveNow(): Boolean {
        return type == "series" && flags?.contains("is_live") == true
                || type == "live" && !DateFormatter.isInFuture(broadcast?.start)
    }

    fun isLiveStream(): Boolean {
        // Unlike isLiveNow, a live item counts here whatever its broadcast time.
        return type == "series" && flags?.contains("is_live") == true || type == "live"
    }

    fun isSportClip(): Boolean = type == "sportClip"

    fun isClip(): Boolean = type == "clip"

    fun isEpisode(): Boolean = type == "episode"

    fun getCustomDimensions(): CustomDimensions? = embedded?.tracking?.embedded?.wrappedCustomDimensions?.customDimensions

    fun getBroadcastEnd(): Date? = broadcast?.end

    // True only when the linked value is non-null and non-empty.
    fun hasLink(): Boolean = !links?.programLink?.href.isNullOrEmpty()

    fun getGuidAsLong(): Long {
        // Returns the guid as a number only when it is non-empty and all digits; "123" gives 123,
        // while "", "12a" or null give -1.
        return guid?.let { if (guid.isNotEmpty() && TextUtils.isDigitsOnly(guid)) guid.toLong() else -1 } ?: -1
    }

    // Returns 0 because nothing written holds file descriptors.
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Every nullable non-string field is preceded by a presence marker, 1 or 0, which the
        // creator reads to decide whether a value follows.
        with(dest) {
            writeString(type)
            writeString(guid)
            writeString(title)
            writeString(channelId)
            if (numberOfSeasons != null) {
                writeInt(1)
                writeInt(numberOfSeasons)
            } else {
                writeInt(0)
            }
            writeString(combinedTitle)
            if (synopsis != null) {
                writeInt(1)
                synopsis.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            if (availability != null) {
                writeInt(1)
                availability.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            if (broadcast != null) {
                writeInt(1)
                broadcast.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            if (images != null) {
                writeInt(1)
                images.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            if (sportClip != null) {
                writeInt(1)
                sportClip.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            if (episode != null) {
                writeInt(1)
                episode.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            if (series != null) {
                writeInt(1)
                series.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            // The qualified name is needed because the method parameter named flags shadows the
            // property; writeStringList encodes a null list itself, so no presence marker is
            // written.
            writeStringList(this@ProgramObject.flags)
            // Tag lists are written as marker, size, then each element; two tags go out as 1, 2,
            // first, second.
            if (tags != null) {
                writeInt(1)
                writeInt(tags.size)
                tags.forEach {
                    it.writeToParcel(this, 0)
                }
            } else {
                writeInt(0)
            }
            if (channels != null) {
                writeInt(1)
                writeInt(channels.size)
                channels.forEach {
                    it.writeToParcel(this, 0)
                }
            } else {
                writeInt(0)
            }
            if (categories != null) {
                writeInt(1)
                writeInt(categories.size)
                categories.forEach {
                    it.writeToParcel(this, 0)
                }
            } else {
                writeInt(0)
            }
            if (subcategories != null) {
                writeInt(1)
                writeInt(subcategories.size)
                subcategories.forEach {
                    it.writeToParcel(this, 0)
                }
            } else {
                writeInt(0)
            }
            writeString(parentalRating)
            if (video != null) {
                writeInt(1)
                video.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            if (links != null) {
                writeInt(1)
                links.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            if (embedded != null) {
                writeInt(1)
                embedded.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            if (programId != null) {
                writeInt(1)
                // programId is a var, so Kotlin cannot smart-cast it after the null check, and the
                // assertion supplies the non-null Long.
                writeLong(programId!!)
            } else {
                writeInt(0)
            }
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProgramObject> = ProgramObjectCreator()
    }

    class ProgramObjectCreator() : Parcelable.Creator<ProgramObject> {
        override fun createFromParcel(source: Parcel): ProgramObject {
            // Kotlin evaluates these arguments left to right, so each read happens in the order
            // writeToParcel wrote it and lines up with the constructor's positional parameters;
            // reordering either list corrupts every field after the change.
            return ProgramObject(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() == 0) null else source.readInt(),
                    source.readString(),
                    if (source.readInt() == 0) null else Synopsis.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else Availability.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else Broadcast.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else Images.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else SportClipObject.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else EpisodeObject.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else SeriesObject.CREATOR.createFromParcel(source),
                    source.createStringArrayList(),
                    if (source.readInt() == 0) null else arrayListOf<TagObject>().apply { for (it in 0 until source.readInt()) { this.add(source.readTags()) } },
                    if (source.readInt() == 0) null else arrayListOf<TagObject>().apply { for (it in 0 until source.readInt()) { this.add(source.readTags()) } },
                    if (source.readInt() == 0) null else arrayListOf<TagObject>().apply { for (it in 0 until source.readInt()) { this.add(source.readTags()) } },
                    if (source.readInt() == 0) null else arrayListOf<TagObject>().apply { for (it in 0 until source.readInt()) { this.add(source.readTags()) } },
                    source.readString(),
                    if (source.readInt() == 0) null else Video.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else Links.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else Embedded.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else source.readLong()
            )
        }

        /**
         * Produces an array of nulls that the platform fills with values from createFromParcel.
         */
        override fun newArray(size: Int): Array<ProgramObject?> = arrayOfNulls(size)

        /**
         * Keeps the four list reads short by delegating each element to TagObject's creator at the
         * current parcel position.
         */
        private fun Parcel.readTags(): TagObject {
            return TagObject.CREATOR.createFromParcel(this)
        }
    }
}
