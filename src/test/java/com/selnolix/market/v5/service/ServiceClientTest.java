/*
 * Binds the Portal, Download, Statistics and Upgrade clients after Host.start has registered the
 * passport service. The first test expects each client to hold its interface and the callback to
 * fire five times. The second expects every interface to be null after each binding reports a
 * disconnect, while unbinding still releases the original connections.
 */
package com.selnolix.market.v5.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.os.Looper;

import com.selnolix.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {

	@Test
	public void clientsBindThePassportAndTheAppsOwnServices() {
		Application app = RuntimeEnvironment.getApplication();
		Host.start(app);
		final StringBuilder connected = new StringBuilder();
		// Each hasConnect call adds one '+', so the count can be checked against the five
		// expected.
		IServiceConnect connect = new IServiceConnect() {
			public void hasConnect() { connected.append('+'); }
		};
		Portal.bindPortal(app, connect);
		Download.bindDownload(app, connect);
		Statistics.bindStatistics(app, connect);
		Upgrade.bindUpgrade(app, connect);
		// Robolectric posts onServiceConnected to the main looper, so the interfaces are only set
		// after it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(Portal.getPortalInterface());
		assertNotNull(Download.getIDownloadService());
		assertNotNull(Statistics.getStatisticsInterface());
		assertNotNull(Upgrade.getUpgradeInterface());
		// Download reports once on asking and once when bound.
		assertEquals("+++++", connected.toString());
	}

	@Test
	public void servicesThatDieKeepTheirBindingsToUnbind() {
		Application app = RuntimeEnvironment.getApplication();
		Host.start(app);
		IServiceConnect connect = new IServiceConnect() {
			public void hasConnect() { }
		};
		Portal.bindPortal(app, connect);
		Download.bindDownload(app, connect);
		Statistics.bindStatistics(app, connect);
		Upgrade.bindUpgrade(app, connect);
		shadowOf(Looper.getMainLooper()).idle();
		// the services' processes die, as the system reports to each binding
		List<ServiceConnection> bound = new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections());
		for (ServiceConnection c : bound) c.onServiceDisconnected(null);
		assertNull(Portal.getPortalInterface());
		assertNull(Download.getIDownloadService());
		assertNull(Statistics.getStatisticsInterface());
		assertNull(Upgrade.getUpgradeInterface());

		// Host.start keeps unbindService from calling onServiceDisconnected again, so these calls
		// only release the bindings.
		Portal.unbindPortal(app);
		Download.unbindDownload(app);
		Statistics.unbindStatistics(app);
		Upgrade.unbindUpgrade(app);
		List<ServiceConnection> unbound = shadowOf(app).getUnboundServiceConnections();
		// Four unbinds from four clients mean each client kept its connection through the
		// disconnect and passed it to unbindService.
		assertEquals(4, unbound.size());
		assertTrue(bound.containsAll(unbound));
	}
}
