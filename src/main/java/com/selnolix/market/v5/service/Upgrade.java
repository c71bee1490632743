/*
 * Keeps a process-wide binding to the in-package upgrade service. bindUpgrade requests it,
 * onServiceConnected stores the interface and tells the caller, and getUpgradeInterface returns
 * null until then or after a disconnect.
 */
package com.selnolix.market.v5.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selnolix.market.upgrade.IUpgrade;

public class Upgrade {
    static private IServiceConnect mConnect;
    static private final String ACTION = "com.selnolix.market.upgrade.UpgradeService";

    // 连接客户端的服务
    static public void bindUpgrade(Context context, IServiceConnect connect) {
	try {
	    mConnect = connect;
	    Intent i = new Intent();
	    i.setAction(ACTION);
	    i.setPackage(context.getPackageName());
	    context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	} catch (Exception e) {
	}

    }

    static public void unbindUpgrade(Context c) {
	try {
	    // With the listener dropped first, a later connection's hasConnect throws
	    // NullPointerException, which onServiceConnected's catch prints.
	    mConnect = null;
	    c.unbindService(mServiceConnection);
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    static private IUpgrade mUpgrade;

    static public IUpgrade getUpgradeInterface() {
	return mUpgrade;
    }

    // 客户端代理服务连接
    static private ServiceConnection mServiceConnection = new ServiceConnection() {
	@Override
	public void onServiceDisconnected(ComponentName name) {
	    // The binding stays registered and the service comes back through onServiceConnected;
	    // until then there is no interface.
	    mUpgrade = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    try {
		mUpgrade = IUpgrade.Stub.asInterface(service);
		// The interface is stored before the caller is told, so getUpgradeInterface already
		// returns it inside hasConnect.
		mConnect.hasConnect();
	    } catch (NoClassDefFoundError e) {
		e.printStackTrace();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    };

}
