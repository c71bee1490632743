/*
 * Checks that SpeechCommand turns a spoken command name and its arguments into an intent that
 * starts Main, and that BootMode.checkBootMode decodes that intent back into a BootType. speak()
 * delivers the broadcast, takes the next started activity from the shadow application, asserts it
 * targets Main and decodes it. Any argument comes back in ret[0]. The last two checks build
 * intents by hand: one carrying a package name, and an empty one that decodes as NORMAL.
 */
package com.selnolix.market.v5.bootmode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selnolix.market.main.Main;
import com.selnolix.market.v5.receiver.SpeechCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Receives what checkBootMode writes back. Only ret[0] is read, and each decode may overwrite
	 * it.
	 */
	private final String[] ret = new String[2];

	private BootType speak(String cmd, String... args) {
		new SpeechCommand().onReceive(app, new Intent().putExtra("cmdName", cmd).putExtra("Args", args));
		// Takes the next started activity from the shadow application. A broadcast that started
		// nothing makes getComponent throw.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
		return BootMode.checkBootMode(started, ret);
	}

	@Test
	public void speechStartsMainInTheBootModeItReads() {
		SpeechCommand.setMarketRunTag(false);
		assertEquals(BootType.SEARCH, speak("AppStore_InstallApp_A1", "chess"));
		assertEquals("chess", ret[0]);
		assertEquals(BootType.UPGRADE, speak("AppStore_ViewAppsWithUpdates"));
		assertEquals(BootType.APP_MANAGE, speak("AppStore_ViewAllInstalledApps"));
		Intent byPackage = new Intent().putExtra(BootMode.SEARCH_TYPE, BootMode.TYPE_COMMODITY_PACKAGENAME)
				.putExtra(BootMode.PACKAGENAME, "a.b");
		assertEquals(BootType.COMMODITY_PACKAGENAME, BootMode.checkBootMode(byPackage, ret));
		assertEquals("a.b", ret[0]);
		assertEquals(BootType.NORMAL, BootMode.checkBootMode(new Intent(), ret));
	}
}
