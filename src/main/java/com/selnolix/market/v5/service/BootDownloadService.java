package com.selnolix.market.v5.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Starts the download service after boot, once a network is up, so that queued downloads go on.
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
			bBootEvent = true;
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			try {
				int activeNetTypeLast = activeNetType;
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
				if (activeNetInfo == null) {
					activeNetType = -1;
				} else {
					activeNetType = activeNetInfo.getType();
				}
				if ((activeNetTypeLast != activeNetType) && (activeNetType != -1)) {
					mNetworkChange++;
				}
			} catch (Exception e) {
			}
		}

		// start the download service once, after boot and a network connection (in either order)
		if (bBootEvent && (mNetworkChange > 0)) {
			bBootEvent = false;
			Intent service = new Intent(ACTION);
			service.setPackage(mContext.getPackageName());
			mContext.startService(service);
		}
	}
}
