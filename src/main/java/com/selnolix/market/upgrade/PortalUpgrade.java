/*
 * Binds to an external user-info service by action and package name, keeps the returned UserInfo
 * proxy in a static field, and forwards network requests to it. bindPortal must be called, and the
 * asynchronous connection must complete, before requests reach the service; until then mPerson is
 * null and the send methods return -1. On connection the proxy is also given to Portal if Portal
 * has none yet.
 */
package com.selnolix.market.upgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selnolix.market.data.Portal;
import com.selnolix.passport.service.UserInfo;
import com.selnolix.passport.service.xmlData;

public class PortalUpgrade {
	private static String ACTION = "com.selnolix.passport.service.USERINFO_SERVICE";
	private static String PACKAGE = "com.selnolix.passport";

	/**
	 * Shared by all callers; it is set on connect or through setPassport, and cleared on
	 * disconnect.
	 */
	private static UserInfo mPerson;

	private static ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,IBinder service) {
			try {
				mPerson = UserInfo.Stub.asInterface(service);
				if (Portal.getPassport() == null) {
					Portal.setPassport(mPerson);
				}
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mPerson = null;
		}
	};

	public static void bindPortal(Context context) {

		try {
			Intent intent = new Intent();
			intent.setAction(ACTION);
			intent.setPackage(PACKAGE);
			context.bindService(intent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
	}

	public static void unbindPortal(Context context) {

		try {
			context.unbindService(mServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setPassport(UserInfo passport) {
		PortalUpgrade.mPerson = passport;
	}

	public static UserInfo getPassport() {
		return PortalUpgrade.mPerson;
	}

	/**
	 * Passes the fixed arguments 1 and 3300 through to the service; returns -1 when unbound or
	 * when the call throws.
	 */
	public static int SendNetRequest(String act, xmlData inData) {
		int rt = -1;
		try {
			rt = mPerson.SendNetRequest(act, 1, 3300, inData);
		} catch (Exception e) {
		}

		return rt;
	}
	
	public static int SendNetRequestWithFile(String act, xmlData inData, String fileName) {
		int rt = -1;
		try {
			rt = mPerson.SendNetRequestWithFile(act, 1, 3300, inData, fileName);
		} catch (Exception e) {
		}

		return rt;
	}	
}
