/*
 * Handles a custom broadcast that reports the outcome of a silent install. onReceive maps the
 * platform's install result to a TaskState error code. When the mapped code is negative,
 * handleInstallFail removes every task stored for the package from DownloadedDb and the
 * WaitingList and deletes its downloaded file. It then passes a localized message to the
 * callback's notifyError and reports the failure to Statistics and UMeng. getInstallFailString
 * reads strings through mContext, which registerAction sets, so registration must come first.
 */
package com.selnolix.market.v5.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.download.common.Tank;
import com.selnolix.market.v5.download.downdb.DownloadedDb;

import java.io.File;
import java.util.List;

/**
 * 接收静默安装结果: 安装失败时清理任务并回调通知
 */
public class SilentInstallReceiver extends BroadcastReceiver {

	private IDownloadCallback mCb;
	private DownloadedDb mDb;
	private WaitingList mTaskList;
	private Context mContext;

	SilentInstallReceiver(IDownloadCallback cb, DownloadedDb db,
			WaitingList taskList) {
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
			filter.addAction("com.selnolix.ACTION.SILENT_INSTALL_COMPLETE");
			// only an installer (a holder of INSTALL_PACKAGES) may report an install's result
			c.registerReceiver(this, filter, "android.permission.INSTALL_PACKAGES", null);
		} catch (Exception e) {

		}
	}

	/**
	 * Maps a TaskState install error to its localized message; unlisted codes, or a failure
	 * reading the resource, give null, which notifyError then receives.
	 */
	private String getInstallFailString(int err) {
		try {
			switch (err) {
			case TaskState.INSTALL_INSUFFICIENT_STORAGE_ERROR:
				return mContext.getString(
						R.string.install_insufficient_storage);
			case TaskState.INSTALL_INVALID_APK_ERROR:
				return mContext.getString(
						R.string.install_invalid_apk);
			case TaskState.INSTALL_INCONSISTENT_CERTIFICATES_ERROR:
				return mContext.getString(
						 R.string.install_inconsistent_certificates);
			case TaskState.INSTALL_OLDER_SDK_ERROR:
				return mContext.getString(
						R.string.install_older_sdk);
			case TaskState.INSTALL_CPU_ABI_INCOMPATIBLE_ERROR:
				return mContext.getString(
						R.string.install_cpu_abi_incompatible);
			}
		} catch (Exception ex) {

		}
		return null;
	}

	
	private void handleInstallFail(String pk, int err) {
		try {		
			List<TaskInfo> infos = mDb.getTaskInfobyPackagename(pk);
			
			if (infos == null) {
				Tank.Debug("handleInstallFail:[" + pk + "][list=null]");
			} else {
				// Every task found for the package is cleaned up, not only the first one as on the
				// install-success path.
				for (TaskInfo info : infos) {
					mDb.removeTaskInfobyID(info.getTaskID());
					mTaskList.remove(info.getTaskID());
					
					File f = new File(info.getDownFile());
					if (f.exists()) {
						f.delete();
					}
					
					mCb.notifyError(info, err, getInstallFailString(err));
					
					Tank.Debug("handleInstallFail:[Finish]");

					//记录安装失败
					try {
						Statistics.installFail(info.getPackagename());
						UMeng.Install_Fail(mContext, err + "", info.getPackagename(), info.getVersionCode());
					}catch	 (Exception ex) {
						
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			Tank.Debug("intent.getAction() = " + action);
			if (action.equals("com.selnolix.ACTION.SILENT_INSTALL_COMPLETE")) {
				String packagename = intent.getStringExtra("PACKAGE_NAME");
				// A missing extra reads as 0, which matches no case below.
				int result = intent.getIntExtra("SILENT_INSTALL_RESULT", 0);
				int code = 0;
				Tank.Debug("com.selnolix.ACTION.SILENT_INSTALL_COMPLETE ("
						+ packagename + ":" + result + ")");
				// Results not listed, success included, leave code at 0. Several platform results
				// can share one code, e.g. -18 and -4 both give
				// INSTALL_INSUFFICIENT_STORAGE_ERROR.
				switch (result) {
				case -18: // INSTALL_FAILED_CONTAINER_ERROR
				case -4: // INSTALL_FAILED_INSUFFICIENT_STORAGE
					code = TaskState.INSTALL_INSUFFICIENT_STORAGE_ERROR;
					break;
				case -2: // INSTALL_FAILED_INVALID_APK
					code = TaskState.INSTALL_INVALID_APK_ERROR;
					break;
				case -104: // INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES
					code = TaskState.INSTALL_INCONSISTENT_CERTIFICATES_ERROR;
					break;
				case -16: // INSTALL_FAILED_CPU_ABI_INCOMPATIBLE
					code = TaskState.INSTALL_CPU_ABI_INCOMPATIBLE_ERROR;
					break;
				case -12: // INSTALL_FAILED_OLDER_SDK
					code = TaskState.INSTALL_OLDER_SDK_ERROR;
					break;
				}
				// Only a mapped code below zero starts cleanup; a code left at 0 means there is
				// nothing to do.
				if (code < 0) {
					handleInstallFail(packagename, code);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
