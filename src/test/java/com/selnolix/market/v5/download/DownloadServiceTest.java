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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private static final String ACTION = "com.selnolix.market.v5.download.DownloadService";
	private Application app;
	private IDownloadService down;
	/** What the callback heard, one line per call: "start 7", "error 7 -404", ... */
	private final List<String> heard = new ArrayList<String>();

	private final IDownloadCallback.Stub callback = new IDownloadCallback.Stub() {
		public void notifyTaskOperation(int op, TaskInfo info) { heard.add("op" + op + " " + info.getTaskID()); }
		public void notifyInstallFinish(TaskInfo info) { heard.add("installed " + info.getTaskID()); }
		public void notifyUninstallFinish(String pk, int id) { heard.add("uninstalled " + pk); }
		public void notifyDownloadStart(TaskInfo info) { heard.add("start " + info.getTaskID()); }
		public void notifyError(TaskInfo info, int code, String des) { heard.add("error " + info.getTaskID() + " " + code); }
		public void notifyDownloadFinish(TaskResult res) { heard.add("finish " + res.getTaskInfo().getTaskID()); }
	};

	@Before
	public void bind() throws Exception {
		app = RuntimeEnvironment.getApplication();
		app.bindService(new Intent(ACTION).setPackage(app.getPackageName()), new ServiceConnection() {
			public void onServiceConnected(ComponentName n, IBinder b) { down = IDownloadService.Stub.asInterface(b); }
			public void onServiceDisconnected(ComponentName n) { }
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		down.setCallback(callback);
	}

	@Test
	public void uninstallStartsDeleteIntentAndRemovalReachesCallback() throws Exception {
		down.uninstallApp("com.example.chess");
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.chess", delete.getDataString());

		// the system's uninstaller removes the package and says so
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.toString(), heard.contains("uninstalled com.example.chess"));
	}

	@Test
	public void marketSelfGoesToRegularInstallerOthersInstallSilently() throws Exception {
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
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ACTION, started.getAction());
		assertEquals(app.getPackageName(), started.getPackage());
	}
}
