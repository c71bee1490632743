/*
 * Binds UpgradeService on a simulated package manager and a local market server. It checks which
 * installed apps are offered a newer version, how package broadcasts change that list, and that
 * boot and connectivity broadcasts trigger a refresh. It also covers forced upgrades, which are
 * downloaded, checked and installed silently. Helpers install packages, bind the service, run
 * refreshAll and wait for its callback, and poll with until, which idles the main looper between
 * checks.
 */
package com.selnolix.market.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.selnolix.host.Host;
import com.selnolix.host.MarketServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.start(app);
	}

	@Test
	public void refreshAllKeepsInstalledAppsOfferedNewerInItsTable() throws Exception {
		// The server's table offers newer versions for tvplayer and music only. cloudtv at 210 is
		// left out of the result.
		install("com.example.tvplayer", 30002);
		install("com.example.music", 100);
		install("com.example.cloudtv", 210);
		IUpgrade upgrade = bind();
		assertEquals(0, refreshAll(upgrade));
		assertEquals(Set.of("com.example.tvplayer", "com.example.music"), names(upgrade.getUpgradeInfos()));
		assertEquals(2, upgrade.getSize());
		// The upgrade count is broadcast with the market's package name as its action.
		assertEquals(2, last(shadowOf(app).getBroadcastIntents(), "com.selnolix.market.main").getIntExtra("UpgradeSize", -1));

		// A second service instance, created without binding, returns the same entry, so the list
		// outlives the first instance.
		UpgradeService fresh = Robolectric.buildService(UpgradeService.class).create().get();
		UpgradeInfo ui = find(IUpgrade.Stub.asInterface(fresh.onBind(null)).getUpgradeInfos(), "com.example.tvplayer");
		assertEquals(1001, ui.mID);
		assertEquals(30003, ui.mVersionCode);
		assertTrue(ui.mDownloadURL.endsWith("/apk/com.example.tvplayer_30003.apk"));
	}

	@Test
	public void installingTheNewerVersionOrRemovingDropsTheApp() throws Exception {
		install("com.example.tvplayer", 30002);
		install("com.example.music", 100);
		IUpgrade upgrade = bind();
		refreshAll(upgrade);
		install("com.example.music", 150);
		// an update's removal comes first, flagged as replacing
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.music")).putExtra(Intent.EXTRA_REPLACING, true));
		shadowOf(Looper.getMainLooper()).idle();
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.music");
		assertEquals(2, upgrade.getSize());
		install("com.example.tvplayer", 30003);
		// Installing tvplayer at 30003, the offered version, removes it from the list.
		packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.tvplayer");
		assertEquals(Set.of("com.example.music"), names(upgrade.getUpgradeInfos()));
		shadowOf(app.getPackageManager()).deletePackage("com.example.music");
		// A plain removal of the last listed app leaves the list empty.
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.music");
		assertEquals(0, upgrade.getSize());
	}

	@Test
	public void serverErrorKeepsTheList() throws Exception {
		install("com.example.tvplayer", 30002);
		IUpgrade upgrade = bind();
		refreshAll(upgrade);
		// Points the service at port 1 on localhost, where the request fails. The finally block
		// clears the property so later tests reach the normal server.
		System.setProperty("market.server", "http://localhost:1/");
		try {
			assertEquals(200, refreshAll(upgrade));
		} finally {
			System.clearProperty("market.server");
		}
		assertEquals(Set.of("com.example.tvplayer"), names(upgrade.getUpgradeInfos()));
	}

	@Test
	public void bootThenNetworkRefreshesAll() throws Exception {
		install("com.example.weather", 30);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Waits until the service connection made by the broadcasts has been unbound, which ends
		// the refresh.
		until(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty());
		assertEquals(Set.of("com.example.weather"), names(bind().getUpgradeInfos()));
	}

	@Test
	public void networkChangesBeforeBootRefreshAllAfterIt() throws Exception {
		install("com.example.weather", 30);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The first CONNECTIVITY_ACTION arrives with no active network. The second arrives with
		// Ethernet connected, and both come before the boot broadcast.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		until(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty());
		assertEquals(Set.of("com.example.weather"), names(bind().getUpgradeInfos()));
	}

	@Test
	public void forcedUpgradesAreDownloadedCheckedAndInstalled() throws Exception {
		final String dir = app.getFilesDir().getParent() + "/download/";
		// Version 11 of photos is served with a digest that does not match its bytes. The finally
		// block restores the matching value.
		Host.server.setVersion("com.example.photos", 11, "1.1", "3"); // its APK's bytes differ from its MD5
		try {
			install("com.example.filemanager", 10);
			install("com.example.photos", 5);
			refreshAll(bind());
			// Waits until both temp files exist and the force-upgrade thread has stopped running.
			until(() -> ForceUpgradeThread.existForceTempFile(dir, "com.example.photos")
					&& ForceUpgradeThread.existForceTempFile(dir, "com.example.filemanager") && !ForceUpgradeThread.bRun);
		} finally {
			Host.server.setVersion("com.example.photos", 11, "1.1", "1");
		}
		List<Intent> installs = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.selnolix.ACTION.SILENT_INSTALL".equals(i.getAction())) installs.add(i);
		}
		// Only filemanager passes the check, so exactly one silent install is sent. The photos
		// temp APK is deleted.
		assertEquals(1, installs.size());
		File apk = new File(installs.get(0).getStringExtra("FILE_NAME"));
		assertEquals(dir + "com.example.filemanager_20.apk", apk.getPath());
		assertEquals("20", MarketServer.readApk(apk)[1]);
		assertFalse(new File(dir + "com.example.photos_11.apk.temp").exists());
		// After the install, filemanager's temp file holds an empty command.
		assertEquals("", ForceUpgradeThread.readForceTempFileCommand(dir, "com.example.filemanager"));
	}

	private void install(String pkg, int versionCode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	/**
	 * Idling delivers the broadcast to the receivers before the caller checks the list.
	 */
	private void packageBroadcast(String action, String pkg) {
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private IUpgrade bind() {
		// A one-element array lets the anonymous connection store the binder. Idling runs
		// onServiceConnected before the return.
		final IUpgrade[] upgrade = new IUpgrade[1];
		Intent intent = new Intent("com.selnolix.market.upgrade.UpgradeService").setPackage(app.getPackageName());
		app.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				upgrade[0] = IUpgrade.Stub.asInterface(service);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		return upgrade[0];
	}

	/** Returns the result code that the refresh's callback gets. */
	private int refreshAll(IUpgrade upgrade) throws Exception {
		// Integer.MIN_VALUE marks "no callback yet", so any real code, including 0, ends the wait.
		final int[] result = { Integer.MIN_VALUE };
		upgrade.refreshAll(new IUpgradeRefreshFinish.Stub() {
			public void refreshFinish(List<UpgradeInfo> list, int code, String msg) {
				result[0] = code;
			}
		});
		until(() -> result[0] != Integer.MIN_VALUE);
		return result[0];
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// The 30-second deadline is wall-clock time. Each round idles the main looper and then
		// sleeps 20 ms, so work from other threads can post back.
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs anything posted during the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Set<String> names(List<UpgradeInfo> list) {
		// A TreeSet drops duplicate package names. It compares equal to Set.of with the same
		// names, whatever the order.
		Set<String> names = new TreeSet<String>();
		for (UpgradeInfo ui : list) names.add(ui.mPackageName);
		return names;
	}

	private static UpgradeInfo find(List<UpgradeInfo> list, String pkg) {
		for (UpgradeInfo ui : list) if (ui.mPackageName.equals(pkg)) return ui;
		return null;
	}

	private static Intent last(List<Intent> list, String action) {
		Intent found = null;
		// Keeps overwriting the match, so the last intent with that action is returned, or null if
		// there is none.
		for (Intent i : list) if (action.equals(i.getAction())) found = i;
		return found;
	}
}
