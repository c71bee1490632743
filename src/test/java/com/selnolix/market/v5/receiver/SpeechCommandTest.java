/*
 * Sends the speech command broadcast and checks which activity comes to the front. An install
 * command opens Search with its keyword, and the two view commands open the upgrade and
 * installed-app columns. Once every activity has finished and the running flag reads false, the
 * install command must bring the market up again and land in Search.
 */
package com.selnolix.market.v5.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnolix.host.Host;
import com.selnolix.host.Tv;
import com.selnolix.market.main.Main;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.manage.install.InstallActivity;
import com.selnolix.market.v5.manage.upgrade.UpgradeActivity;
import com.selnolix.market.v5.search.Search;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The speech program's broadcast (the manifest's action), with the market running and not. */
@RunWith(RobolectricTestRunner.class)
public class SpeechCommandTest {
	/**
	 * The command name travels in cmdName and its arguments in Args as a String array, which is
	 * empty when no argument is given.
	 */
	private static void speak(String cmd, String... args) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.selnolix.ACTION.SPEECH_COMMAND").putExtra("cmdName", cmd).putExtra("Args", args));
		Tv.run(1500);
	}

	/**
	 * Starts the host harness, launches Main and waits for its recommend button; each test begins
	 * here.
	 */
	private static Main start() {
		Host.start(RuntimeEnvironment.getApplication());
		Main main = Tv.launch(Main.class, new Intent(Intent.ACTION_MAIN));
		waitForRecommend(main);
		return main;
	}

	private static void waitForRecommend(Activity main) {
		// Gives up after 40 tries, so a screen that never focuses btnRecommend fails at the later
		// asserts rather than here.
		for (int i = 0; i < 40 && (main.findViewById(R.id.btnRecommend) == null || !main.findViewById(R.id.btnRecommend).isFocused()); i++)
			Tv.run(500);
	}

	/** The search key Search shows, once its results have come (their title names it). */
	private static String searched() {
		View size = Tv.activity().findViewById(R.id.search_size);
		// Stops once search_size has text, meaning the results have come, or after 20 tries. The
		// result reads as the edit text, ": " and the size text, e.g. chess: followed by the count
		// line.
		for (int i = 0; i < 20 && size != null && ((TextView) size).length() == 0; i++)
			Tv.run(500);
		return ((TextView) Tv.activity().findViewById(R.id.search_edit)).getText() + ": " + ((TextView) size).getText();
	}

	@Test
	public void searchWithTheMarketRunningOpensSearchWithTheKey() {
		start();
		speak("AppStore_InstallApp_A1", "chess");
		assertTrue(Tv.activity() instanceof Search);
		assertEquals("chess: 共找到 1 个与“chess”相关的应用", searched());
	}

	@Test
	public void upgradeAndInstalledOpenManageColumnsElseTheLauncherStartsTheMarket() {
		Main main = start();
		speak("AppStore_ViewAppsWithUpdates");
		assertTrue(Tv.activity() instanceof UpgradeActivity);
		// The upgrade command also moves Main's focus to the manage button; this is checked on the
		// Main kept from start().
		assertTrue(main.findViewById(R.id.btnManage).isFocused());
		Tv.key(KeyEvent.KEYCODE_BACK);
		speak("AppStore_ViewAllInstalledApps");
		assertTrue(Tv.activity() instanceof InstallActivity);

		// the market ends; the search command starts it in search mode
		while (Tv.activity() != null) {
			Tv.activity().finish();
			Tv.run(200);
		}
		// With no activity left, the market must report itself not running, so the next command
		// takes the start-the-market path.
		assertFalse(SpeechCommand.getMarketRunTag());
		speak("AppStore_InstallApp_A1", "chess");
		waitForRecommend(Tv.stack.get(0).get());
		Tv.run(1500);
		assertTrue(Tv.activity() instanceof Search);
		assertEquals("chess: 共找到 1 个与“chess”相关的应用", searched());
	}
}
