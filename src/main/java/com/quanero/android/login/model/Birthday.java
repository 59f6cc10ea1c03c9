/*
 * Holds a year, month and day that Gson maps to and from the JSON keys year, month and day, and
 * that can be passed between Android components as a Parcelable. The fields are boxed Integers so
 * any part can be absent; writeValue and readValue carry a null through a Parcel unchanged.
 */
package com.quanero.android.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Birthday implements Parcelable {
	@SerializedName("year")
	private Integer year;

	@SerializedName("month")
	private Integer month;

	@SerializedName("day")
	private Integer day;

	public Birthday() {
	}

	public Birthday(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Reads the three values in the same order writeToParcel writes them: year, month, day.
	 * Changing one order without the other would swap the fields.
	 */
	protected Birthday(Parcel in) {
		year = (Integer) in.readValue(Integer.class.getClassLoader());
		month = (Integer) in.readValue(Integer.class.getClassLoader());
		day = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	public static final Parcelable.Creator<Birthday> CREATOR = new Parcelable.Creator<Birthday>() {
		@Override
		public Birthday createFromParcel(Parcel in) {
			return new Birthday(in);
		}

		@Override
		public Birthday[] newArray(int size) {
			return new Birthday[size];
		}
	};

	public Integer getYear() {
		return year;
	}

	public Integer getMonth() {
		return month;
	}

	public Integer getDay() {
		return day;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	public void setDay(Integer day) {
		this.day = day;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(year);
		dest.writeValue(month);
		dest.writeValue(day);
	}
}
