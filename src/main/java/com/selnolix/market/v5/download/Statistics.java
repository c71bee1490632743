/*
 * Static facade over a statistics service reached through IStatistics. bindStatistics binds to a
 * service in the app's own package. When the service connects, its interface is stored in the
 * shared static field and the service's report toggles are switched on. The report methods forward
 * download and install events through that field. Before the connection, or after a disconnect,
 * the field is null, so the calls throw and their catch blocks drop the event without notice.
 */
package com.selnolix.market.v5.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.selnolix.market5.statistics.DownloadInfo;
import com.selnolix.market5.statistics.IStatistics;

public class Statistics {

	private static final String ACTION = "com.selnolix.market5.statistics.StatisticsService";
	private static IStatistics mStatistics = null;

	/**
	 * One static connection serves both bind and unbind; unbinding when not bound throws
	 * IllegalArgumentException, which unbindStatistics only logs.
	 */
	private static ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {	
			try {
				mStatistics = IStatistics.Stub.asInterface(service);
				mStatistics.setCategoryDoor(true);
				mStatistics.setAppDoor(true);
				mStatistics.setDownloadCancelDoor(true);
				mStatistics.setDownloadFailDoor(true);
				mStatistics.setDownloadSuccessDoor(true);
			} catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			mStatistics = null;
		}
	};

	public static void bindStatistics(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction(ACTION);
			// Setting the package limits the intent to this app, so only a service in this package
			// can answer the action.
			intent.setPackage(context.getPackageName());
			context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {

		}

	}

	public static void unbindStatistics(Context context) {
		try {
			context.unbindService(mServiceConnection);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	public static void downloadSuccess(Context context, TaskInfo res) {
		try {
			DownloadInfo info = new DownloadInfo();
			info.mID = res.getTaskID();
			info.mName = res.getAppName();
			info.mPackageName = res.getPackagename();
			// For an update the previous version is read from the copy currently installed; if it
			// is not installed the lookup throws, and the empty name and zero code are sent
			// instead.
			if(res.isUpdate()){
				String versionName = "";
				int versionCode = 0;
				try {  
		            PackageManager pm = context.getApplicationContext().getPackageManager();   
		            PackageInfo packageInfo = pm.getPackageInfo(res.getPackagename(),0);  
		            versionName = packageInfo.versionName;  
		            versionCode = packageInfo.versionCode;  
		        } catch (Exception e) {  
		            
		        }  
				info.mPrevVersionName = versionName;
				info.mPrevVersionCode = versionCode;
			}
			info.mVersionName = res.getVersionName();
			info.mVersionCode = res.getVersionCode();
			info.bUpgrade = res.isUpdate();
			info.mState = 0;				
			mStatistics.downloadSuccess(info);
		} catch (Exception ex) {

		}
	}
	/**
	 * Builds the same record as downloadSuccess and differs only in the service method it calls.
	 */
	public static void downloadFail (Context context, TaskInfo res) {		
		try {
			DownloadInfo info = new DownloadInfo();
			info.mID = res.getTaskID();
			info.mName = res.getAppName();
			info.mPackageName = res.getPackagename();
			if(res.isUpdate()){
				String versionName = "";
				int versionCode = 0;
				try {  
		            PackageManager pm = context.getApplicationContext().getPackageManager();   
		            PackageInfo packageInfo = pm.getPackageInfo(res.getPackagename(),0);  
		            versionName = packageInfo.versionName;  
		            versionCode = packageInfo.versionCode;  
		        } catch (Exception e) {  
		            
		        }  
				info.mPrevVersionName = versionName;
				info.mPrevVersionCode = versionCode;
			}
			info.mVersionName = res.getVersionName();
			info.mVersionCode = res.getVersionCode();
			info.bUpgrade = res.isUpdate();
			info.mState = 0;				
			mStatistics.downloadFail(info);
		} catch (Exception ex) {

		}
	}
	public static void installSuccess (String pk) {
		try {
			mStatistics.installSuccess(pk); 
		} catch (Exception ex) {

		}
	}
	public static void installFail (String pk) {
		try {
			mStatistics.installFail(pk); 
		} catch (Exception ex) {

		}
	}
	
	/**
	 * May return null when the service is not connected, so callers must check before use.
	 */
	public static IStatistics getStatisticsInterface(){
		return mStatistics;
	}
	
}
