/*
 * Launches Main with each boot mode's extras and checks which activity ends up on top and what
 * text one of its views shows. The boot helper builds the intent, polls the simulated device until
 * a page other than Main is on top and shows text in the named view, and records the result. It
 * then finishes every activity, so each call starts from an empty stack. Host.start must run
 * before the first call.
 */
package com.selnolix.market.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.selnolix.host.Host;
import com.selnolix.host.Tv;
import com.selnolix.market.v5.bootmode.BootMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Main started with a boot mode's extras lands on that page once its start-up is done. */
@RunWith(RobolectricTestRunner.class)
public class BootModeStartTest {
	/** Starts the market with the extras; the text of the view named, once shown on top; then ends the market. */
	private static String boot(String type, String key, String pkg, int view) {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(BootMode.SEARCH_TYPE, type)
				.putExtra(BootMode.HOT_KEYWORD, key).putExtra(BootMode.PACKAGENAME, pkg);
		Tv.launch(Main.class, intent);
		// Waits at most 40 rounds of Tv.run(500). A round is repeated while Main is still on top,
		// the view is missing, or its text is empty.
		for (int i = 0; i < 40 && (Tv.activity() instanceof Main || Tv.activity().findViewById(view) == null || ((TextView) Tv.activity().findViewById(view)).length() == 0); i++)
			Tv.run(500);
		String shown = Tv.activity().getClass().getSimpleName() + ": " + ((TextView) Tv.activity().findViewById(view)).getText();
		// Every remaining activity is finished, not just the top one. Otherwise the next launch
		// could find an earlier page still on the stack.
		while (Tv.activity() != null) {
			Tv.activity().finish();
			Tv.run(200);
		}
		return shown;
	}

	@Test
	public void eachBootModeLandsOnItsPage() {
		Host.start(RuntimeEnvironment.getApplication());
		// The commodity mode passes its id, 2002, through HOT_KEYWORD. The package-name mode
		// passes only PACKAGENAME, and the last three modes need neither.
		assertEquals("CommodityDetailActivity: 五子棋大师", boot(BootMode.TYPE_COMMODITY, "2002", "", R.id.commodity_name));
		assertEquals("CommodityDetailActivity: 极速赛车", boot(BootMode.TYPE_COMMODITY_PACKAGENAME, "", "com.example.racing", R.id.commodity_name));
		assertEquals("UpgradeActivity: 应用升级", boot(BootMode.TYPE_UPGRADE, "", "", R.id.manage_name));
		assertEquals("DownloadActivity: 下载管理", boot(BootMode.TYPE_DOWNLOAD, "", "", R.id.manage_name));
		assertEquals("InstallActivity: 应用管理", boot(BootMode.TYPE_APP_MANAGE, "", "", R.id.manage_name));
	}
}
