/*
 * Exposes the download manager to other processes through the IDownloadService binder stub. Each
 * remote call goes straight to the single DownManager created in the constructor with the given
 * context, so task lists, limits and speed settings are shared by all clients of this binder. Only
 * addTask adds its own check before delegating.
 */
package com.selnolix.market.v5.download;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

/**
 * 后台下载，IPC通信服务类
 * */
public class DownBinder extends IDownloadService.Stub {
	private DownManager mDownManager = null;
	private Context mContext;
	public DownBinder(Context context) {
		try {
			mContext = context;
			mDownManager = new DownManager(mContext);
		} catch (Exception ex) {
		}
	}

	/**
	 * Gives code in the same process direct access to the manager behind the binder, without going
	 * through IPC.
	 */
	public DownManager getDownManager() {
		return mDownManager;
	}

	@Override
	public int addTask(TaskInfo tinfo) throws RemoteException {
		// Only the waiting list is searched, by task ID. A match returns TASK_EXIST_ERROR without
		// calling the manager.
		TaskInfo ti = mDownManager.getWaitingList().findTaskInfo(
				tinfo.getTaskID());
		if (ti != null) {
			// task already queued
			return TaskState.TASK_EXIST_ERROR;
		}
		return mDownManager.addTask(tinfo);
	}

	@Override
	public void delTask(int taskid) throws RemoteException {
		mDownManager.delTask(taskid);
	}

	@Override
	public int startTask(int taskid) throws RemoteException {
		return mDownManager.startTask(taskid);
	}

	@Override
	public void stopTask(int taskid) throws RemoteException {
		mDownManager.stopTask(taskid);
	}

	@Override
	public float getProgress(int taskid) throws RemoteException {
		return mDownManager.getProgress(taskid);
	}

	@Override
	public int getTaskState(int taskid) throws RemoteException {
		return mDownManager.getTaskState(taskid);
	}

	@Override
	public void setCallback(IDownloadCallback cb) throws RemoteException {
		mDownManager.setCallback(cb);
	}

	@Override
	public List<TaskInfo> getTasks() throws RemoteException {
		return mDownManager.getTasks();
	}

	@Override
	public void installApp(String appName, String appPath, boolean isGN) throws RemoteException {
		mDownManager.installApp(appName, appPath, isGN);
	}

	@Override
	public void uninstallApp(String PackageName) throws RemoteException {
		mDownManager.uninstallApp(PackageName);
	}

	@Override
	public List<MyDownInfo> getMyDownInfos() throws RemoteException {
		return mDownManager.getMyDownInfos();
	}

	@Override
	public int getDownloadingTaskNum() {
		return mDownManager.getDownloadingTaskNum();
	}

	@Override
	public void setDownloadingTaskMax(int max) {
		// Changing the limit here changes it for every client, because all of them share one
		// manager.
		mDownManager.setDownloadingTaskMax(max);
	}

	@Override
	public TaskInfo getTaskInfoByID(int taskID) {
		return mDownManager.getTaskInfoByID(taskID);
	}

	@Override
	public void setTotalSpeed(int totalSpeed) {
		mDownManager.setTotalSpeed(totalSpeed);
	}

	@Override
	public int getTotalSpeed() {
		return mDownManager.getTotalSpeed();
	}
	
}
