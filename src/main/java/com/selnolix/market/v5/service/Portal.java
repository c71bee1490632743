package com.selnolix.market.v5.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selnolix.passport.service.UserInfo;

/**
 * Static binding to the passport user-info service. The bound interface is also published to
 * com.selnolix.market.data.Portal.
 */
public class Portal {
    static private IServiceConnect mConnect;
    static private String ACTION = "com.selnolix.passport.service.USERINFO_SERVICE";
    static private UserInfo mPerson;

    /**
     * No catch here, unlike the other binders, so a failing bindService reaches the caller.
     */
    static public void bindPortal(Context c, IServiceConnect connect) {
	mConnect = connect;
	Intent i = new Intent();
	i.setAction(ACTION);
	i.setPackage("com.selnolix.passport");
	c.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    static public void unbindPortal(Context c) {
	try {
	    c.unbindService(mServiceConnection);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    static public UserInfo getPortalInterface() {
	return mPerson;
    }

    static private ServiceConnection mServiceConnection = new ServiceConnection() {
	@Override
	public void onServiceDisconnected(ComponentName name) {
	    // The binding stays registered and the service comes back through onServiceConnected;
	    // until then there is no interface.
	    mPerson = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    try {
		mPerson = UserInfo.Stub.asInterface(service);
		// The passport is published before hasConnect, so the next bind steps can already see it.
		com.selnolix.market.data.Portal.setPassport(mPerson);
		mConnect.hasConnect();
	    } catch (NoClassDefFoundError e) {
		e.printStackTrace();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    };
}
