/*
 * Pairs a TaskInfo with the outcome of its task (a result text, an order code, an error code and
 * an error description) and carries the bundle across Android Parcels. writeToParcel writes only
 * the task fields up to the third-party flag, followed by the four result fields, and
 * createFromParcel reads that same sequence. After a round trip, the task's market-self flag, MD5,
 * try count, third-party params, version code, post command and version name are therefore back at
 * their TaskInfo defaults.
 */
package com.selnolix.market.v5.download;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskResult implements Parcelable {
	/**
	 * Stays null until setTaskInfo is called; writeToParcel reads from it before writing anything
	 * else.
	 */
	private TaskInfo mInfo; // 具体的任务
	private String mResult;// 下载的结果
	private String mOrderCode; // 订单编号
	private int mErrorCode; // 错误码
	private String mErrorDes; // 错误描述

	public TaskResult() {
	}

	public void setTaskInfo(TaskInfo info) {
		this.mInfo = info;
	}

	public TaskInfo getTaskInfo() {
		return mInfo;
	}

	public void setResult(String result) {
		this.mResult = result;
	}

	public String getResult() {
		return mResult;
	}

	public void setOrderCode(String orderCode) {
		this.mOrderCode = orderCode;
	}

	public String getOrderCode() {
		return mOrderCode;
	}

	public void setErrorCode(int errorCode) {
		this.mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorDes(String errorDes) {
		this.mErrorDes = errorDes;
	}

	public String getErrorDes() {
		return mErrorDes;
	}

	/*************************************************
	 * parcelable
	 ***********************************************/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All writes share one try block. An exception stops writing at the failing value and is
		// only printed, so the values after it are not written; a null mInfo fails at the very
		// first write.
		try {
			// These writes repeat the first 13 writes of TaskInfo.writeToParcel in the same order
			// instead of calling it, so this class has its own separate parcel layout.
			dest.writeInt(mInfo.getTaskID());
			dest.writeString(mInfo.getAppName());
			dest.writeString(mInfo.getPackagename());
			dest.writeLong(mInfo.getFileSize());
			dest.writeInt(mInfo.getPrice());
			dest.writeString(mInfo.getTaskUrl());
			dest.writeString(mInfo.getDownFile());
			dest.writeLong(mInfo.getDownSize());
			dest.writeFloat(mInfo.getDownSpeed());
			dest.writeFloat(mInfo.getDownProgress());
			dest.writeInt(mInfo.isUpdate() ? 1 : 0);
			dest.writeInt(mInfo.getState());
			dest.writeInt(mInfo.isThirdParty() ? 1 : 0);

			// The result fields follow the 13 task values, and createFromParcel reads them only
			// after it has rebuilt the TaskInfo.
			dest.writeString(mResult);
			dest.writeString(mOrderCode);
			dest.writeInt(mErrorCode);
			dest.writeString(mErrorDes);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static final Parcelable.Creator<TaskResult> CREATOR = new Creator<TaskResult>() {

		@Override
		public TaskResult createFromParcel(Parcel source) {
			// The reads mirror writeToParcel exactly: 13 task values, then the result text, order
			// code, error code and error description.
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
			// A value of 1 or more becomes true, matching the 1/0 that writeToParcel writes for
			// each flag.
			boolean isupdate = source.readInt() >= 1 ? true : false;
			int state = source.readInt();
			boolean isthird = source.readInt() >= 1 ? true : false;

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

			String resultText = source.readString();
			String orderCode = source.readString();
			int errorCode = source.readInt();
			String errorDes = source.readString();

			// The result always gets a fresh TaskInfo built from the parcel, never a shared
			// instance.
			TaskResult result = new TaskResult();
			result.setTaskInfo(info);
			result.setResult(resultText);
			result.setOrderCode(orderCode);
			result.setErrorCode(errorCode);
			result.setErrorDes(errorDes);

			return result;
		}

		@Override
		public TaskResult[] newArray(int size) {
			return new TaskResult[size];
		}

	};

}
