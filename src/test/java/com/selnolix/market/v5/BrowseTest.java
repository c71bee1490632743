/*
 * Drives the market's main screen with remote-control key codes under Robolectric and checks where
 * focus lands, which page is current, what each grid lists and what Enter opens. Every test begins
 * with start(), which launches Main and polls until the recommend button has focus. Small readers
 * then turn screen state into strings that can be compared: cell() for the focused grid square,
 * page() for the current fragment, texts() and apps() for what the views show. The expected names
 * and orders follow the catalogue in stubs/catalogue.xml. One test edits that catalogue through a
 * system property and restores the server in a finally block.
 */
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.host.Host;
import com.selnolix.host.MarketServer;
import com.selnolix.host.Tv;
import com.selnolix.market.main.Main;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.cell.Cell;
import com.selnolix.market.v5.cell.RecommondCell;
import com.selnolix.market.v5.cell.RecommondCellLayout;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.frame.Framework;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Browsing from Main with the remote: navigation row, grid pages, categories, rankings, specials. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * Short names for the D-pad, Enter and Back key codes, so a key sequence reads as a plain int
	 * array.
	 */
	private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
			RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, ENTER = KeyEvent.KEYCODE_ENTER, BACK = KeyEvent.KEYCODE_BACK;

	/**
	 * Host.start must run before Main launches. Every test assumes focus begins on the recommend
	 * button, and the key traces below are counted from it.
	 */
	private static Main start() {
		Host.start(RuntimeEnvironment.getApplication());
		Main main = Tv.launch(Main.class, new Intent(Intent.ACTION_MAIN));
		await(() -> main.findViewById(R.id.btnRecommend) != null && main.findViewById(R.id.btnRecommend).isFocused());
		// One further Tv.run(1000) runs after focus is confirmed and before the caller sends its
		// first key.
		Tv.run(1000);
		return main;
	}

	/**
	 * Checks at most 40 times, with Tv.run(250) between checks, and returns silently when the
	 * limit is reached. A condition that never comes true therefore shows up only as a later
	 * failed assertion, not as an error here.
	 */
	private static void await(BooleanSupplier done) {
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++)
			Tv.run(250);
	}

	/**
	 * Passes the codes to Tv.key one at a time, in the order given.
	 */
	private static void keys(int... keys) {
		for (int k : keys)
			Tv.key(k);
	}

	/** The grid index of the focused cell's first square, or -1 for the focused navigation button. */
	private static int cell() {
		// A cell reports its span through mCellPosition.info, and start is its first square, so a
		// cell covering squares 4 and 5 yields 4. Any focused view that is not a Cell, such as a
		// navigation button, yields -1.
		return Tv.focus() instanceof Cell ? ((Cell) Tv.focus()).mCellPosition.info.start : -1;
	}

	private static String page() {
		// Returns the simple class name of the Framework's current fragment, such as CategoryApp
		// or Sort. The tests use it to tell which page a navigation button opened.
		return Framework.getFramework().getCurrentFragment().getClass().getSimpleName();
	}

	/** The texts of the visible text views of the given id (0: any) under v, in order. */
	private static List<String> texts(View v, int id, List<String> into) {
		// A view that is not VISIBLE cuts off its whole subtree, so the texts of its children are
		// skipped even when those children are VISIBLE themselves.
		if (v.getVisibility() != View.VISIBLE) return into;
		// An id of 0 matches every TextView. Any other id adds only TextViews carrying that id.
		if ((id == 0 || v.getId() == id) && v instanceof TextView) into.add(((TextView) v).getText().toString());
		// Children are visited in index order, which gives a depth-first, pre-order list. The
		// assertions on order depend on this.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, into);
		return into;
	}

	private static List<String> texts(View v, int id) {
		return texts(v, id, new ArrayList<String>());
	}

	/**
	 * Reads from the current activity. If the id is missing there, getText is called on null and
	 * throws a NullPointerException.
	 */
	private static String text(int id) {
		return ((TextView) Tv.activity().findViewById(id)).getText().toString();
	}

	/** The app of each cell of the current page, "" for cells of other entries. */
	private static List<String> apps() {
		List<String> apps = new ArrayList<String>();
		// The grid is looked up in the current fragment's view rather than in the activity, so
		// only the page now shown is read.
		View grid = Framework.getFramework().getCurrentFragment().getView().findViewById(R.id.celllayout);
		// The list follows getCellList order. Each cell is cast to RecommondCell, so any other
		// Cell type would throw.
		for (Cell c : ((RecommondCellLayout) grid).getCellList()) {
			CommodityRes res = ((RecommondCell) c).getCommodityRes();
			// A cell with no CommodityRes becomes an empty string. This keeps the list's length
			// equal to the cell count, so each index still matches a grid position.
			apps.add(res == null ? "" : res.mAppName);
		}
		return apps;
	}

	/** Installs a package with a launcher activity, as installed before the market starts. */
	private static void install(String pkg) throws Exception {
		// Registers the package in Robolectric's shadow PackageManager, so it is present before
		// Main starts.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(pm).installPackage(info);
		// The launcher activity is named after the package, for example com.example.tvplayer.Main.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		// The MAIN/LAUNCHER filter lets a launch intent for the package resolve, and the launch
		// assertions rely on that.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void naviRowOpensEachPage_EdgesGoToTheNeighbour_ArrowsMoveBetweenCells() {
		start();
		// Left from the first button wraps to the search button at the far end of the row, and
		// Right comes back.
		Tv.key(LEFT);
		assertEquals(R.id.btnSearch, Tv.focus().getId());
		Tv.key(RIGHT);
		assertEquals(R.id.btnRecommend, Tv.focus().getId());
		List<String> pages = new ArrayList<String>();
		// Six Rights visit app, game, edu, sort, manage and search. Focusing a button makes its
		// page current, except search, which leaves Manage as the current page.
		for (int i = 0; i < 6; i++) {
			Tv.key(RIGHT);
			pages.add(page() + " " + Tv.focus().getResources().getResourceEntryName(Tv.focus().getId()));
		}
		assertEquals(List.of("CategoryApp btnApp", "CategoryGame btnGame", "CategoryEdu btnEdu", "Sort btnSort", "Manage btnManage",
				"Manage btnSearch"), pages);
		// One more Right wraps from search back to the recommend button and the Recommend page.
		Tv.key(RIGHT);
		assertEquals("Recommend", page());

		List<String> moves = new ArrayList<String>();
		// Trace from the recommend button. Down enters the grid at square 0, and the Rights reach
		// squares 2, 4 and 5. A further Right at the grid's edge moves on to CategoryApp's square
		// 0, and Left returns to Recommend's square 5. Down reaches 11, Up goes back to 5, and a
		// second Up leaves the grid (-1). Down re-enters at 0, and Left from there makes Manage
		// current with a non-cell focused.
		for (int k : new int[] { DOWN, RIGHT, RIGHT, RIGHT, RIGHT, LEFT, DOWN, UP, UP, DOWN, LEFT }) {
			Tv.key(k);
			moves.add(page() + " " + cell());
		}
		assertEquals(List.of("Recommend 0", "Recommend 2", "Recommend 4", "Recommend 5", "CategoryApp 0", "Recommend 5", "Recommend 11",
				"Recommend 5", "Recommend -1", "Recommend 0", "Manage -1"), moves);
	}

	@Test
	public void gridsShowOneEntryPerPosition_AnInstalledAppPassedOver() throws Exception {
		// The package is registered before start, so the grids are built with it already
		// installed.
		install("com.example.tvplayer");
		start();
		List<List<String>> grids = new ArrayList<List<String>>();
		for (int i = 0; i < 4; i++) {
			// A cell can exist before its name does, so each page is read only once at least one
			// cell has a name. Right then moves along the navigation row, which makes the next
			// page current.
			await(() -> apps().stream().anyMatch(a -> !a.isEmpty()));
			grids.add(apps());
			Tv.key(RIGHT);
		}
		// The four grids are Recommend, CategoryApp, CategoryGame and CategoryEdu, in that order.
		// Their lengths are 12, 13, 10 and 11 because each page has its own cells, and empty
		// strings mark cells without an app.
		assertEquals(List.of(List.of("", "云视听", "", "", "", "", "", "", "", "极速赛车", "光明新闻TV", "英语口语"),
				List.of("", "悦听音乐", "天气预报", "", "", "新闻早知道", "文件管家", "家庭健身", "美食菜谱", "电视相册", "", "光明新闻TV", ""),
				List.of("", "极速赛车", "星际飞机", "", "五子棋大师", "快乐扑克", "水果消消乐", "城市跑酷", "", ""),
				List.of("", "宝宝识字", "英语口语", "", "", "数学乐园", "经典儿歌", "唐诗三百首", "", "", "")), grids);
	}

	/** Enter on the focused cell: what it opened (with its title, or the party's URL), then Back. */
	private static String enter() {
		// Enter is followed by Tv.run(1000) before anything is inspected.
		Tv.key(ENTER);
		Tv.run(1000);
		// A dialog that is still showing counts as the poster. Back closes it and nothing else is
		// read.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			Tv.key(BACK);
			return "poster";
		}
		// Otherwise the result is the opened activity's simple name, then the text of each title
		// view it has, checked in this fixed order, then the party WebView's last loaded URL if
		// that view exists.
		String opened = Tv.activity().getClass().getSimpleName();
		for (int id : new int[] { R.id.commodity_name, R.id.special_title, R.id.type_title, R.id.app_title })
			if (Tv.activity().findViewById(id) != null) opened += " " + text(id);
		if (Tv.activity().findViewById(R.id.party) != null)
			opened += " " + shadowOf((WebView) Tv.activity().findViewById(R.id.party)).getLastLoadedUrl();
		// Back returns to Main, so the caller's next key acts on the grid again.
		Tv.key(BACK);
		return opened;
	}

	private static String launched() {
		// Takes the last intent in Tv.external and returns its component's package. An empty list
		// throws IndexOutOfBoundsException.
		return Tv.external.get(Tv.external.size() - 1).getComponent().getPackageName();
	}

	@Test
	public void enterActsByEntryType_PartyLoadsTheEntrysUrl() throws Exception {
		// This package is registered before start, so its cell later launches the app instead of
		// downloading it.
		install("cn.gmw.tv");
		start();
		List<String> opened = new ArrayList<String>();
		// Each key moves focus, then enter() opens and closes whatever is focused. Eight positions
		// are recorded in the order 0, 6, 12, 14, 15, 16, 2 and 4, and square 10 is skipped when
		// focus reaches it.
		for (int k : new int[] { DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, UP, LEFT, RIGHT }) {
			Tv.key(k);
			if (cell() != 10) opened.add(cell() + " " + enter()); // 10, the ranking, comes last
		}
		assertEquals(List.of("0 poster", "6 CommodityDetailActivity 极光影院", "12 SpecialActivity 暑期少儿乐园", "14 TypeActivity 全部应用",
				"15 TypeActivity 全部游戏", "16 PartyActivity http://tv.appstore.example/party/summer.html", "2 AppsActivity 装机必备",
				"4 TypeActivity 全部教育"), opened);

		Tv.key(RIGHT); // the partner app: downloaded and installed in place, then launched
		Tv.key(ENTER);
		// The first Enter starts the download. The wait polls until ApkCheck sees the package
		// installed, and the second Enter on the same cell launches it.
		await(() -> com.selnolix.market.v5.tools.ApkCheck.isExist(RuntimeEnvironment.getApplication(), "com.example.racing"));
		Tv.key(ENTER);
		assertEquals("com.example.racing", launched());
		// Down moves to the cell of the package registered at the start, so Enter launches it with
		// no download.
		Tv.key(DOWN); // an installed app is launched
		Tv.key(ENTER);
		assertEquals("cn.gmw.tv", launched());
		// Left reaches the ranking. Enter there switches Main to the Sort page instead of opening
		// an activity.
		Tv.key(LEFT);
		Tv.key(ENTER);
		assertEquals("Sort", page());
	}

	@Test
	public void typeListsTheSorts_EnterPagesThroughTheSortsApps() {
		start();
		// From the recommend button, three Downs reach square 12 and Right reaches square 14,
		// whose Enter opens the TypeActivity of all apps.
		keys(DOWN, DOWN, DOWN, RIGHT, ENTER); // 全部应用
		// Waits until exactly five visible texts exist under root, which are the five sort names.
		await(() -> texts(Tv.activity().findViewById(R.id.root), 0).size() == 5);
		// a focused cell comes to the front (last in its layout): compare as sets
		assertEquals(Set.of("影音娱乐", "生活服务", "新闻资讯", "系统工具", "装机必备"), new HashSet<String>(texts(Tv.activity().findViewById(R.id.root), 0)));
		// Focus must start on a grid cell for the Rights below to move between sorts.
		assertTrue("focus starts in the grid: " + Tv.focus(), Tv.focus() instanceof Cell);
		keys(RIGHT, RIGHT, RIGHT, ENTER); // 装机必备
		// The wait needs the new title and also more than one visible title, so the first page's
		// apps have their names before anything is read.
		await(() -> text(R.id.app_title).equals("装机必备") && texts(Tv.activity().findViewById(R.id.root), R.id.title).size() > 1);
		ViewGroup icons = (ViewGroup) Tv.activity().findViewById(R.id.pagenum_layout);
		// The 18 apps produce two page icons, with the first selected. The second page shows two
		// titles, so the first page holds the other 16.
		assertEquals("共 18 个应用 2 true", text(R.id.app_num) + " " + icons.getChildCount() + " " + icons.getChildAt(0).isSelected());
		assertTrue("focus starts in the grid: " + Tv.focus(), Tv.focus() instanceof Cell);
		keys(DOWN, DOWN, DOWN, DOWN); // down the first column, on to the second page
		// Root's child 1 is the second page. Its titles stay empty strings until their data
		// arrives, which is what the wait checks.
		ViewGroup second = (ViewGroup) ((ViewGroup) Tv.activity().findViewById(R.id.root)).getChildAt(1);
		await(() -> !texts(second, R.id.title).contains(""));
		assertEquals(List.of("经典儿歌", "数学乐园"), texts(second, R.id.title));
		// Paging moves the selected indicator to the second icon.
		assertTrue(icons.getChildAt(1).isSelected());
		// Enter on the focused app of the second page opens its detail.
		Tv.key(ENTER);
		await(() -> Tv.activity().findViewById(R.id.commodity_name) != null);
		assertEquals("数学乐园", text(R.id.commodity_name));
	}

	@Test
	public void typeOfMoreSortsThanAPageFillsTheLaterPage() throws Exception {
		StringBuilder more = new StringBuilder(); // 12 more app sorts: 17, one on the second page
		// Adds sorts with ids 31 to 42, named 分类1 to 分类12, each in category 1 and each holding app
		// 1001.
		for (int i = 1; i <= 12; i++) more.append("<sort id=\"" + (30 + i) + "\" category=\"1\" name=\"分类" + i + "\">1001</sort>");
		File catalogue = File.createTempFile("catalogue", ".xml");
		// The new sorts are spliced in before the sort with id 11, and the result is written to a
		// temporary file.
		Files.writeString(catalogue.toPath(), Files.readString(new File("stubs/catalogue.xml").toPath()).replace("<sort id=\"11\"", more + "<sort id=\"11\""));
		MarketServer.start().stop();
		// The property is set before start(). The finally block clears it and starts a fresh
		// Host.server, so later tests are not left with the edited catalogue.
		System.setProperty("market.catalogue", catalogue.getPath());
		try {
			start();
			keys(DOWN, DOWN, DOWN, RIGHT, ENTER); // 全部应用
			ViewGroup root = (ViewGroup) Tv.activity().findViewById(R.id.root);
			// The wait needs two pages under root.
			await(() -> root.getChildCount() == 2);
			assertEquals(2, root.getChildCount());
			// The second page's only visible text is the last sort added, so the first page holds
			// sixteen of the seventeen.
			assertEquals(List.of("分类12"), texts(root.getChildAt(1), 0));
		} finally {
			// This runs even when an assertion fails, so a server on the plain catalogue is always
			// restored.
			Host.server.stop();
			System.clearProperty("market.catalogue");
			Host.server = MarketServer.start();
		}
	}

	@Test
	public void sortPageShowsTheThreeRankings_EnterOpensTheDetail() {
		start();
		// Four Rights from the recommend button reach the sort button, which opens the Sort page.
		keys(RIGHT, RIGHT, RIGHT, RIGHT);
		// Waits until the download ranking lists five entries before reading all three rankings.
		await(() -> texts(Tv.activity().findViewById(R.id.sort_download), R.id.sort_text).size() == 5);
		// Texts shorter than two characters are dropped, which leaves each ranking's title
		// followed by its five app names.
		assertEquals(List.of("最热", "极光影院", "水果消消乐", "悦听音乐", "宝宝识字", "极速赛车", "最快", "水果消消乐", "英语口语", "家庭健身", "城市跑酷",
				"光明新闻TV", "下载最多", "极光影院", "云视听", "水果消消乐", "极速赛车", "悦听音乐"),
				texts(Tv.activity().findViewById(R.id.container), 0).stream().filter(t -> t.length() > 1).toList());
		keys(DOWN, DOWN, LEFT, ENTER); // from the second row of 最快 to the second of 最热
		await(() -> Tv.activity().findViewById(R.id.commodity_name) != null);
		assertEquals("水果消消乐", text(R.id.commodity_name));
	}

	@Test
	public void specialShowsItsTitleDatePictureAndAppsInPages() {
		start();
		// Three Downs reach square 12, which opens the SpecialActivity.
		keys(DOWN, DOWN, DOWN, ENTER);
		// Waits until more than one app title is visible.
		await(() -> texts(Tv.activity().findViewById(R.id.root), R.id.title).size() > 1);
		assertEquals("暑期少儿乐园 2014-07-01 陪孩子过一个快乐的暑假：识字、儿歌、数学和益智游戏。",
				text(R.id.special_title) + " " + text(R.id.special_date) + " " + text(R.id.special_description));
		// A drawable must be set on the special's image view.
		assertNotNull(((ImageView) Tv.activity().findViewById(R.id.special_image)).getDrawable());
		// The special holds more apps than one page, so the next-page marker is visible from the
		// start.
		assertEquals(View.VISIBLE, Tv.activity().findViewById(R.id.special_next_page).getVisibility());
		// Presses Right at most eight times, stopping when the previous-page marker becomes
		// visible. If it never does, the loop still ends and the assertions below fail.
		for (int i = 0; i < 8 && Tv.activity().findViewById(R.id.special_prev_page).getVisibility() != View.VISIBLE; i++)
			Tv.key(RIGHT); // along a row, on to the second page
		ViewGroup second = (ViewGroup) ((ViewGroup) Tv.activity().findViewById(R.id.root)).getChildAt(1);
		await(() -> !texts(second, R.id.title).contains(""));
		// The second page holds a single app.
		assertEquals(List.of("快乐扑克"), texts(second, R.id.title));
		Tv.key(ENTER);
		await(() -> Tv.activity().findViewById(R.id.commodity_name) != null);
		assertEquals("快乐扑克", text(R.id.commodity_name));
	}
}
