package com.selnolix.host;

import android.content.Intent;
import android.view.KeyEvent;

import com.selnolix.market.main.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the market on the TV under Robolectric, prints the
 * screen once it has settled, then sends each remote key of -Dkeys (e.g. DOWN,RIGHT,ENTER: KEYCODE_ or
 * KEYCODE_DPAD_ names) and
 * prints the screen two seconds after each, less than Main's 3 s window for a double Back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void tv() {
		Host.start(RuntimeEnvironment.getApplication());
		// the TV before the market starts: apps installed without it (-Dinstalled=package:versionCode,...),
		// a USB disk (-Dusb=true), booted with its network up
		for (String app : System.getProperty("installed", "").split(","))
			if (!app.isBlank()) Host.installOld(app.split(":")[0].trim(), Integer.parseInt(app.split(":")[1].trim()));
		if (Boolean.getBoolean("usb")) Host.usb(true);
		Host.boot(RuntimeEnvironment.getApplication());
		Tv.launch(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Tv.run(Long.getLong("settle", 12000));
		System.out.println("=== start\n" + Tv.screen());
		for (String key : System.getProperty("keys", "").split(",")) {
			if (key.isBlank()) continue;
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
			Tv.key(code != KeyEvent.KEYCODE_UNKNOWN ? code : KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + key.trim()));
			Tv.run(1500);
			System.out.println("=== " + key.trim() + "\n" + Tv.screen());
		}
	}
}
