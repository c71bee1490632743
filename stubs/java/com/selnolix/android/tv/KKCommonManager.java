package com.selnolix.android.tv;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the TV maker's common manager: the platform is the device's hardware name.
 */
public class KKCommonManager {
	private static KKCommonManager sInstance;

	public static synchronized KKCommonManager getInstance(Context context) {
		if (sInstance == null) sInstance = new KKCommonManager();
		return sInstance;
	}

	public String getPlatform() {
		return Build.HARDWARE;
	}
}
