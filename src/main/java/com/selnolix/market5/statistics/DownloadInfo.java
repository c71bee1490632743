/*
 * A parcelable download record. writeToParcel writes the twelve fields in a fixed order and
 * createFromParcel reads them back in the same order, so the two methods must be edited together.
 * JsonFormat turns the same fields into one object of download_state_list.
 */
package com.selnolix.market5.statistics;

import android.os.Parcel;
import android.os.Parcelable;

/** One download record of the statistics service (a row of download_access_table). */
public class DownloadInfo implements Parcelable {

	public int mID;
	public String mName;
	public String mPackageName;
	public String mVersionName;
	public int mVersionCode;
	public String mDate;
	public boolean bUpgrade;
	public int mState;
	public String mIP;
	public String mPrevVersionName;
	public int mPrevVersionCode;
	public int mInstallState;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mID);
		dest.writeString(mName);
		dest.writeString(mPackageName);
		dest.writeString(mVersionName);
		dest.writeInt(mVersionCode);
		dest.writeString(mDate);
		// Written as 1 or 0.
		dest.writeInt(bUpgrade ? 1 : 0);
		dest.writeInt(mState);
		dest.writeString(mIP);
		dest.writeString(mPrevVersionName);
		dest.writeInt(mPrevVersionCode);
		dest.writeInt(mInstallState);
	}

	public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {

		@Override
		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}

		@Override
		public DownloadInfo createFromParcel(Parcel source) {
			DownloadInfo info = new DownloadInfo();
			info.mID = source.readInt();
			info.mName = source.readString();
			info.mPackageName = source.readString();
			info.mVersionName = source.readString();
			info.mVersionCode = source.readInt();
			info.mDate = source.readString();
			// Any value above 0 reads true, so 1 round-trips; a negative int would read false.
			info.bUpgrade = source.readInt() > 0;
			info.mState = source.readInt();
			info.mIP = source.readString();
			info.mPrevVersionName = source.readString();
			info.mPrevVersionCode = source.readInt();
			// The last read must match the last write; any skipped or extra read shifts every
			// field after it.
			info.mInstallState = source.readInt();
			return info;
		}
	};
}
