package com.selnolix.market.umeng;

import android.util.Log;

/**
 * Log output of the analytics helpers.
 */
public class Debug {
	private static final String TAG = "UMeng";

	public static void debug(String msg) {
		// Every message goes out at debug level under the one fixed tag.
		Log.d(TAG, msg);
	}
}
