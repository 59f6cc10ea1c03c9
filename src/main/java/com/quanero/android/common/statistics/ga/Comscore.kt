/*
 * Holds three nullable values mapped from JSON by Gson and makes them Parcelable. Each nullable
 * field goes into the parcel behind an Int presence marker: 1 followed by the value, or 0 alone.
 * The creator reads the marker first and reads a value only when the marker is nonzero, so writer
 * and reader stay aligned whatever is null.
 */
package com.quanero.android.common.statistics.ga

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Comscore(
		@SerializedName("customerC2") private val customerC2: Int?,
		@SerializedName("live") private val live: Boolean?,
		@SerializedName("labels") val labels: Labels?
) : Parcelable {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Comscore) return false

		if (customerC2 != other.customerC2) return false
		if (live != other.live) return false
		if (labels != other.labels) return false

		return true
	}

	override fun hashCode(): Int {
		// A null field contributes 0, so a record with all fields null hashes to 0.
		var result = customerC2?.hashCode() ?: 0
		result = 31 * result + (live?.hashCode() ?: 0)
		result = 31 * result + (labels?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "Comscore(customerC2=$customerC2, isLive=$live, labels=$labels)"
	}


	override fun describeContents(): Int = 0

	/**
	 * For example, customerC2 = 5, live = false and labels = null write the Ints 1, 5, 1, 0, 0.
	 * The Labels block follows its marker directly.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		if (customerC2 != null) {
			dest.writeInt(1)
			dest.writeInt(customerC2)
		} else {
			dest.writeInt(0)
		}
		if (live != null) {
			dest.writeInt(1)
			dest.writeInt(if (live) 1 else 0)
		} else {
			dest.writeInt(0)
		}
		if (labels != null) {
			dest.writeInt(1)
			labels.writeToParcel(dest, 0)
		} else {
			dest.writeInt(0)
		}
	}

	companion object {
		@Suppress("unused")
		@JvmField
		val CREATOR: Parcelable.Creator<Comscore> = ComscoreCreator()
	}

	class ComscoreCreator : Parcelable.Creator<Comscore> {
		override fun createFromParcel(source: Parcel): Comscore {
			// Kotlin evaluates these arguments left to right, so each marker is read just before
			// its value, matching the write order.
			return Comscore(
					if (source.readInt() == 0) null else source.readInt(),
					if (source.readInt() == 0) null else source.readInt() != 0,
					if (source.readInt() == 0) null else Labels.CREATOR.createFromParcel(source)
			)
		}

		/**
		 * Required by Parcelable.Creator for typed arrays; the slots start as null.
		 */
		override fun newArray(size: Int): Array<Comscore?> {
			return arrayOfNulls(size)
		}

	}
}
