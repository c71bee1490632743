/*
 * Listens for package added, replaced and removed broadcasts and turns them into download-task
 * bookkeeping. An install or replace looks up the package's task in DownloadedDb, records it in
 * the downloaded-app list unless it is the market itself, drops the task from the database and the
 * WaitingList, notifies the callback, deletes the downloaded file and reports the install. A
 * removal that is not part of an update only deletes the package's downloaded-app record and
 * notifies the callback. registerAction must run before install events arrive so that mContext is
 * set for the analytics call.
 */
package com.selnolix.market.v5.download;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.download.common.Tank;
import com.selnolix.market.v5.download.downdb.DownloadedDb;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 接收应用安装/卸载广播: 1.获取应用包名 2.回调通知
 */
public class PackageMntRecvBr extends BroadcastReceiver { 

	private IDownloadCallback 	mCb;
	private DownloadedDb 		mDb;
	private WaitingList			mTaskList;
	/**
	 * Set only in registerAction, so it stays null until the receiver is registered.
	 */
	private Context 			mContext;
	
	PackageMntRecvBr(IDownloadCallback cb, DownloadedDb db, WaitingList taskList) {
		mCb = cb;
		mDb = db;
		mTaskList = taskList;
	}

	void setCallback(IDownloadCallback cb) {
		mCb = cb;
	}
	
	public void registerAction(Context c) {
		try {
			mContext = c;
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			filter.addAction("android.intent.action.PACKAGE_REMOVED");
			filter.addAction("android.intent.action.PACKAGE_REPLACED");
			filter.addDataScheme("package");
			c.registerReceiver(this, filter);
		} catch (Exception e) {
			
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	void handleInstallFinish(String pk){
		try {
			List<TaskInfo> infos = mDb.getTaskInfobyPackagename(pk);
			
			if (infos != null) {
				TaskInfo info = infos.get(0);//以包名查询，有可能查询到多条信息
				
				MyDownInfo myinfo = new MyDownInfo();
				myinfo.setID(info.getTaskID());
				myinfo.setPackagename(pk);
				myinfo.setAppName(info.getAppName());
				myinfo.setPrice(info.getPrice());
				myinfo.setSize(info.getFileSize());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				String dateString = formatter.format(date);
				myinfo.setDate(dateString);
				// Market self-updates are kept out of the downloaded-app list; for other apps any
				// older record for the package is removed first so the new one replaces it.
				if (!info.isMarketSelf()) {
					mDb.removeMyDownInfoByPackagename(pk);
					mDb.addMyDownInfo(myinfo);
				}
				
				mDb.removeTaskInfobyID(info.getTaskID());
				mTaskList.remove(info.getTaskID());

				if (mCb != null) {
					mCb.notifyInstallFinish(info);
				}
				
				// The file is deleted after the callback, so the callback still sees the path of
				// an existing file.
				File f = new File(info.getDownFile());	
				if (f.exists()) {
					f.delete();
				}
				
				Statistics.installSuccess(info.getPackagename());			

				UMeng.Install_Success(mContext, info.getPackagename(), info.getVersionCode());
			}
		} catch(Exception e) {
			
		}
	}
	
	void handleUninstallFinish(String pk) {
		try {
			if (mDb != null) {
				mDb.removeMyDownInfoByPackagename(pk);
			}
			
			if (mCb != null) {
				mCb.notifyUninstallFinish(pk, -1);
			}
			
		} catch(Exception e) {
			
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction(); 
			Tank.Debug("intent.getAction() = " + action);
			if (action.equals("android.intent.action.PACKAGE_ADDED") || action.equals("android.intent.action.PACKAGE_REPLACED")) {
				// The data string has the form "package:<name>", so skipping the 8 characters of
				// "package:" leaves the name, e.g. "package:com.foo" gives "com.foo".
				String packname = intent.getDataString().substring(8);
				handleInstallFinish(packname);
			} else if (action.equals("android.intent.action.PACKAGE_REMOVED") && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// the removal that is part of an update is followed by PACKAGE_REPLACED
				String packname = intent.getDataString().substring(8);
				handleUninstallFinish(packname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
