package com.selnolix.market.v5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The one receiver of media mount and removal, registered by Main while it lives. Each broadcast
 * goes to the single SDEvent last set; setEvent(null) clears it.
 */
public class SDReceiver extends BroadcastReceiver {
	private static SDReceiver mReceiver = new SDReceiver();
	private static SDEvent mEvent = null;

	public static SDReceiver getSDReceiver() {
		return mReceiver;
	}

	public static void setEvent(SDEvent event) {
		mEvent = event;
	}

	public void register(Context context) {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			// Media broadcasts carry the mount point as a file: Uri.
			filter.addDataScheme("file");
			context.registerReceiver(this, filter);
		} catch (Exception e) {
		}
	}

	public void unRegister(Context context) {
		try {
			// Unregistering a receiver that is not registered throws, and that exception is
			// ignored here.
			context.unregisterReceiver(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// mEvent is read once into a local, so a setEvent(null) between the check and the call
		// cannot lead to a call on null.
		SDEvent event = mEvent;
		if (event == null)
			return;
		// Every action other than MOUNTED, meaning unmounted, removed or bad removal, counts as a
		// removal.
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()))
			event.notifySDMounted();
		else
			event.notifySDRemoved();
	}
}
