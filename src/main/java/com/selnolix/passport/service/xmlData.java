/*
 * Holds one XML string that can cross processes as a parcel. A passport request fills it through
 * SetXmlData, and the caller then reads the reply with GetXmlData.
 */
package com.selnolix.passport.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The XML text that a passport request carries back to the market.
 */
public class xmlData implements Parcelable {
	/**
	 * Starts as "" rather than null, so GetXmlData on a fresh object never returns null.
	 */
	private String mXmlData = "";

	public xmlData() {
	}

	public String GetXmlData() {
		return mXmlData;
	}

	public void SetXmlData(String data) {
		mXmlData = data;
	}

	public void readFromParcel(Parcel in) {
		mXmlData = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mXmlData);
	}

	public static final Parcelable.Creator<xmlData> CREATOR = new Parcelable.Creator<xmlData>() {
		public xmlData createFromParcel(Parcel in) {
			xmlData data = new xmlData();
			// Reads the single string written by writeToParcel.
			data.readFromParcel(in);
			return data;
		}

		public xmlData[] newArray(int size) {
			return new xmlData[size];
		}
	};
}
