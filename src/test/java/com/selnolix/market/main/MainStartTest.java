/*
 * Checks Main's start-up with the market host running: the splash picture, the four service
 * interfaces, and the Recommend page with its twelve pictures. It also covers the advert splash
 * and the error box shown when the server is down. Host.start prepares each run. The teardown
 * clears the advert folder and starts a new server, because one test switches on the advert and
 * another stops the server.
 */
package com.selnolix.market.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnolix.host.AdvertProvider;
import com.selnolix.host.Host;
import com.selnolix.host.Tv;
import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.Portal;
import com.selnolix.market.v5.service.Statistics;
import com.selnolix.market.v5.service.Upgrade;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, the service chain, the frame with the Recommend page; no network. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
	@After
	public void tearDown() {
		AdvertProvider.folder = null;
		// A new server is started because serverDownShowsTheNetworkBoxWhoseButtonEndsTheApp stops
		// the current one.
		Host.server = com.selnolix.host.MarketServer.start();
	}

	private static Main start() {
		Host.start(RuntimeEnvironment.getApplication());
		return Tv.launch(Main.class, new Intent(Intent.ACTION_MAIN));
	}

	/** The splash's background width: Main created, nothing of its start-up run yet. */
	private static int splashWidth() {
		Host.start(RuntimeEnvironment.getApplication());
		// Only create() runs, so the splash can be checked before any later lifecycle step or
		// start-up work.
		Main main = Robolectric.buildActivity(Main.class).create().get();
		assertFalse("the splash is drawable", ((BitmapDrawable) main.findViewById(R.id.bg).getBackground()).getBitmap().isRecycled());
		return ((BitmapDrawable) main.findViewById(R.id.bg).getBackground()).getBitmap().getWidth();
	}

	/**
	 * Walks the view tree depth first. It collects into the given list every ImageView that has a
	 * drawable.
	 */
	private static List<ImageView> images(View v, List<ImageView> into) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) into.add((ImageView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) images(((ViewGroup) v).getChildAt(i), into);
		return into;
	}

	@Test
	public void splashThenServiceChainThenRecommendPage() throws Exception {
		// The cached picture is deleted first. The length check at the end then proves it was
		// written during this run.
		new File(Cache.CACHE_PATH + "/ENTRY_RECOMMEND/0_2.png").delete();
		Main main = start();

		// Polls at most 40 rounds of 500 ms until the cell layout exists and holds 12 pictures.
		for (int i = 0; i < 40 && (main.findViewById(R.id.celllayout) == null || images(main.findViewById(R.id.celllayout), new ArrayList<ImageView>()).size() < 12); i++)
			Tv.run(500);
		assertNotNull(Portal.getPortalInterface());
		assertNotNull(Download.getIDownloadService());
		assertNotNull(Statistics.getStatisticsInterface());
		assertNotNull(Upgrade.getUpgradeInterface());
		assertTrue(main.findViewById(R.id.btnRecommend).isFocused());
		assertEquals(12, images(main.findViewById(R.id.celllayout), new ArrayList<ImageView>()).size());
		assertTrue(new File(Cache.CACHE_PATH + "/ENTRY_RECOMMEND/0_2.png").length() > 0);
		assertFalse("the frame's background is drawable", ((BitmapDrawable) main.findViewById(R.id.frame).getBackground()).getBitmap().isRecycled());
	}

	@Test
	public void splashShowsTheAdvertPictureElseTheBundledOne() throws Exception {
		// The bundled splash is 16 pixels wide and the advert picture 192, so the width shows
		// which one was loaded.
		assertEquals(16, splashWidth());
		AdvertProvider.showAdvert();
		assertEquals(192, splashWidth());
	}

	@Test
	public void serverDownShowsTheNetworkBoxWhoseButtonEndsTheApp() {
		Host.start(RuntimeEnvironment.getApplication());
		// The server is stopped before the launch, so Main's first request fails.
		Host.server.stop();
		Main main = Tv.launch(Main.class, new Intent(Intent.ACTION_MAIN));
		for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++)
			Tv.run(500);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
		} catch (SecurityException ended) {
		}
		assertEquals(Integer.valueOf(0), Tv.exitStatus);
		assertNull(main.findViewById(R.id.frame));
	}
}
