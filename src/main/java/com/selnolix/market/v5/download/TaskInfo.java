/*
 * Holds one download task's details and progress and carries them across Android Parcels. Callers
 * fill it through the setters and read it through the getters. writeToParcel flattens every field
 * in a fixed order, and CREATOR.createFromParcel reads them back in that same order into a new
 * instance, so the two sequences must always be changed together. Fields start as empty strings,
 * zero or false, except the try count, which starts at 1.
 */
package com.selnolix.market.v5.download;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskInfo implements Parcelable {
	private int mTaskID = 0;
	private String mAppName = "";
	private String mPackagename = "";
	private long mFileSize = 0;
	private int mPrice = 0;
	private String mTaskUrl = "";//下载地址
	private String mDownFile = ""; // 下载后的本地文件
	private long mDownSize = 0; // 已经下载的大小
	private float mDownSpeed = 0;// 下载的速度
	private float mDownProgress = 0; // 下载的进度
	private boolean bUpdate = false; // true:升级；false:下载
	private int mState = 0; // 任务状态，取值见 TaskState
	private boolean bThirdParty = false; //true:下载第三方apk
	private boolean bMarketSelf = false; //true:下载市场apk升级
	private String mMD5 = "";
	/**
	 * Try count starts at 1 rather than 0; nothing in this class changes it except setTryNum and
	 * parcel reading.
	 */
	private int mTry = 1;
	private String mThirdPartyParams = "";
	private int mVersionCode = 0;
	private String mPostCommand = "";
	private String mVersionName = "";

	/**
	 * No-argument constructor, also used by createFromParcel; every field keeps its initializer
	 * until a setter replaces it.
	 */
	public TaskInfo() {
	}

	public void setTaskID(int taskID) {
		this.mTaskID = taskID;
	}

	public int getTaskID() {
		return mTaskID;
	}

	public void setAppName(String appName) {
		this.mAppName = appName;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setPackagename(String packagename) {
		this.mPackagename = packagename;
	}

	public String getPackagename() {
		return mPackagename;
	}

	public void setFileSize(long size) {
		this.mFileSize = size;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setPrice(int priceValue) {
		this.mPrice = priceValue;
	}

	public int getPrice() {
		return mPrice;
	}

	public void setTaskUrl(String taskUrl) {
		this.mTaskUrl = taskUrl;
	}

	public String getTaskUrl() {
		return mTaskUrl;
	}
	
	public void setDownFile(String downFile) {
		this.mDownFile = downFile;
	}

	public String getDownFile() {
		return mDownFile;
	}

	public void setDownSize(long downSize) {
		this.mDownSize = downSize;
	}

	public long getDownSize() {
		return mDownSize;
	}

	public void setDownSpeed(float downSpeed) {
		this.mDownSpeed = downSpeed;
	}

	public float getDownSpeed() {
		return mDownSpeed;
	}

	public void setDownProgress(float downProgress) {
		this.mDownProgress = downProgress;
	}

	public float getDownProgress() {
		return mDownProgress;
	}

	public void setUpdate(boolean isUpdate) {
		this.bUpdate = isUpdate;
	}

	public boolean isUpdate() {
		return bUpdate;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public void setThirdParty(boolean isThirdParty) {
		this.bThirdParty = isThirdParty;
	}

	public boolean isThirdParty() {
		return bThirdParty;
	}
	public void setMarketSelf(boolean isMarketSelf) {
		this.bMarketSelf = isMarketSelf;
	}

	public boolean isMarketSelf() {
		return bMarketSelf;
	}
	
	public String getMD5() {
		return mMD5;
	}
	
	public void setMD5(String md5) {
		this.mMD5 = md5;
	}
	
	public int getTryNum() {
		return mTry;
	}

	public void setTryNum(int i) {
		this.mTry = i;
	}
	
	public String getThirdPartyParams(){
		return mThirdPartyParams;
	}
	
	public void setThirdPartyParams(String ThirdPartyParams){
		this.mThirdPartyParams = ThirdPartyParams;
	}
	
	public int getVersionCode(){
		return mVersionCode;
	}
	
	public void setVersionCode(int vc){
		this.mVersionCode = vc;
	}
	
	public String getPostCommand(){
		return mPostCommand;
	}
	
	public void setPostCommand(String cmd){
		this.mPostCommand = cmd;
	}

	public String getVersionName(){
		return mVersionName;
	}
	
	public void setVersionName(String ver){
		this.mVersionName = ver;
	}
	/*************************************************
	 * parcelable
	 ***********************************************/
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the wire format. A Parcel carries no field names, so each
		// value must match the read at the same position in createFromParcel; adding a field in
		// only one of the two places shifts every later read.
		dest.writeInt(mTaskID);
		// writeString accepts null, so a setter given null round-trips as null instead of the
		// empty-string default.
		dest.writeString(mAppName);
		dest.writeString(mPackagename);
		dest.writeLong(mFileSize);
		dest.writeInt(mPrice);
		dest.writeString(mTaskUrl);
		dest.writeString(mDownFile);
		dest.writeLong(mDownSize);
		dest.writeFloat(mDownSpeed);
		dest.writeFloat(mDownProgress);
		// Booleans go out as the ints 1 or 0, because the reader rebuilds them by comparing an
		// int.
		dest.writeInt(bUpdate ? 1 : 0);
		dest.writeInt(mState);
		dest.writeInt(bThirdParty ? 1 : 0);
		dest.writeInt(bMarketSelf ? 1 : 0);
		dest.writeString(mMD5);
		dest.writeInt(mTry);
		dest.writeString(mThirdPartyParams);
		dest.writeInt(mVersionCode);
		dest.writeString(mPostCommand);
		dest.writeString(mVersionName);
	}

	/**
	 * Rebuilds a TaskInfo by first reading all 20 values into locals in writeToParcel's order,
	 * then applying them through the setters.
	 */
	public static final Parcelable.Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {

		@Override
		public TaskInfo createFromParcel(Parcel source) {
			int taskid = source.readInt();
			String appname = source.readString();
			String packagename = source.readString();
			long filesize = source.readLong();
			int price = source.readInt();
			String taskurl = source.readString();
			String downfile = source.readString();
			long downsize = source.readLong();
			float downspeed = source.readFloat();
			float downprogress = source.readFloat();
			// Any value of 1 or more reads as true. A written 1 gives true and a written 0 gives
			// false, so the flag survives the round trip.
			boolean isupdate = source.readInt() >= 1 ? true : false;
			int state = source.readInt();
			boolean isthird = source.readInt() >= 1 ? true : false;
			boolean isMarketSelf = source.readInt() >= 1 ? true : false;
			String md5 = source.readString();
			int tryNum = source.readInt();
			String thirdPartyParams = source.readString();
			int versionCode = source.readInt();
			String postCommand = source.readString();
			String versionName = source.readString();
			
			TaskInfo info = new TaskInfo();
			info.setTaskID(taskid);
			info.setAppName(appname);
			info.setPackagename(packagename);
			info.setFileSize(filesize);
			info.setPrice(price);

			info.setTaskUrl(taskurl);
			info.setDownFile(downfile);
			info.setDownSize(downsize);
			info.setDownSpeed(downspeed);
			info.setDownProgress(downprogress);
			info.setUpdate(isupdate);
			info.setState(state);
			info.setThirdParty(isthird);
			info.setMarketSelf(isMarketSelf);
			info.setMD5(md5);
			info.setTryNum(tryNum);
			info.setThirdPartyParams(thirdPartyParams);
			info.setVersionCode(versionCode);
			info.setPostCommand(postCommand);
			info.setVersionName(versionName);
			return info;
		}

		@Override
		public TaskInfo[] newArray(int size) {
			// Required by Parcelable.Creator; returns an array of the requested length whose slots
			// are all null.
			return new TaskInfo[size];
		}

	};

}
