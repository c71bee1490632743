/*
 * Drives Main with remote keys on a started market and checks the focus, the toasts, the exit
 * dialog and the exit status that result. The start helper waits until the Recommend button holds
 * focus, which these tests treat as the end of start-up. The toast helper reports the latest
 * message together with the running toast count, so a repeated message can be told apart. The
 * press helper injects key pairs whose timestamps are set by hand, so the gap between presses is
 * exact.
 */
package com.selnolix.market.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selnolix.host.Host;
import com.selnolix.host.Tv;
import com.selnolix.market.v5.cell.Recommend;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.service.Download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;

/** Main's remote keys: Back and exit, HOME, and left or right pressed too quickly. */
@RunWith(RobolectricTestRunner.class)
public class MainKeysTest {
	/**
	 * The loop runs at most 40 rounds of 500 ms. If focus never arrives, Main is returned anyway
	 * and the assertions fail afterwards.
	 */
	private static Main start() {
		Host.start(RuntimeEnvironment.getApplication());
		Main main = Tv.launch(Main.class, new Intent(Intent.ACTION_MAIN));
		for (int i = 0; i < 40 && (main.findViewById(R.id.btnRecommend) == null || !main.findViewById(R.id.btnRecommend).isFocused()); i++)
			Tv.run(500);
		return main;
	}

	private static String toast() {
		// The count is appended because both exit prompts show the same text. Only the count, 1
		// and then 2, proves a second toast was shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText() + " " + ShadowToast.shownToastCount();
	}

	@Test
	public void backReturnsToRecommendThere_AskTwiceWithinThreeSecondsToEnd() {
		Main main = start();
		Tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Back from the page reached with Right returns to Recommend and shows no toast.
		Tv.key(KeyEvent.KEYCODE_BACK);
		assertTrue(Framework.getFramework().getCurrentFragment() instanceof Recommend);
		assertTrue(main.findViewById(R.id.btnRecommend).isFocused());
		assertEquals(0, ShadowToast.shownToastCount());

		Tv.key(KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次返回键退出应用市场 1", toast());
		// Waiting 3000 ms lets the three-second window pass, so the next Back counts as a first
		// press again.
		Tv.run(3000);
		Tv.key(KeyEvent.KEYCODE_BACK); // too late: asks again
		assertEquals("再按一次返回键退出应用市场 2", toast());
		assertNull(Tv.exitStatus);
		Tv.key(KeyEvent.KEYCODE_BACK);
		// The fourth Back follows the third with no delay, so it falls inside the window and exits
		// with status 0.
		assertEquals(Integer.valueOf(0), Tv.exitStatus);
	}

	@Test
	public void backWithADownloadQueuedShowsTheExitDialog() throws Exception {
		start();
		TaskInfo task = new TaskInfo();
		task.setTaskID(2002);
		task.setAppName("五子棋大师");
		task.setPackagename("com.example.gomoku");
		// A task in the download service makes Back open a confirmation dialog instead of the
		// toast.
		Download.getIDownloadService().addTask(task);
		Tv.key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("还有下载任务未完成，退出后将继续在后台下载，确定退出吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
		// Deletes the task by its id so it does not remain in the download service after this
		// test.
		Download.getIDownloadService().delTask(2002);
	}

	/** Presses a key whose down time is the given offset from the first press. */
	private static void press(long t0, long offset, int key) {
		// Down and up carry the same time, t0 + offset. That timestamp, not the wall clock, is
		// what the gap check sees.
		ShadowUiAutomation.injectInputEvent(new KeyEvent(t0 + offset, t0 + offset, KeyEvent.ACTION_DOWN, key, 0));
		ShadowUiAutomation.injectInputEvent(new KeyEvent(t0 + offset, t0 + offset, KeyEvent.ACTION_UP, key, 0));
		// Idling the main looper delivers the injected events before focus is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeIsConsumedAndLeftOrRightWithin300msDropped() {
		Main main = start();
		// A dispatch result of true means Main consumed HOME.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		long t0 = SystemClock.uptimeMillis();
		press(t0, 0, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(main.findViewById(R.id.btnApp).isFocused());
		// This press comes 200 ms after the first one, so it is dropped and focus stays on btnApp.
		press(t0, 200, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(main.findViewById(R.id.btnApp).isFocused());
		press(t0, 350, KeyEvent.KEYCODE_DPAD_RIGHT); // 350 ms after the last one let through
		assertTrue(main.findViewById(R.id.btnGame).isFocused());
	}
}
