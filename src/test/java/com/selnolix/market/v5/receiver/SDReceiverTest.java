/*
 * Registers the SDReceiver singleton, sends media broadcasts through the main looper and checks
 * which of them reach the SDEvent set with setEvent.
 */
package com.selnolix.market.v5.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDReceiverTest {
	private final StringBuilder seen = new StringBuilder();

	private void send(Application app, String action) {
		app.sendBroadcast(new Intent(action, Uri.parse("file:///mnt/usb/sda1")));
		// Idling the main looper makes the receiver handle this broadcast before the next one is
		// sent, so the order in seen follows the calls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mediaBroadcastsReachTheOneEventSet() {
		Application app = RuntimeEnvironment.getApplication();
		SDReceiver.getSDReceiver().register(app);
		SDReceiver.setEvent(new SDEvent() {
			public void notifySDMounted() { seen.append("mounted "); }
			public void notifySDRemoved() { seen.append("removed "); }
		});
		send(app, Intent.ACTION_MEDIA_MOUNTED);
		send(app, Intent.ACTION_MEDIA_REMOVED);
		// A bad removal is expected to count as a removal too, which is why removed appears twice.
		send(app, Intent.ACTION_MEDIA_BAD_REMOVAL);
		// With the event cleared, the last mount must reach no callback and add no fourth word.
		SDReceiver.setEvent(null);
		send(app, Intent.ACTION_MEDIA_MOUNTED);
		assertEquals("mounted removed removed ", seen.toString());
		SDReceiver.getSDReceiver().unRegister(app);
	}
}
