/*
 * Stand-in for the TV's silent installer (a system app): a receiver of the broadcast
 * com.selnolix.ACTION.SILENT_INSTALL (extras FILE_NAME, INSTALL_LOCATION). It reads the package
 * from the downloaded file (the header of MarketServer's generated APKs), installs it into
 * Robolectric's PackageManager (on the SD card for INSTALL_LOCATION 2), with a launcher activity
 * (package + ".Main") so that the app can be run, and sends PACKAGE_ADDED, or
 * PACKAGE_REPLACED when the package was installed already, with "package:" data. Replacing an
 * app changes only its version and where it is installed, and keeps the rest of its record (the
 * components and theme its manifest declared), as a new version declares them again. A file it
 * cannot read gives com.selnolix.ACTION.SILENT_INSTALL_COMPLETE with SILENT_INSTALL_RESULT -2
 * (INSTALL_FAILED_INVALID_APK). Host.start registers it.
 */
package com.selnolix.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class SilentInstaller extends BroadcastReceiver {
	public static final String ACTION = "com.selnolix.ACTION.SILENT_INSTALL";
	public static final String COMPLETE = "com.selnolix.ACTION.SILENT_INSTALL_COMPLETE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String[] apk = null;
		try {
			apk = MarketServer.readApk(new File(intent.getStringExtra("FILE_NAME")));
		} catch (Exception e) {
		}
		if (apk == null || apk[0] == null) {
			context.sendBroadcast(new Intent(COMPLETE).putExtra("SILENT_INSTALL_RESULT", -2));
			return;
		}
		PackageManager pm = context.getPackageManager();
		boolean replacing;
		try {
			replacing = pm.getPackageInfo(apk[0], 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			replacing = false;
		}
		PackageInfo info = replacing ? shadowOf(pm).getInternalMutablePackageInfo(apk[0]) : new PackageInfo();
		info.versionCode = Integer.parseInt(apk[1]);
		info.versionName = apk[2];
		if (!replacing) {
			info.packageName = apk[0];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = apk[0];
			info.applicationInfo.nonLocalizedLabel = apk[3];
		}
		info.applicationInfo.flags &= ~ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		info.applicationInfo.sourceDir = "/data/app/" + apk[0] + "-1/base.apk";
		if (intent.getIntExtra("INSTALL_LOCATION", 1) == 2) {
			info.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
			info.applicationInfo.sourceDir = "/mnt/expand/usb/app/" + apk[0] + "-1/base.apk";
		}
		if (!replacing) {
			shadowOf(pm).installPackage(info);
		}
		if (pm.getLaunchIntentForPackage(apk[0]) == null) {
			ComponentName main = new ComponentName(apk[0], apk[0] + ".Main");
			shadowOf(pm).addActivityIfNotPresent(main);
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(pm).addIntentFilterForActivity(main, launcher);
		}
		// Only this one broadcast, without EXTRA_REPLACING; on Android an update also sends
		// PACKAGE_REMOVED and PACKAGE_ADDED with EXTRA_REPLACING before PACKAGE_REPLACED.
		String action = replacing ? Intent.ACTION_PACKAGE_REPLACED : Intent.ACTION_PACKAGE_ADDED;
		context.sendBroadcast(new Intent(action, Uri.parse("package:" + apk[0])));
	}
}
