package com.selnolix.market.v5.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selnolix.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {

	@Test
	public void clientsBindThePassportAndTheAppsOwnServices() {
		Application app = RuntimeEnvironment.getApplication();
		Host.start(app);
		final StringBuilder connected = new StringBuilder();
		IServiceConnect connect = new IServiceConnect() {
			public void hasConnect() { connected.append('+'); }
		};
		Portal.bindPortal(app, connect);
		Download.bindDownload(app, connect);
		Statistics.bindStatistics(app, connect);
		Upgrade.bindUpgrade(app, connect);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(Portal.getPortalInterface());
		assertNotNull(Download.getIDownloadService());
		assertNotNull(Statistics.getStatisticsInterface());
		assertNotNull(Upgrade.getUpgradeInterface());
		// Download reports once on asking and once when bound.
		assertEquals("+++++", connected.toString());
	}
}
