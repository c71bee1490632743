/*
 * Declares a PPPoE dial-up API with interface, user name and password getters and setters, dialUp
 * and hangUp, status queries, and receiver registration with a listener. The constructor and every
 * method, including the synchronized getInstance, throw a RuntimeException. Only the compile-time
 * constants, TYPE_PPPOE and the three reason strings, can be used.
 */
package com.selnolix.android.net.pppoe;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.selnolix.android.net.INetworkStateChangedListener;

public class PppoeManager {

	public PppoeManager() { throw new RuntimeException("stub"); }
	public static final int TYPE_PPPOE = 14;

	/**
	 * The three reason values are distinct strings. A caller comparing a received extra against
	 * them should use equals rather than ==, because a string read from an Intent need not be the
	 * same object as the constant.
	 */
	public static final String EXTRA_REASON_FAILED = "failed";

	public static final String EXTRA_REASON_AUTHFAILED = "authfailed";

	public static final String EXTRA_REASON_LINKTIMEOUT = "linktimeout";

	/**
	 * The synchronized static method locks the class object, so concurrent callers take turns, but
	 * each call still throws.
	 */
	public static synchronized PppoeManager getInstance(Context context) { throw new RuntimeException("stub"); }

    public String getInterface() { throw new RuntimeException("stub"); }

    public String getUserName() { throw new RuntimeException("stub"); }

    public String getPassword() { throw new RuntimeException("stub"); }

	public boolean setInterface(String ifName) { throw new RuntimeException("stub"); }

	public boolean setUserName(String userName) { throw new RuntimeException("stub"); }

	public boolean setPassword(String password) { throw new RuntimeException("stub"); }

	public boolean dialUp() { throw new RuntimeException("stub"); }

	public void hangUp() { throw new RuntimeException("stub"); }

	public boolean isPppoeRunning() { throw new RuntimeException("stub"); }

	public NetworkInfo.State getStatus() { throw new RuntimeException("stub"); }

	public Intent registerReceiver(Context context,
			INetworkStateChangedListener l) { throw new RuntimeException("stub"); }

	public void unregisterReceiver(Context context) { throw new RuntimeException("stub"); }
}
