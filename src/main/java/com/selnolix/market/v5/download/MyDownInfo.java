/*
 * Parcelable record of a downloaded app: id, name, size, date, package name and price, with plain
 * getters and setters. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * exactly the same order: int, string, long, string, string, int. A change to one must be mirrored
 * in the other, or later fields are read from the wrong bytes.
 */
package com.selnolix.market.v5.download;

import android.os.Parcel;
import android.os.Parcelable;

public class MyDownInfo implements Parcelable {

	private int mID;
	private String mAppName;
	private long mSize;
	private String mDate;
	private String mPackagename;
	private int mPrice;

	public void setID(int id) {
		mID = id;
	}

	public int getID() {
		return mID;
	}

	public void setAppName(String name) {
		mAppName = name;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public long getSize() {
		return mSize;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public String getDate() {
		return mDate;
	}

	public void setPackagename(String name) {
		mPackagename = name;
	}

	public String getPackagename() {
		return mPackagename;
	}

	public void setPrice(int price) {
		mPrice = price;
	}

	public int getPrice() {
		return mPrice;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mID);
		dest.writeString(mAppName);
		dest.writeLong(mSize);
		dest.writeString(mDate);
		dest.writeString(mPackagename);
		dest.writeInt(mPrice);
	}

	public static final Parcelable.Creator<MyDownInfo> CREATOR = new Parcelable.Creator<MyDownInfo>()

	{

		@Override
		public MyDownInfo[] newArray(int size) {
			// A negative size yields null instead of the NegativeArraySizeException that array
			// creation would throw.
			if (size < 0)
				return null;
			return new MyDownInfo[size];
		}

		@Override
		public MyDownInfo createFromParcel(Parcel source) {

			MyDownInfo info = new MyDownInfo();

			info.mID = source.readInt();
			info.mAppName = source.readString();
			info.mSize = source.readLong();
			info.mDate = source.readString();
			info.mPackagename = source.readString();
			info.mPrice = source.readInt();

			return info;
		}
	};

}
