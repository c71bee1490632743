package com.selnolix.market.v5.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for system broadcasts. Only the application context is kept, and a completed boot is
 * matched but changes no state and starts no service.
 */
public class BootDownloadService extends BroadcastReceiver {
	private Context mContext;

	private static String ACTION = "com.selnolix.market.v5.download.DownloadService";
	private static boolean bBootEvent = false;
	private static int mNetworkChange = 0;
	private static int activeNetType = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context.getApplicationContext();
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// boot completion is recognised but triggers no action
		}
	}
}
