package com.selnolix.market.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.host.Host;
import com.selnolix.host.Tv;
import com.selnolix.market.main.Main;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.cell.Cell;
import com.selnolix.market.v5.cell.RecommondCell;
import com.selnolix.market.v5.cell.RecommondCellLayout;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.frame.Framework;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Browsing from Main with the remote: navigation row, grid pages, categories, rankings, specials. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
			RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, ENTER = KeyEvent.KEYCODE_ENTER, BACK = KeyEvent.KEYCODE_BACK;

	private static Main start() {
		Host.start(RuntimeEnvironment.getApplication());
		Main main = Tv.launch(Main.class, new Intent(Intent.ACTION_MAIN));
		await(() -> main.findViewById(R.id.btnRecommend) != null && main.findViewById(R.id.btnRecommend).isFocused());
		Tv.run(1000);
		return main;
	}

	private static void await(BooleanSupplier done) {
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++)
			Tv.run(250);
	}

	private static void keys(int... keys) {
		for (int k : keys)
			Tv.key(k);
	}

	private static View focus() {
		View focus = null;
		for (View w : WindowManagerGlobal.getInstance().getWindowViews())
			if (w.hasWindowFocus()) focus = w.findFocus();
		return focus;
	}

	/** The grid index of the focused cell's first square, or -1 for the focused navigation button. */
	private static int cell() {
		return focus() instanceof Cell ? ((Cell) focus()).mCellPosition.info.start : -1;
	}

	private static String page() {
		return Framework.getFramework().getCurrentFragment().getClass().getSimpleName();
	}

	/** The texts of the visible text views of the given id (0: any) under v, in order. */
	private static List<String> texts(View v, int id, List<String> into) {
		if (v.getVisibility() != View.VISIBLE) return into;
		if ((id == 0 || v.getId() == id) && v instanceof TextView) into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, into);
		return into;
	}

	private static List<String> texts(View v, int id) {
		return texts(v, id, new ArrayList<String>());
	}

	private static String text(int id) {
		return ((TextView) Tv.activity().findViewById(id)).getText().toString();
	}

	/** The app of each cell of the current page, "" for cells of other entries. */
	private static List<String> apps() {
		List<String> apps = new ArrayList<String>();
		View grid = Framework.getFramework().getCurrentFragment().getView().findViewById(R.id.celllayout);
		for (Cell c : ((RecommondCellLayout) grid).getCellList()) {
			CommodityRes res = ((RecommondCell) c).getCommodityRes();
			apps.add(res == null ? "" : res.mAppName);
		}
		return apps;
	}

	/** Installs a package with a launcher activity, as installed before the market starts. */
	private static void install(String pkg) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void naviRowOpensEachPage_EdgesGoToTheNeighbour_ArrowsMoveBetweenCells() {
		start();
		Tv.key(LEFT);
		assertEquals(R.id.btnSearch, focus().getId());
		Tv.key(RIGHT);
		assertEquals(R.id.btnRecommend, focus().getId());
		List<String> pages = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			Tv.key(RIGHT);
			pages.add(page() + " " + focus().getResources().getResourceEntryName(focus().getId()));
		}
		assertEquals(List.of("CategoryApp btnApp", "CategoryGame btnGame", "CategoryEdu btnEdu", "Sort btnSort", "Manage btnManage",
				"Manage btnSearch"), pages);
		Tv.key(RIGHT);
		assertEquals("Recommend", page());

		List<String> moves = new ArrayList<String>();
		for (int k : new int[] { DOWN, RIGHT, RIGHT, RIGHT, RIGHT, LEFT, DOWN, UP, UP, DOWN, LEFT }) {
			Tv.key(k);
			moves.add(page() + " " + cell());
		}
		assertEquals(List.of("Recommend 0", "Recommend 2", "Recommend 4", "Recommend 5", "CategoryApp 0", "Recommend 5", "Recommend 11",
				"Recommend 5", "Recommend -1", "Recommend 0", "Manage -1"), moves);
	}

	@Test
	public void gridsShowOneEntryPerPosition_AnInstalledAppPassedOver() throws Exception {
		install("com.example.tvplayer");
		start();
		List<List<String>> grids = new ArrayList<List<String>>();
		for (int i = 0; i < 4; i++) {
			await(() -> apps().stream().anyMatch(a -> !a.isEmpty()));
			grids.add(apps());
			Tv.key(RIGHT);
		}
		assertEquals(List.of(List.of("", "云视听", "", "", "", "", "", "", "", "极速赛车", "光明新闻TV", "英语口语"),
				List.of("", "悦听音乐", "天气预报", "", "", "新闻早知道", "文件管家", "家庭健身", "美食菜谱", "电视相册", "", "光明新闻TV", ""),
				List.of("", "极速赛车", "星际飞机", "", "五子棋大师", "快乐扑克", "水果消消乐", "城市跑酷", "", ""),
				List.of("", "宝宝识字", "英语口语", "", "", "数学乐园", "经典儿歌", "唐诗三百首", "", "", "")), grids);
	}

	/** Enter on the focused cell; what it opened, then Back. */
	private static String enter() {
		Tv.key(ENTER);
		Tv.run(1000);
		String opened = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? "poster"
				: Tv.activity().getClass().getSimpleName();
		if (!(Tv.activity() instanceof Main) || opened.equals("poster")) Tv.key(BACK);
		return opened;
	}

	@Test
	public void enterActsByEntryType() throws Exception {
		install("cn.gmw.tv");
		start();
		List<String> opened = new ArrayList<String>();
		for (int k : new int[] { DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, UP, LEFT }) {
			Tv.key(k);
			opened.add(cell() + " " + enter());
		}
		assertEquals(List.of("0 poster", "6 CommodityDetailActivity", "12 SpecialActivity", "14 TypeActivity", "15 TypeActivity",
				"16 PartyActivity", "10 Main", "4 TypeActivity"), opened);
	}
}
