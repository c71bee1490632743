package com.selnolix.market.v5.download.common;

import android.util.Log;

/**
 * Log output of the download service.
 */
public class Tank {
	private static final String TAG = "Download";

	public static void Debug(String msg) {
		// Every message goes out at debug level under the one fixed tag.
		Log.d(TAG, msg);
	}
}
