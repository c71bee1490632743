/*
 * Drives downloads and installs through the screens: the detail's install button, the download
 * list, the Manage tile's count, the navigation indicator and a partner cell's in-place download.
 * Log replaces ShadowLog.stream and can park the download thread at a chosen log line. A test sets
 * holdAt, triggers the download and waits until holdAt reads null, which means the thread is
 * parked. It then checks the screen and releases go to let the thread continue. release() runs
 * after every test: it frees any parked thread and resets the racing app's version on the server.
 */
package com.selnolix.market.v5.download;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selnolix.host.Host;
import com.selnolix.host.Tv;
import com.selnolix.market.main.Main;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.cell.Cell;
import com.selnolix.market.v5.cell.RecommondCell;
import com.selnolix.market.v5.cell.RecommondCellLayout;
import com.selnolix.market.v5.commodity.CommodityDetailActivity;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.manage.download.DownloadActivity;
import com.selnolix.market.v5.service.Download;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

/** Downloading and installing from the screens, through the bound download service and the silent installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
	/** The app's log, where the download thread is held partway as the service tests do. */
	private final Log log = new Log();

	@After
	public void release() {
		// The log is detached first, so lines written later are no longer held. release(100) then
		// frees any thread still waiting in println.
		ShadowLog.stream = null;
		log.go.release(100);
		// Undoes the version change made by the partner test, even when that test fails.
		Host.server.setVersion("com.example.racing", 15, "1.5");
	}

	/** The thread that writes a line holding {@link #holdAt}, past the first {@link #skip} such lines, waits there until go is released. */
	private static class Log extends PrintStream {
		/**
		 * Starts with no permits, so a parked thread waits until a test releases one.
		 */
		final Semaphore go = new Semaphore(0);
		/**
		 * Marked volatile because download threads read it while the test thread writes it.
		 */
		volatile String holdAt;
		volatile int skip;

		/**
		 * All output is discarded. The constructor sets ShadowLog.stream, so each test's new Log
		 * takes over the stream.
		 */
		Log() {
			super(OutputStream.nullOutputStream());
			ShadowLog.stream = this;
		}

		@Override
		public void println(String s) {
			// holdAt is read once into a local, so a change made by another thread cannot alter
			// the check partway through.
			String at = holdAt;
			// skip drops by one on each matching line, and its old value is compared. With skip at
			// 4, the matches at 4, 3, 2 and 1 pass and the fifth match, at 0, is held.
			if (at != null && s.contains(at) && skip-- <= 0) {
				// holdAt is cleared before blocking, so each setting holds at most one thread.
				// Tests watch for null to know the thread is parked.
				holdAt = null;
				go.acquireUninterruptibly();
			}
		}
	}

	private static Main start(Intent intent) {
		Host.start(RuntimeEnvironment.getApplication());
		Main main = Tv.launch(Main.class, intent);
		// Also waits for the download service binding, because queue() and progress() call the
		// service directly.
		Tv.until(() -> main.findViewById(R.id.celllayout) != null && Download.getIDownloadService() != null, "the frame");
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the recommend cell whose commodity id matches, and fails the test when no cell does.
	 */
	private static RecommondCell cell(Main main, String id) {
		for (Cell c : ((RecommondCellLayout) main.findViewById(R.id.celllayout)).getCellList())
			if (((RecommondCell) c).getCommodityRes() != null && id.equals(((RecommondCell) c).getCommodityRes().mAppID))
				return (RecommondCell) c;
		throw new AssertionError("no cell for " + id);
	}

	/** Queues an app of the page's pool with the download service as the install button does, and starts it if asked. */
	private static void queue(String id, boolean start) throws RemoteException {
		// DownloadServiceTest.task builds the TaskInfo from the pooled commodity. addTask, and
		// startTask when asked for, must both return 0.
		TaskInfo info = DownloadServiceTest.task(CommodityPool.get(id));
		assertEquals(0, Download.getIDownloadService().addTask(info));
		if (start) assertEquals(0, Download.getIDownloadService().startTask(info.getTaskID()));
	}

	/**
	 * Wraps the remote call so that lambdas, which cannot throw RemoteException, can use it.
	 */
	private static float progress(int id) {
		try {
			return Download.getIDownloadService().getProgress(id);
		} catch (RemoteException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean downloading() {
		// Searches all live threads for a Downloader, so a test can wait until a paused download's
		// thread has ended.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof Downloader);
	}

	@Test
	public void detailButtonDownloadsPausesGoesOnInstallsAndRuns() {
		Main main = start(new Intent(Intent.ACTION_MAIN));
		// Clicking app 1094's cell opens its detail.
		cell(main, "1094").performClick();
		Tv.until(() -> Tv.activity() instanceof CommodityDetailActivity && Tv.activity().findViewById(R.id.status) != null, "the detail");
		Activity detail = Tv.activity();
		assertEquals("免费下载", text(detail, R.id.status));

		// held after its first read
		log.holdAt = "1094Aready download";
		// Center starts the download. The wait needs the thread parked and the status equal to the
		// whole part of the service's progress, so a progress of 12.7 must read "12%".
		Tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Tv.until(() -> log.holdAt == null && text(detail, R.id.status).equals((int) progress(1094) + "%"), "a percent");
		// The second press changes the status at once, while the thread is still parked.
		Tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("暂停", text(detail, R.id.status));
		// The next hold is set before the paused thread is released, so the resumed download
		// cannot pass its line unheld.
		log.holdAt = "( 317440 ) = 317440";
		log.go.release();
		// Waiting until no Downloader remains keeps the resumed download from overlapping the
		// paused thread.
		Tv.until(() -> !downloading(), "the stopped download's end");

		// going on from the bytes on disk, held with all of them read
		Tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Tv.until(() -> text(detail, R.id.status).equals("正在安装"), "installing");
		// The release lets the parked thread finish and the install complete.
		log.go.release();
		Tv.until(() -> text(detail, R.id.status).equals("运行"), "run");
		// Center on the installed app launches it, and the first external intent names package
		// cn.gmw.tv.
		Tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("cn.gmw.tv", Tv.external.get(0).getComponent().getPackageName());
	}

	/** The market's own package reaches the installer Intent only through its self-upgrade box: its detail has no button. */
	@Test
	public void marketOwnDetailHasNoInstallButton() {
		// Boots straight to the detail of id 9999, the market's own app.
		start(new Intent(Intent.ACTION_MAIN).putExtra("search.type", "search.id").putExtra("hot.keyword", "9999"));
		Tv.until(() -> Tv.activity() instanceof CommodityDetailActivity && Tv.activity().findViewById(R.id.commodity_name) != null, "the detail");
		assertEquals("应用市场", text(Tv.activity(), R.id.commodity_name));
		assertEquals(View.INVISIBLE, Tv.activity().findViewById(R.id.btnInstall).getVisibility());
	}

	@Test
	public void downloadListShowsTasksPausesStartsDeletesAndFollowsTheService() throws Exception {
		// boot mode DOWNLOAD with nothing queued: the empty layout
		start(new Intent(Intent.ACTION_MAIN).putExtra("search.type", "download"));
		// With nothing queued, the list opens on its empty layout, which carries the manage name.
		Tv.until(() -> Tv.activity() instanceof DownloadActivity, "the download list");
		assertEquals("下载管理", text(Tv.activity(), R.id.manage_name));
		// Back returns to Main before the tasks are queued.
		Tv.key(KeyEvent.KEYCODE_BACK);

		// one task running (held after its first read), one queued; Manage's download tile
		log.holdAt = "1001Aready download";
		// Only 1001 is started, while 3002 stays queued behind it.
		queue("1001", true);
		queue("3002", false);
		Tv.until(() -> log.holdAt == null, "the download");
		// The click happens after the thread is parked, so the list opens with one task running
		// and one waiting.
		Tv.activity().findViewById(R.id.btnDownload).performClick();
		Tv.until(() -> Tv.activity() instanceof DownloadActivity && ((GridView) Tv.activity().findViewById(R.id.manage_grid)).getChildCount() == 2, "two tasks");
		GridView grid = (GridView) Tv.activity().findViewById(R.id.manage_grid);
		View running = grid.getChildAt(0), queued = grid.getChildAt(1);
		assertEquals("极光影院", text(running, R.id.name));
		// While parked the running task shows 0 KB/s and a percent with one decimal place.
		assertTrue(text(running, R.id.status).matches("正在下载 0 KB/s \\d+\\.\\d%"));
		assertEquals("暂停", text(running, R.id.btnPause));
		assertEquals("英语口语", text(queued, R.id.name));
		assertEquals("等待下载", text(queued, R.id.status));
		assertEquals("开始", text(queued, R.id.btnPause));

		// the speed: what arrived since the last look, here four more reads
		List<String> shown = new CopyOnWriteArrayList<String>();
		((TextView) running.findViewById(R.id.status)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
			public void onTextChanged(CharSequence s, int a, int b, int c) { shown.add(s.toString()); }
			public void afterTextChanged(Editable s) { }
		});
		// skip is set before holdAt and release, so the thread passes four matching lines and
		// parks at the fifth.
		log.skip = 4;
		log.holdAt = "1001Aready download";
		log.go.release();
		Tv.until(() -> log.holdAt == null, "the download held again");
		// Uses the same one-decimal format as the status, so a progress of 37.46 gives "37.5%".
		String percent = String.format("%.1f%%", progress(1001));
		// Any recorded status with a nonzero speed and exactly this percent counts. Pattern.quote
		// keeps the percent's dot literal.
		Tv.until(() -> shown.stream().anyMatch(t -> t.matches("正在下载 [1-9]\\d* KB/s " + Pattern.quote(percent))), "a speed");

		// Focus starts on the running task's pause button.
		assertSame(running.findViewById(R.id.btnPause), Tv.focus());
		Tv.key(KeyEvent.KEYCODE_ENTER);
		// Pausing keeps the same percent, because the thread is still parked.
		assertEquals("已暂停 " + percent, text(running, R.id.status));
		assertEquals("开始", text(running, R.id.btnPause));
		// Released so the paused thread can end before the task list changes.
		log.go.release();
		Tv.until(() -> !downloading(), "the stopped download's end");

		// Right then Down moves from the first task's pause button to the queued task's delete
		// button.
		Tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertSame(queued.findViewById(R.id.btnDelete), Tv.focus());
		Tv.key(KeyEvent.KEYCODE_ENTER);
		Tv.until(() -> grid.getChildCount() == 1, "the deleted task gone");
		// The service must also drop the deleted task, not only the list.
		assertEquals(1, Download.getIDownloadService().getTasks().size());

		// the deleted task's button had the focus: it goes to the remaining task
		assertSame(grid.getChildAt(0).findViewById(R.id.btnPause), Tv.focus());
		// Enter starts the paused task again. No hold is set now, so it downloads and installs
		// straight through.
		Tv.key(KeyEvent.KEYCODE_ENTER);
		assertEquals("暂停", text(grid.getChildAt(0), R.id.btnPause));
		// installed, the list is empty
		Tv.until(() -> Tv.activity().findViewById(R.id.manage_name) != null, "the empty layout");
		assertEquals("下载管理", text(Tv.activity(), R.id.manage_name));
		// getPackageInfo throws NameNotFoundException for a missing package, so this checks that
		// the install happened.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.example.tvplayer", 0));
	}

	@Test
	public void naviIndicatorAndManageCountFollowTheQueue() throws Exception {
		Main main = start(new Intent(Intent.ACTION_MAIN));
		View indicator = main.findViewById(R.id.download_tooltip);
		// With nothing queued, the indicator starts invisible.
		assertEquals(View.INVISIBLE, indicator.getVisibility());
		log.holdAt = "1001Aready download";
		queue("1001", true);
		queue("3002", false);
		Tv.until(() -> indicator.getVisibility() == View.VISIBLE, "the indicator");

		// Opening Manage shows the download tile. Its count reads 2 while 1001 is parked and 3002
		// waits.
		main.findViewById(R.id.btnManage).performClick();
		View tile = main.findViewById(R.id.btnDownload);
		Tv.until(() -> log.holdAt == null && tile.isShown() && text(tile, R.id.manage_upgrade).equals("2"), "two downloads");

		// the first installed, the second held downloading
		log.holdAt = "3002Aready download";
		// The hold on 3002 is set before release, so 1001 finishes and installs while 3002 is
		// parked partway.
		log.go.release();
		// The tile count falls to 1, and the indicator stays visible while 3002 is still
		// downloading.
		Tv.until(() -> text(tile, R.id.manage_upgrade).equals("1"), "one download");
		assertEquals(View.VISIBLE, indicator.getVisibility());

		// The final release lets 3002 finish. The tile's count view is then GONE and the indicator
		// is invisible again.
		log.go.release();
		Tv.until(() -> tile.findViewById(R.id.manage_upgrade_door).getVisibility() == View.GONE, "no download");
		assertEquals(View.INVISIBLE, indicator.getVisibility());
	}

	@Test
	public void partnerCellDownloadsInPlaceAndShowsAnError() {
		Main main = start(new Intent(Intent.ACTION_MAIN));
		RecommondCell cell = cell(main, "2001");
		// The cell's download strip starts out invisible.
		View strip = cell.findViewById(R.id.downlaod);
		assertEquals(View.INVISIBLE, strip.getVisibility());

		// the server has moved on to a newer version: the APK that the page names is gone
		Host.server.setVersion("com.example.racing", 16, "1.6");
		// The click starts a download that fails, and an error dialog shows the HTTP 404 message.
		cell.performClick();
		Tv.until(() -> ShadowDialog.getLatestDialog() != null, "the error");
		assertTrue(Tv.screen().contains("下载失败：HTTP 404 文件不存在"));
		// After the dialog is closed, the cell keeps its error text and its strip stays visible.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
		assertEquals("下载出错", text(cell, R.id.progress));
		assertEquals(View.VISIBLE, strip.getVisibility());

		// Version 15 is restored, so the APK the page names can be fetched again.
		Host.server.setVersion("com.example.racing", 15, "1.5");
		log.holdAt = "2001Aready download";
		cell.performClick();
		// The cell's progress shows the whole part of the service's progress, as on the detail
		// screen.
		Tv.until(() -> log.holdAt == null && text(cell, R.id.progress).equals((int) progress(2001) + "%"), "a percent");
		log.go.release();
		// The strip is hidden again once the app is installed.
		Tv.until(() -> strip.getVisibility() == View.INVISIBLE, "installed");
		// A click on the installed partner cell launches the app.
		cell.performClick();
		Tv.run(500);
		assertEquals("com.example.racing", Tv.external.get(0).getComponent().getPackageName());
	}
}
