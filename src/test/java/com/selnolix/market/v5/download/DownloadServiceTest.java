package com.selnolix.market.v5.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.selnolix.host.Host;
import com.selnolix.market.data.Portal;
import com.selnolix.market.data.Query;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.ICommoditySingleCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the bound download service directly through IDownloadService and its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	/**
	 * Used both to bind and to check the service that the network broadcast starts.
	 */
	private static final String ACTION = "com.selnolix.market.v5.download.DownloadService";
	private Application app;
	private IDownloadService down;
	/** What the callback heard, one entry per call: "start 1003", "error 2006 -404", ... */
	private final List<String> heard = new ArrayList<String>();
	private float finishedProgress;

	private final IDownloadCallback.Stub callback = new IDownloadCallback.Stub() {
		public void notifyTaskOperation(int op, TaskInfo info) { heard.add("op" + op + " " + info.getTaskID()); }
		public void notifyInstallFinish(TaskInfo info) { heard.add("installed " + info.getTaskID()); }
		public void notifyUninstallFinish(String pk, int id) { heard.add("uninstalled " + pk); }
		public void notifyDownloadStart(TaskInfo info) { heard.add("start " + info.getTaskID()); }
		public void notifyError(TaskInfo info, int code, String des) { heard.add("error " + info.getTaskID() + " " + code); }
		// Progress is copied at the finish callback, while the task still carries it.
		public void notifyDownloadFinish(TaskResult res) {
			finishedProgress = res.getTaskInfo().getDownProgress();
			heard.add("finish " + res.getTaskInfo().getTaskID());
		}
	};

	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName n, IBinder b) { down = IDownloadService.Stub.asInterface(b); }
		public void onServiceDisconnected(ComponentName n) { }
	};

	@Before
	public void bind() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.start(app);
		Portal.setPassport(Host.passport);
		app.bindService(new Intent(ACTION).setPackage(app.getPackageName()), connection, Context.BIND_AUTO_CREATE);
		// Robolectric delivers onServiceConnected on the main looper. Without this idle, down is
		// still null at setCallback.
		shadowOf(Looper.getMainLooper()).idle();
		down.setCallback(callback);
	}

	@After
	public void quietLog() {
		ShadowLog.stream = null;
	}

	/** Runs the main looper until the condition holds. */
	private void until(BooleanSupplier condition, String what) throws Exception {
		// 30 seconds at most. Each pass idles the main looper so posted work can run, and a
		// timeout prints everything heard.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue(what + " did not happen: " + heard, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void until(String line) throws Exception {
		until(() -> heard.contains(line), line);
	}

	/** Holds the download thread at its first log line holding a text, until released. */
	private class Gate {
		/**
		 * Holds only once per Gate. Building a new Gate replaces ShadowLog.stream, so an earlier
		 * gate sees no more lines.
		 */
		final Semaphore reached = new Semaphore(0), go = new Semaphore(0);

		Gate(String text) {
			ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
				boolean held;
				public void println(String s) {
					if (!held && s.contains(text)) {
						held = true;
						// Signals before blocking, so the test knows the thread is parked before
						// it acts.
						reached.release();
						go.acquireUninterruptibly();
					}
				}
			};
		}

		void reached() throws Exception {
			// tryAcquire is polled inside until, so the main looper keeps running while waiting.
			until(() -> reached.tryAcquire(), "the held log line");
		}
	}

	private boolean installed(String pkg) {
		try {
			// An unknown package throws, which counts as not installed.
			return app.getPackageManager().getPackageInfo(pkg, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** The task for an app, built from the detail the server gives. */
	private TaskInfo task(String id) throws Exception {
		// The detail may arrive on another thread. On timeout poll returns null, and task(c) then
		// fails on c.mAppID.
		final LinkedBlockingQueue<CommodityRes> got = new LinkedBlockingQueue<CommodityRes>();
		Query.commodity_detail(app, id, new ICommoditySingleCallback() {
			public void data(CommodityRes res) { got.add(res); }
			public void error(int code, String des) { }
			public void png(CacheType type, String png) { }
			public boolean interrupted() { return false; }
		});
		return task(got.poll(20, TimeUnit.SECONDS));
	}

	/** The task the install button builds from an app's detail. */
	public static TaskInfo task(CommodityRes c) {
		TaskInfo info = new TaskInfo();
		// App ids must be numeric here, because parseInt throws otherwise.
		info.setTaskID(Integer.parseInt(c.mAppID));
		info.setAppName(c.mAppName);
		info.setTaskUrl(c.mAppURL);
		info.setFileSize(c.mSize);
		info.setPackagename(c.mPackageName);
		info.setMD5(c.mMD5);
		info.setVersionCode(c.mVersionCode);
		info.setVersionName(c.mVersionName);
		return info;
	}

	@Test
	public void downloadsChecksAndInstallsSilently() throws Exception {
		assertEquals(0, down.addTask(task("1003")));
		assertEquals(0, down.startTask(1003));
		until("installed 1003");
		// The exact order of the callbacks is checked, not only their presence.
		assertEquals("[op50 1003, start 1003, finish 1003, installed 1003]", heard.toString());
		assertEquals(100f, finishedProgress, 0.01f);
		assertEquals(182, app.getPackageManager().getPackageInfo("com.example.music", 0).versionCode);
		// A finished task leaves the queue but is still listed by getMyDownInfos.
		assertNull(down.getTaskInfoByID(1003));
		assertTrue(down.getTasks().isEmpty());
		assertEquals("com.example.music", down.getMyDownInfos().get(0).getPackagename());
		// (id,name,package,versionName,versionCode,date,upgrade,state,ip,prevName,prevCode,installState)
		String stats = Statistics.getStatisticsInterface().printDownloadAccess();
		assertTrue(stats, stats.matches("(?s).*\\+\\(1003,悦听音乐,com\\.example\\.music,1\\.8\\.2,182,.*,0,1,[^,]*,null,0,1\\)\n.*"));
	}

	@Test
	public void queueRunsOneAtATimeAndStopResumesFromDisk() throws Exception {
		// the stop lands while part of task 1005's file is on disk
		Gate gate = new Gate("1005Aready download");
		assertEquals(0, down.addTask(task("1004")));
		TaskInfo second = task("1005");
		assertEquals(0, down.addTask(second));
		assertEquals(0, down.startTask(1004));
		// A start asked while 1004 runs returns -4. 1005 still starts after 1004 finishes, as the
		// order check below shows.
		assertEquals(-4, down.startTask(1005));
		gate.reached();
		assertTrue(heard.toString(), heard.indexOf("finish 1004") < heard.indexOf("start 1005"));

		down.stopTask(1005);
		File temp = new File(down.getTaskInfoByID(1005).getDownFile() + ".temp");
		// Measured while the thread is held, so the size cannot change between the stop and the
		// read.
		long onDisk = temp.length();
		gate.go.release();
		assertTrue(onDisk > 0 && onDisk < second.getFileSize());
		// the installer may read the download and its folder; only the market writes them
		assertFalse(Files.getPosixFilePermissions(temp.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		assertFalse(Files.getPosixFilePermissions(temp.getParentFile().toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		// Starting again goes on from the temp file and is heard as op51.
		assertEquals(0, down.startTask(1005));
		until("installed 1005");
		assertTrue(heard.contains("op51 1005") && heard.contains("installed 1004"));
		assertEquals("1.2", app.getPackageManager().getPackageInfo("com.example.news", 0).versionName);
	}

	@Test
	public void stopRightAfterStartDownloadsNothing() throws Exception {
		down.addTask(task("1008"));
		// The gate is set before the start, so the thread's end is caught.
		Gate gate = new Gate("download  finish");
		down.startTask(1008);
		down.stopTask(1008);
		gate.reached();
		// File.length() is 0 for a missing file as well, so this holds whether the temp is absent
		// or empty.
		assertEquals(0, new File(down.getTaskInfoByID(1008).getDownFile() + ".temp").length());
		gate.go.release();
	}

	@Test
	public void pausedDownloadWaitsForRestartAndCanBeDeleted() throws Exception {
		// In the same process asInterface returns the local binder, so the cast reaches the
		// manager.
		DownManager manager = ((DownBinder) down).getDownManager();
		down.addTask(task("1004"));
		Gate gate = new Gate("1004Aready download");
		down.startTask(1004);
		gate.reached();
		assertEquals(0, manager.pauseCurTask(1004, true));
		gate.go.release();
		File temp = new File(down.getTaskInfoByID(1004).getDownFile() + ".temp");
		long onDisk = temp.length();
		// About one second of idling. The paused task must neither finish nor grow its file.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(heard.toString(), heard.contains("finish 1004"));
		assertEquals(onDisk, temp.length());
		manager.pauseCurTask(1004, false);
		until("installed 1004");

		down.addTask(task("1005"));
		gate = new Gate("1005Aready download");
		down.startTask(1005);
		gate.reached();
		manager.pauseCurTask(1005, true);
		gate.go.release();
		down.delTask(1005);
		assertNull(down.getTaskInfoByID(1005));
		// Temp files sit in one folder, named by task id.
		assertFalse(new File(temp.getParent(), "1005.apk.temp").exists());
	}

	@Test
	public void errorsReachCallbackAndDropTheTask() throws Exception {
		down.addTask(task("2006"));
		down.startTask(2006);
		until("error 2006 -404");

		down.addTask(task("1010"));
		down.startTask(1010);
		until("error 1010 -61");

		// a third-party task keeps the size its caller gives: here one as large as the free space
		TaskInfo big = task("1001");
		big.setThirdParty(true);
		// Exactly the free space, which is reported as -51.
		big.setFileSize(app.getFilesDir().getFreeSpace());
		down.addTask(big);
		down.startTask(1001);
		until("error 1001 -51");

		assertTrue(down.getTasks().isEmpty());
		// A task that errors leaves the queue without any finish callback.
		assertFalse(heard.toString(), heard.toString().contains("finish"));
	}

	@Test
	public void queuedTasksComeBackAndRunWhenServiceIsCreatedAgain() throws Exception {
		down.addTask(task("1002"));
		down.addTask(task("1009"));
		app.unbindService(connection);
		shadowOf(Looper.getMainLooper()).idle();
		// created again (as after boot) with no client callback set
		app.bindService(new Intent(ACTION).setPackage(app.getPackageName()), connection, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, down.getTasks().size());
		until(() -> installed("com.example.cloudtv") && installed("com.example.recipes"), "both installed");
	}

	@Test
	public void uninstallStartsDeleteIntentAndRemovalReachesCallback() throws Exception {
		down.uninstallApp("com.example.chess");
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.chess", delete.getDataString());

		// the removal that is part of an update is no uninstall
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")).putExtra(Intent.EXTRA_REPLACING, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(heard.toString(), heard.contains("uninstalled com.example.chess"));

		// the system's uninstaller removes the package and says so
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.toString(), heard.contains("uninstalled com.example.chess"));
	}

	@Test
	public void marketSelfGoesToRegularInstallerOthersInstallSilently() throws Exception {
		// The market's own package opens the regular installer, and nothing is broadcast.
		down.installApp(app.getPackageName(), "/data/download/1.apk", true);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		down.installApp("com.example.chess", "/data/download/2.apk", false);
		Intent silent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.selnolix.ACTION.SILENT_INSTALL", silent.getAction());
		assertEquals("/data/download/2.apk", silent.getStringExtra("FILE_NAME"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bootThenNetworkStartsDownloadService() {
		shadowOf(app).clearStartedServices();
		// Boot alone starts nothing. The first connectivity change starts the service, and later
		// ones start nothing more.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ACTION, started.getAction());
		assertEquals(app.getPackageName(), started.getPackage());

		// a later network change starts nothing more
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
