package com.selnolix.market.v5.download;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnolix.host.Host;
import com.selnolix.host.Tv;
import com.selnolix.market.main.Main;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.cell.Cell;
import com.selnolix.market.v5.cell.RecommondCell;
import com.selnolix.market.v5.cell.RecommondCellLayout;
import com.selnolix.market.v5.commodity.CommodityDetailActivity;
import com.selnolix.market.v5.service.Download;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/** Downloading and installing from the screens, through the bound download service and the silent installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
	/** The log of the app (the download service's included), read and held as the service tests do. */
	private final Log log = new Log();

	@After
	public void release() {
		ShadowLog.stream = null;
		log.go.release(100);
	}

	/** Every log line; the thread that writes the first line holding {@link #holdAt} waits there until go is released. */
	private static class Log extends PrintStream {
		final List<String> lines = new CopyOnWriteArrayList<String>();
		final Semaphore go = new Semaphore(0);
		volatile String holdAt;

		Log() {
			super(OutputStream.nullOutputStream());
			ShadowLog.stream = this;
		}

		@Override
		public void println(String s) {
			lines.add(s);
			String at = holdAt;
			if (at != null && s.contains(at)) {
				holdAt = null;
				go.acquireUninterruptibly();
			}
		}

		boolean saw(String text) {
			return lines.stream().anyMatch(l -> l.contains(text));
		}
	}

	private static void until(BooleanSupplier condition, String what) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue(what + "\n" + Tv.screen(), i < 60);
			Tv.run(500);
		}
	}

	private static Main start(Intent intent) {
		Host.start(RuntimeEnvironment.getApplication());
		Main main = Tv.launch(Main.class, intent);
		until(() -> main.findViewById(R.id.celllayout) != null && Download.getIDownloadService() != null, "the frame");
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailButtonDownloadsPausesGoesOnInstallsAndRuns() {
		Main main = start(new Intent(Intent.ACTION_MAIN));
		for (Cell c : ((RecommondCellLayout) main.findViewById(R.id.celllayout)).getCellList())
			if (((RecommondCell) c).getCommodityRes() != null && "1094".equals(((RecommondCell) c).getCommodityRes().mAppID))
				c.performClick();
		until(() -> Tv.activity() instanceof CommodityDetailActivity && Tv.activity().findViewById(R.id.status) != null, "the detail");
		Activity detail = Tv.activity();
		assertEquals("免费下载", text(detail, R.id.status));

		// held after its first 8 KB
		log.holdAt = "1094Aready download";
		Tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
		until(() -> text(detail, R.id.status).matches("[1-9]%"), "a percent");
		Tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("暂停", text(detail, R.id.status));
		log.holdAt = "( 317440 ) = 317440";
		log.go.release();
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof Downloader), "the stopped download's end");

		// going on from the bytes on disk, held with all of them read
		Tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
		until(() -> text(detail, R.id.status).equals("正在安装"), "installing");
		log.go.release();
		until(() -> text(detail, R.id.status).equals("运行"), "run");
		Tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("cn.gmw.tv", Tv.external.get(0).getComponent().getPackageName());
	}
}
