/*
 * Builds an explicit Intent for Main carrying the three BootMode extras and starts it in a new
 * task, which startActivity needs when the context is not an Activity.
 */
package com.selnolix.market.v5.bootmode;

import android.content.Context;
import android.content.Intent;

import com.selnolix.market.main.Main;

/**
 * Starts Main with the extras BootMode reads, e.g. from a speech command while the market is not
 * running.
 */
public class Launcher {

	public static void startToUpgrade(Context context) {
		// Upgrade and app management pass empty strings for both the key and the package name.
		start(context, BootMode.TYPE_UPGRADE, "", "");
	}

	public static void startToAppManage(Context context) {
		start(context, BootMode.TYPE_APP_MANAGE, "", "");
	}

	public static void startByKey(Context context, String key, String packageName) {
		// BootMode hands packageName back in ret[1] for a search start.
		start(context, BootMode.TYPE_SEARCH, key, packageName);
	}

	private static void start(Context context, String type, String key, String packageName) {
		Intent intent = new Intent(context, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(BootMode.SEARCH_TYPE, type);
		intent.putExtra(BootMode.HOT_KEYWORD, key);
		intent.putExtra(BootMode.PACKAGENAME, packageName);
		context.startActivity(intent);
	}
}
