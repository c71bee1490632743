package com.selnolix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import com.selnolix.market.upgrade.BootSelf;
import com.selnolix.market.v5.service.BootDownloadService;

import java.io.File;

/**
 * The host harness: what the TV around the app would hold. It starts the market server stand-in,
 * registers the passport stand-in for the passport Intent, the silent installer stand-in for
 * its broadcast (its sends here come from the app's own context, so that context is granted the
 * INSTALL_PACKAGES right the installer holds) and the advert manager's provider, creates the icon cache root that a device has, and gives the TV's memory (8 GB, 5 GB free) and no USB disk. Tests and the start command
 * run through it.
 */
public class Host {
	public static final String PASSPORT_ACTION = "com.selnolix.passport.service.USERINFO_SERVICE";
	public static final String PASSPORT_PACKAGE = "com.selnolix.passport";

	public static MarketServer server;
	public static Passport passport;

	public static void start(Application app) {
		server = MarketServer.start();
		passport = new Passport();
		Intent intent = new Intent(PASSPORT_ACTION).setPackage(PASSPORT_PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(PASSPORT_PACKAGE, "com.selnolix.passport.service.UserInfoService"), passport);
		new File("/data/data/cache").mkdirs();
		// the TV's own memory: 8 GB, 5 GB of it free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2097152, 1310720, 1310720);
		// and no USB disk put in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Tv.guardExit();
		// a new device: the app's boot receivers have seen no boot or network
		for (Class<?> c : new Class<?>[] { BootSelf.class, BootDownloadService.class }) {
			ReflectionHelpers.setStaticField(c, "bBootEvent", false);
			ReflectionHelpers.setStaticField(c, "mNetworkChange", 0);
			ReflectionHelpers.setStaticField(c, "activeNetType", -1);
		}
		Tv.stack.clear();
		app.registerReceiver(new SilentInstaller(), new IntentFilter(SilentInstaller.ACTION));
		shadowOf(app).grantPermissions("android.permission.INSTALL_PACKAGES");
		Robolectric.setupContentProvider(AdvertProvider.class, AdvertProvider.AUTHORITY);
		// on a device unbinding does not call onServiceDisconnected; Robolectric does unless told
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// Robolectric registers the manifest's receivers with their actions only: give the receivers of
		// package broadcasts the "package" scheme that their manifest filter names, or none hears them.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) && w.intentFilter.countDataSchemes() == 0) {
				w.intentFilter.addDataScheme("package");
			}
		}
	}

	/** An app installed without the market, at an older version. */
	public static void installOld(String pkg, int versionCode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.versionName = "0." + versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	/** The TV has booted and its network has come up, as the system tells the apps. */
	public static void boot(Application app) {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** A USB disk of 16 GB with 12 GB free put in or taken out, as the TV tells the app. */
	public static void usb(boolean in) {
		ShadowEnvironment.setExternalStorageState(in ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 3145728, 3145728);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(in ? Intent.ACTION_MEDIA_MOUNTED : Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///mnt/usb/sda1")));
		Tv.run(500);
	}
}
