/*
 * Holds one process-wide binding to the in-package download service and relays its callbacks.
 * bindDownload requests the bind, and onServiceConnected wraps the binder, registers mCallback
 * with the service and tells the caller through IServiceConnect. The service then reports task
 * events on mCallback. mCallback records cancels for statistics and analytics, refreshes the
 * framework's tooltip or upgrade count, and forwards each event to the DownloadEvent set by
 * setDownloadEvent. All state is static, so the most recent bind and event listener win.
 */
package com.selnolix.market.v5.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.download.IDownloadCallback;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskResult;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.frame.Framework;

public class Download {
    static private Context mContext;
    static private IServiceConnect mConnect;
    static private String ACTION = "com.selnolix.market.v5.download.DownloadService";
    static private IDownloadService mDownload;
    static private DownloadEvent mDownloadEvent;
    public final static int MAX_DOWNLOAD_SIZE = 1;

    /**
     * Each step sits in its own try block, so a missing DownloadEvent (null, raising
     * NullPointerException) or a failing framework call skips only that step, and the service's
     * call still returns normally.
     */
    static private IDownloadCallback mCallback = new IDownloadCallback.Stub() {
	@Override
	public void notifyTaskOperation(int opt, TaskInfo task) throws RemoteException {
	    if (opt == TaskState.TASK_OP_DELETE) {
		try {

		    // Commodities are pooled under the task ID as a string, so task 305 is looked up as
		    // "305"; a task not in the pool reports an empty version name.
		    CommodityRes commodityRes = CommodityPool.get(task.getTaskID() + "");
		    String commodityResVersionName;
		    if (commodityRes != null) {
			commodityResVersionName = commodityRes.mVersionName;
		    } else {
			commodityResVersionName = "";
		    }

		    Statistics.downloadCancel(mContext, task, commodityResVersionName);
		    UMeng.Remove_Download_Task(mContext, task.getPackagename(), task.getVersionCode());
		} catch (Exception e) {
		}
		try {
		    Framework.getFramework().updateDownloadTooltip();
		} catch (Exception e) {
		}
	    }
	    // Runs for every operation, delete included, after the delete-only bookkeeping above.
	    try {
		mDownloadEvent.notifyTaskOperation(opt, task);
	    } catch (Exception e) {
	    }
	}

	@Override
	public void notifyInstallFinish(TaskInfo task) throws RemoteException {
	    try {
		mDownloadEvent.notifyInstallFinish(task.getPackagename(), task.getTaskID());
	    } catch (Exception e) {
	    }

	    try {
		Framework.getFramework().updateUpgradeSize();
	    } catch (Exception e) {
	    }
	}

	@Override
	public void notifyUninstallFinish(String pkgName, int taskID) throws RemoteException {
	    try {
		mDownloadEvent.notifyUninstallFinish(pkgName, taskID);
	    } catch (Exception e) {
	    }

	    try {
		Framework.getFramework().updateUpgradeSize();
	    } catch (Exception e) {
	    }

	    // Reports the version code stored in UMeng, then sets it back to -1; these two calls are
	    // not wrapped, so an exception here leaves the method.
	    UMeng.UninstallFinish(mContext, pkgName, UMeng.getUninstallVersionCode());
	    UMeng.setUninstallVersionCode(-1);

	}

	@Override
	public void notifyDownloadStart(TaskInfo task) throws RemoteException {
	    try {
		mDownloadEvent.notifyDownloadStart(task);
	    } catch (Exception e) {
	    }
	    try {
		Framework.getFramework().updateDownloadTooltip();
	    } catch (Exception e) {
	    }

	}

	@Override
	public void notifyError(TaskInfo task, int error, String err) throws RemoteException {
	    try {
		Framework.getFramework().showError(task.getAppName(), err);
	    } catch (Exception e) {
	    }
	    try {
		mDownloadEvent.notifyError(task, error, err);
	    } catch (Exception e) {
	    }

	}

	@Override
	public void notifyDownloadFinish(TaskResult taskResult) throws RemoteException {
	    try {
		mDownloadEvent.notifyDownloadFinish(taskResult);
	    } catch (Exception e) {
	    }
	    try {
		Framework.getFramework().updateDownloadTooltip();
	    } catch (Exception e) {
	    }
	}
    };

    static public void bindDownload(Context context, IServiceConnect connect) {
	try {
	    mContext = context;
	    mConnect = connect;
	    Intent i = new Intent();
	    i.setAction(ACTION);
	    i.setPackage(mContext.getPackageName());
	    mContext.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	    // hasConnect is called here right after the bind request, before the connection exists,
	    // and again from onServiceConnected, so a listener is told twice and getIDownloadService
	    // can still return null on the first call.
	    mConnect.hasConnect();
	} catch (Exception e) {
	}
    }

    static public void unbindDownload(Context c) {
	try {
	    mContext = null;
	    // The callback is cleared before unbinding so the service stops calling into this process;
	    // with no interface (no bind completed, or the service gone) there is none to clear.
	    if (mDownload != null)
		mDownload.setCallback(null);
	    c.unbindService(mServiceConnection);
	} catch (Exception e) {
	}
    }

    static public void setDownloadEvent(DownloadEvent event) {
	try {
	    mDownloadEvent = event;
	} catch (Exception e) {
	}
    }

    /**
     * Null until the first connection and again after a disconnect, so callers must check it.
     */
    static public IDownloadService getIDownloadService() {
	return mDownload;
    }

    static private ServiceConnection mServiceConnection = new ServiceConnection() {

	@Override
	public void onServiceDisconnected(ComponentName name) {
	    // The binding stays registered and the service comes back through onServiceConnected;
	    // until then there is no interface.
	    mDownload = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    try {
		mDownload = IDownloadService.Stub.asInterface(service);
		// The callback is registered before the caller is told of the connection, so events can
		// arrive as soon as the caller hears of it.
		mDownload.setCallback(mCallback);
		mConnect.hasConnect();
	    } catch (NoClassDefFoundError e) {
		e.printStackTrace();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

    };
}
