/*
 * Holds a stream description mapped from JSON by Gson, with a nested Data record, and lets both be
 * passed between Android components as Parcelables. Equality, hashing and toString are written out
 * by hand over every field, private ones included, so they must be updated whenever a field is
 * added. Parcelling is positional. ClientStream writes its three strings and then lets Data append
 * its own fields, and each creator reads the values back in exactly that order. Every constructor
 * parameter has a default, so either class can also be built with no arguments.
 */
package com.quanero.android.common.statistics.ga

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ClientStream(
		@SerializedName("base") private val base: String = "",
		@SerializedName("brand") private val brand: String = "",
		@SerializedName("mtgApiDomain") private val mtgApiDomain: String = "",
		@SerializedName("data") val data: Data = Data()
) : Parcelable {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is ClientStream) return false

		if (base != other.base) return false
		if (brand != other.brand) return false
		if (mtgApiDomain != other.mtgApiDomain) return false
		if (data != other.data) return false

		return true
	}

	/**
	 * Uses the same four fields as equals, so instances that are equal always hash alike. Each
	 * step multiplies the running value by 31 and adds the next field's hash; Int overflow simply
	 * wraps.
	 */
	override fun hashCode(): Int {
		var result = base.hashCode()
		result = 31 * result + brand.hashCode()
		result = 31 * result + mtgApiDomain.hashCode()
		result = 31 * result + data.hashCode()
		return result
	}

	override fun toString(): String {
		return "ClientStream(base=$base, brand=$brand, mtgApiDomain=$mtgApiDomain, data=$data)"
	}

	override fun describeContents(): Int = 0

	/**
	 * The write order here must match the read order in ClientStreamCreator. Data is appended
	 * directly rather than through writeParcelable, so no class name or null marker is written,
	 * and the reader must call Data.CREATOR itself.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(base)
		dest.writeString(brand)
		dest.writeString(mtgApiDomain)
		data.writeToParcel(dest, 0)
	}

	companion object {
		@Suppress("unused")
		@JvmField
		val CREATOR: Parcelable.Creator<ClientStream> = ClientStreamCreator()
	}

	class ClientStreamCreator : Parcelable.Creator<ClientStream> {
		override fun createFromParcel(source: Parcel): ClientStream {
			// The arguments are read positionally in the same order writeToParcel wrote them:
			// three strings, then Data's block.
			return ClientStream(
					source.readString() ?: "",
					source.readString() ?: "",
					source.readString() ?: "",
					Data.CREATOR.createFromParcel(source)
			)
		}

		override fun newArray(size: Int): Array<ClientStream?> {
			return arrayOfNulls(size)
		}

	}

	/**
	 * Like the outer class, every field has a default. sectionType, deviceKey, deviceId,
	 * isAnonymous and userId are private, but they still take part in equality, hashing, toString
	 * and parcelling.
	 */
	class Data(
			@SerializedName("mediaGuid") val mediaGuid: String = "",
			@SerializedName("productGuid") val productGuid: String = "",
			@SerializedName("seriesGuid") val seriesGuid: String = "",
			@SerializedName("nextEpisodeProductGuid") val nextEpisodeProductGuid: String = "",
			@SerializedName("title") val title: String = "",
			@SerializedName("duration") val duration: Int = 0,
			@SerializedName("isLiveNow") val isLiveNow: Boolean = false,
			@SerializedName("mainContentStart") val mainContentStart: Int = 0,
			@SerializedName("mainContentEnd") val mainContentEnd: Int = 0,
			@SerializedName("productType") val productType: String = "",
			@SerializedName("programType") val programType: Int = 0,
			@SerializedName("sectionType") private val sectionType: Int = 0,
			@SerializedName("deviceKey") private val deviceKey: String = "",
			@SerializedName("deviceId") private val deviceId: String = "",
			@SerializedName("isAnonymous") private val isAnonymous: Boolean = false,
			@SerializedName("userId") private val userId: String = ""
	) : Parcelable {

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is Data) return false

			if (mediaGuid != other.mediaGuid) return false
			if (productGuid != other.productGuid) return false
			if (seriesGuid != other.seriesGuid) return false
			if (nextEpisodeProductGuid != other.nextEpisodeProductGuid) return false
			if (title != other.title) return false
			if (duration != other.duration) return false
			if (isLiveNow != other.isLiveNow) return false
			if (mainContentStart != other.mainContentStart) return false
			if (mainContentEnd != other.mainContentEnd) return false
			if (productType != other.productType) return false
			if (programType != other.programType) return false
			if (sectionType != other.sectionType) return false
			if (deviceKey != other.deviceKey) return false
			if (deviceId != other.deviceId) return false
			if (isAnonymous != other.isAnonymous) return false
			if (userId != other.userId) return false

			return true
		}

		/**
		 * Strings add their hashCode, Ints add their value directly, and Booleans add 1 or 0. For
		 * example, two records that differ only in isLiveNow differ by 31^9 (wrapped to Int),
		 * because nine more fields are folded in after it.
		 */
		override fun hashCode(): Int {
			var result = mediaGuid.hashCode()
			result = 31 * result + productGuid.hashCode()
			result = 31 * result + seriesGuid.hashCode()
			result = 31 * result + nextEpisodeProductGuid.hashCode()
			result = 31 * result + title.hashCode()
			result = 31 * result + duration
			result = 31 * result + (if (isLiveNow) 1 else 0)
			result = 31 * result + mainContentStart
			result = 31 * result + mainContentEnd
			result = 31 * result + productType.hashCode()
			result = 31 * result + programType
			result = 31 * result + sectionType
			result = 31 * result + deviceKey.hashCode()
			result = 31 * result + deviceId.hashCode()
			result = 31 * result + (if (isAnonymous) 1 else 0)
			result = 31 * result + userId.hashCode()
			return result
		}

		override fun toString(): String {
			// The label for isLiveNow is printed as "isLive".
			return "Data(mediaGuid=$mediaGuid, productGuid=$productGuid, seriesGuid=$seriesGuid, nextEpisodeProductGuid=$nextEpisodeProductGuid, title=$title, duration=$duration, isLive=$isLiveNow, mainContentStart=$mainContentStart, mainContentEnd=$mainContentEnd, productType=$productType, programType=$programType, sectionType=$sectionType, deviceKey=$deviceKey, deviceId=$deviceId, isAnonymous=$isAnonymous, userId=$userId)"
		}

		override fun describeContents(): Int = 0

		/**
		 * This write order is the only format contract with DataCreator. The two Booleans are
		 * stored as Int 1 or 0 and read back with `!= 0`, so any nonzero value reads as true.
		 */
		override fun writeToParcel(dest: Parcel, flags: Int) {
			dest.writeString(mediaGuid)
			dest.writeString(productGuid)
			dest.writeString(seriesGuid)
			dest.writeString(nextEpisodeProductGuid)
			dest.writeString(title)
			dest.writeInt(duration)
			dest.writeInt(if (isLiveNow) 1 else 0)
			dest.writeInt(mainContentStart)
			dest.writeInt(mainContentEnd)
			dest.writeString(productType)
			dest.writeInt(programType)
			dest.writeInt(sectionType)
			dest.writeString(deviceKey)
			dest.writeString(deviceId)
			dest.writeInt(if (isAnonymous) 1 else 0)
			dest.writeString(userId)
		}

		companion object {
			@Suppress("unused")
			@JvmField
			val CREATOR: Parcelable.Creator<Data> = DataCreator()
		}

		class DataCreator : Parcelable.Creator<Data> {
			override fun createFromParcel(source: Parcel): Data {
				// Arguments are positional and typed only by the read call. Adding, removing or
				// reordering a field means changing the constructor, writeToParcel and this list
				// together; otherwise every later value is read from the wrong offset.
				return Data(
						source.readString() ?: "",
						source.readString() ?: "",
						source.readString() ?: "",
						source.readString() ?: "",
						source.readString() ?: "",
						source.readInt(),
						source.readInt() != 0,
						source.readInt(),
						source.readInt(),
						source.readString() ?: "",
						source.readInt(),
						source.readInt(),
						source.readString() ?: "",
						source.readString() ?: "",
						source.readInt() != 0,
						source.readString() ?: ""
				)
			}

			/**
			 * Required by Parcelable.Creator for typed arrays; the slots start as null.
			 */
			override fun newArray(size: Int): Array<Data?> {
				return arrayOfNulls(size)
			}

		}

	}

}
