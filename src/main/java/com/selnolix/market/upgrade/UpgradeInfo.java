/*
 * Carries one offered upgrade across process boundaries as a Parcelable. writeToParcel writes the
 * twelve fields in a fixed order and CREATOR reads them back in exactly that order, so adding,
 * removing or moving a field means editing both lists together.
 */
package com.selnolix.market.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One installed app that the market offers a newer version of: a row of the upgrade table.
 */
public class UpgradeInfo implements Parcelable {
	public int mID;
	public String mName;
	public String mDate;
	public long mSize;
	public String mPackageName;
	public int mVersionCode;
	public String mVersionName;
	public String mDownloadURL;
	public String mMD5;
	public boolean bThirdParty;
	/**
	 * The upgrade type as the server sends it; UpgradeService treats "2" and "3" as forced
	 * upgrades.
	 */
	public String mUpgradeType;
	public String mPostCommand;

	public UpgradeInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mID);
		dest.writeString(mName);
		dest.writeString(mDate);
		dest.writeLong(mSize);
		dest.writeString(mPackageName);
		dest.writeInt(mVersionCode);
		dest.writeString(mVersionName);
		dest.writeString(mDownloadURL);
		dest.writeString(mMD5);
		// The boolean crosses the parcel as an int, 1 for true and 0 for false.
		dest.writeInt(bThirdParty ? 1 : 0);
		dest.writeString(mUpgradeType);
		dest.writeString(mPostCommand);
	}

	public static final Parcelable.Creator<UpgradeInfo> CREATOR = new Parcelable.Creator<UpgradeInfo>() {
		public UpgradeInfo createFromParcel(Parcel in) {
			UpgradeInfo ui = new UpgradeInfo();
			ui.mID = in.readInt();
			ui.mName = in.readString();
			ui.mDate = in.readString();
			ui.mSize = in.readLong();
			ui.mPackageName = in.readString();
			ui.mVersionCode = in.readInt();
			ui.mVersionName = in.readString();
			ui.mDownloadURL = in.readString();
			ui.mMD5 = in.readString();
			// Any value other than 1 reads as false.
			ui.bThirdParty = in.readInt() == 1;
			ui.mUpgradeType = in.readString();
			ui.mPostCommand = in.readString();
			return ui;
		}

		public UpgradeInfo[] newArray(int size) {
			return new UpgradeInfo[size];
		}
	};
}
