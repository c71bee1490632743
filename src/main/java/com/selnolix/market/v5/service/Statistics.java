/*
 * Binds to the in-package statistics service and forwards cancel and access reports to it. On
 * connection, every report switch (category, app, download cancel, fail, success) is turned on
 * before the caller's IServiceConnect is told. Each report method builds its arguments and calls
 * the static interface inside a try block. Before binding, or after a disconnect, the interface is
 * null and the report is dropped without error.
 */
package com.selnolix.market.v5.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market5.statistics.DownloadInfo;
import com.selnolix.market5.statistics.IStatistics;

public class Statistics {
    static private IServiceConnect mConnect;
    static private IStatistics mStatistics;
    static private final String ACTION = "com.selnolix.market5.statistics.StatisticsService";

    // 连接客户端的服务
    static public void bindStatistics(Context context, IServiceConnect connect) {
	try {
	    mConnect = connect;
	    Intent i = new Intent();
	    i.setAction(ACTION);
	    i.setPackage(context.getPackageName());
	    context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	} catch (Exception e) {
	}

    }

    static public void unbindStatistics(Context c) {
	try {
	    // The listener is dropped first; a connection arriving afterwards would find it null, and
	    // onServiceConnected's catch would print the NullPointerException.
	    mConnect = null;
	    c.unbindService(mServiceConnection);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Previous-version fields are filled only for updates, from the installed package; if that
     * lookup fails they stay "" and 0. Non-update reports leave them unset.
     */
    static public void downloadCancel(Context context, TaskInfo res, String version_name) {
	try {
	    DownloadInfo info = new DownloadInfo();
	    info.mID = res.getTaskID();
	    info.mName = res.getAppName();
	    info.mPackageName = res.getPackagename();
	    if (res.isUpdate()) {
		String versionname = "";
		int versioncode = 0;

		try {
		    Context applicationContext = context.getApplicationContext();
		    PackageManager pm = applicationContext.getPackageManager();
		    PackageInfo packageinfo = pm.getPackageInfo(res.getPackagename(), 0);
		    versionname = packageinfo.versionName;
		    versioncode = packageinfo.versionCode;
		} catch (Exception e) {
		}

		info.mPrevVersionName = versionname;
		info.mPrevVersionCode = versioncode;
	    }
	    info.mVersionName = version_name;
	    info.mVersionCode = res.getVersionCode();
	    info.bUpgrade = res.isUpdate();
	    info.mState = 0;
	    mStatistics.downloadCancel(info);
	} catch (Exception e) {
	}
    }

    /**
     * The ID must parse as a decimal int: "42" sends 42, while "abc" or null throws inside the try
     * and nothing is sent.
     */
    static public void accessApp(String id, String name) {
	try {
	    int idi = Integer.parseInt(id);
	    mStatistics.accessApp(idi, name);
	} catch (Exception e) {
	}
    }

    static public void accessCategory(String id, String name) {
	try {
	    int idi = Integer.parseInt(id);
	    mStatistics.accessCategory(idi, name);
	} catch (Exception e) {
	}
    }

    static public IStatistics getStatisticsInterface() {
	return mStatistics;
    }

    // 客户端代理服务连接
    static private ServiceConnection mServiceConnection = new ServiceConnection() {
	@Override
	public void onServiceDisconnected(ComponentName name) {
	    // Reports made before the next onServiceConnected hit the null interface and are dropped
	    // by their catch blocks.
	    mStatistics = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    try {
		mStatistics = IStatistics.Stub.asInterface(service);
		mStatistics.setCategoryDoor(true);
		mStatistics.setAppDoor(true);
		mStatistics.setDownloadCancelDoor(true);
		mStatistics.setDownloadFailDoor(true);
		mStatistics.setDownloadSuccessDoor(true);
		mConnect.hasConnect();
	    } catch (NoClassDefFoundError e) {
		e.printStackTrace();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

    };
}
