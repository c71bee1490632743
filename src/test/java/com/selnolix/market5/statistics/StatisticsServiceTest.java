/*
 * Binds StatisticsService before each test and drives it through IStatistics. Records are kept
 * only after the matching set*Door(true) calls, and the app table is emptied once it passes its
 * maximum. A start command with switch 1 sends the requested tables as JSON to another package's
 * service and then clears the tables it sent.
 */
package com.selnolix.market5.statistics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsServiceTest {
	private Application app;
	private IStatistics stat;

	@Before
	public void bind() {
		app = RuntimeEnvironment.getApplication();
		// The package is set because an implicit intent cannot bind a service on Android 5 and
		// later.
		Intent i = new Intent("com.selnolix.market5.statistics.StatisticsService").setPackage(app.getPackageName());
		app.bindService(i, new ServiceConnection() {
			public void onServiceConnected(ComponentName n, IBinder b) { stat = IStatistics.Stub.asInterface(b); }
			public void onServiceDisconnected(ComponentName n) { }
		}, Context.BIND_AUTO_CREATE);
		// Robolectric delivers onServiceConnected on the main looper, so stat stays null until it
		// is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(stat);
	}

	private static DownloadInfo info(int id, String pkg) {
		DownloadInfo d = new DownloadInfo();
		// versionName 1.0 and versionCode 3 show up as the fourth and fifth fields of each
		// download line below.
		d.mID = id; d.mName = "App" + id; d.mPackageName = pkg; d.mVersionName = "1.0"; d.mVersionCode = 3;
		return d;
	}

	private void openDoors() throws Exception {
		stat.setCategoryDoor(true); stat.setAppDoor(true);
		stat.setDownloadSuccessDoor(true); stat.setDownloadFailDoor(true); stat.setDownloadCancelDoor(true);
	}

	@Test
	public void recordsVisitsAndDownloadsOnlyWhileDoorsAreOpen() throws Exception {
		// Doors start closed in a fresh service, so these calls must leave no trace.
		stat.accessCategory(5, "Games");
		stat.downloadSuccess(info(1, "a.b"));
		assertFalse(stat.printCategoryAccess().contains("Games"));
		assertFalse(stat.printDownloadAccess().contains("a.b"));

		openDoors();
		stat.accessCategory(5, "Games");
		stat.accessCategory(5, "Games");
		stat.accessApp(9, "Chess");
		stat.downloadSuccess(info(1, "a.b"));
		stat.downloadFail(info(2, "c.d"));
		stat.downloadCancel(info(3, "e.f"));
		stat.installSuccess("a.b");
		stat.installFail("c.d");
		assertTrue(stat.printCategoryAccess().contains("5,Games,2"));
		assertTrue(stat.printAppAccess().contains("9,Chess,1"));
		String d = stat.printDownloadAccess();
		// (id,name,package,versionName,versionCode,date,upgrade,state,ip,prevName,prevCode,installState)
		assertTrue(d, d.matches("(?s).*\\+\\(1,App1,a\\.b,1\\.0,3,\\d{4}-\\d\\d-\\d\\d,0,1,[^,]*,null,0,1\\)\n.*"));
		assertTrue(d, d.matches("(?s).*\\+\\(2,App2,c\\.d,.*,0,2,[^,]*,null,0,0\\)\n.*"));
		assertTrue(d, d.matches("(?s).*\\+\\(3,App3,e\\.f,.*,0,3,[^,]*,null,0,2\\)\n.*"));
	}

	@Test
	public void appTablePastItsMaximumIsWiped() throws Exception {
		openDoors();
		// After 502 distinct apps, only A502 is expected. The earlier rows were wiped on overflow,
		// and the newest was kept rather than dropped.
		for (int id = 1; id <= 502; id++)
			stat.accessApp(id, "A" + id);
		String apps = stat.printAppAccess();
		assertTrue(apps.contains(" 502,A502,1"));
		assertFalse(apps.contains(" 501,A501,1"));
	}

	/**
	 * Builds a start intent that asks for each table by a 0/1 flag and runs onStartCommand on a
	 * new service instance. It returns the intent that service started, after checking its action,
	 * its target package and the echoed session id 42.
	 */
	private Intent upload(int label, int appList, int download) {
		Intent i = new Intent().putExtra("switch", 1).putExtra("session_id", 42L)
				.putExtra("label_browse_recoder_list", label).putExtra("app_browse_recoder_list", appList)
				.putExtra("download_state_list", download);
		// Clearing first makes getNextStartedService return this upload's intent and not an
		// earlier one.
		shadowOf(app).clearStartedServices();
		Robolectric.buildService(StatisticsService.class, i).create().startCommand(0, 1);
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals("com.selnolix.tvsideservice.ACCEPT_DATA_SERVICE", sent.getAction());
		assertEquals("com.selnolix.tvsideservice", sent.getPackage());
		assertEquals(42L, sent.getLongExtra("session_id", 0));
		return sent;
	}

	@Test
	public void uploadSendsRequestedTablesAndClearsThem() throws Exception {
		openDoors();
		stat.accessCategory(5, "Games");
		stat.accessApp(9, "Chess");
		stat.downloadSuccess(info(1, "a.b"));

		// Asks for categories and downloads but not app visits. The JSON should lack
		// app_browse_recoder_list and the app table should keep Chess, while the two sent tables
		// are emptied.
		Intent sent = upload(1, 0, 1);
		assertFalse(sent.getBooleanExtra("is_empty", true));
		JSONObject json = new JSONObject(sent.getStringExtra("data"));
		assertEquals("Games", json.getJSONArray("label_browse_recoder_list").getJSONObject(0).getString("name"));
		assertFalse(json.has("app_browse_recoder_list"));
		JSONObject d = json.getJSONArray("download_state_list").getJSONObject(0);
		assertEquals("a.b", d.getString("packagename"));
		assertEquals(StatisticsService.DOWNLOAD_STATE_SUCCESS, d.getInt("state"));
		assertEquals("0", json.getString("client_code"));
		assertFalse(stat.printCategoryAccess().contains("Games"));
		assertFalse(stat.printDownloadAccess().contains("a.b"));
		assertTrue(stat.printAppAccess().contains("9,Chess,1"));

		// The second upload finds both requested tables empty, so it reports is_empty true and
		// sends no data extra.
		sent = upload(1, 0, 1);
		assertTrue(sent.getBooleanExtra("is_empty", false));
		assertNull(sent.getStringExtra("data"));
	}
}
