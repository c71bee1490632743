/*
 * Drives Search, opened from Main, with key events and checks what it shows. It covers the hot
 * keywords and related apps, the results and page number for typed and hot-keyword searches, and
 * the detail opened from a result. It also checks that hot keywords are not doubled when fetched
 * again with no related apps, and that an empty keyword starts no search. Every check reads the
 * screen through texts, which walks only visible views.
 */
package com.selnolix.market.v5.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.host.Host;
import com.selnolix.host.MarketServer;
import com.selnolix.host.Tv;
import com.selnolix.market.main.Main;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.commodity.CommodityDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search, opened from Main's search button: hot keys, related apps, results, detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/** The texts of the visible views of the given id under v, in order. */
	static List<String> texts(View v, int id, List<String> into) {
		// A view that is not VISIBLE hides its whole subtree, so neither it nor its children are
		// collected.
		if (v.getVisibility() != View.VISIBLE) return into;
		// The match is added before the children are walked, which gives depth-first order. For
		// example, a row of two cells, each holding a name view, yields [first name, second name].
		if (v.getId() == id && v instanceof TextView) into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, into);
		return into;
	}

	/**
	 * Starts the walk at parent in the front activity with a fresh list.
	 */
	static List<String> texts(int parent, int id) {
		return texts(Tv.activity().findViewById(parent), id, new ArrayList<String>());
	}

	private static Search openSearch() {
		Host.start(RuntimeEnvironment.getApplication());
		Main main = Tv.launch(Main.class, new Intent(Intent.ACTION_MAIN));
		for (int i = 0; i < 40 && (main.findViewById(R.id.btnRecommend) == null || !main.findViewById(R.id.btnRecommend).isFocused()); i++)
			Tv.run(500);
		// From the focused recommend button, left then Enter opens Search. The loop below then
		// waits until recommend_apps lists at least one name.
		Tv.key(KeyEvent.KEYCODE_DPAD_LEFT);
		Tv.key(KeyEvent.KEYCODE_ENTER);
		for (int i = 0; i < 20 && texts(R.id.recommend_apps, R.id.name).isEmpty(); i++)
			Tv.run(500);
		// If something other than Search is in front, this cast fails the test here.
		return (Search) Tv.activity();
	}

	private static void waitForResults() {
		for (int i = 0; i < 20 && ((TextView) Tv.activity().findViewById(R.id.search_size)).length() == 0; i++)
			Tv.run(500);
	}

	@Test
	public void hotKeysRelatedAppsResultsAndDetail() {
		Search search = openSearch();
		assertEquals(List.of("影视", "儿童", "赛车", "音乐", "英语", "天气", "棋牌", "健身"), texts(R.id.search_hotkey_door, R.id.name));
		assertEquals(List.of("极光影院", "极速赛车", "宝宝识字", "悦听音乐", "水果消消乐", "美食菜谱"), texts(R.id.recommend_apps, R.id.name));
		// The root background must still hold a bitmap that has not been recycled.
		assertFalse("the background is drawable", ((BitmapDrawable) search.findViewById(R.id.rootLayout).getBackground()).getBitmap().isRecycled());

		// Types g, a, m, e; right then moves focus to search_button, as emptyKeywordStartsNoSearch
		// checks, and Enter searches.
		for (int key : new int[] { KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_E })
			Tv.key(key);
		Tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Tv.key(KeyEvent.KEYCODE_ENTER);
		waitForResults();
		assertEquals("共找到 6 个与“game”相关的应用", texts(R.id.rootLayout, R.id.search_size).get(0));
		// a focused cell comes to the front (last in its layout): compare as sets
		assertEquals(Set.of("极速赛车", "五子棋大师", "星际飞机", "快乐扑克", "水果消消乐", "城市跑酷"), new HashSet<String>(texts(R.id.scrollview, R.id.title)));
		assertEquals("1/1", texts(R.id.rootLayout, R.id.pageNum).get(0));

		// "com.example" matches 20 apps: one page of nine
		search.findViewById(R.id.search_edit).requestFocus();
		((TextView) search.findViewById(R.id.search_edit)).setText("com.example");
		Tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Tv.key(KeyEvent.KEYCODE_ENTER);
		for (int i = 0; i < 20 && texts(R.id.scrollview, R.id.title).size() != 9; i++)
			Tv.run(500);
		assertEquals(9, texts(R.id.scrollview, R.id.title).size());
		assertEquals("1/1", texts(R.id.rootLayout, R.id.pageNum).get(0));

		// a hot keyword runs its search; Enter on the focused result opens its detail
		ViewGroup hot = search.findViewById(R.id.search_hotkey_door);
		((ViewGroup) hot.getChildAt(0)).getChildAt(2).requestFocus();
		Tv.key(KeyEvent.KEYCODE_ENTER);
		for (int i = 0; i < 20 && texts(R.id.scrollview, R.id.title).size() != 1; i++)
			Tv.run(500);
		assertEquals("共找到 1 个与“赛车”相关的应用", texts(R.id.rootLayout, R.id.search_size).get(0));
		assertEquals(List.of("极速赛车"), texts(R.id.scrollview, R.id.title));
		// Enter now acts on the single focused result and should open its detail with commodityID
		// 2001.
		Tv.key(KeyEvent.KEYCODE_ENTER);
		Tv.run(1000);
		Activity detail = Tv.activity();
		assertTrue(detail instanceof CommodityDetailActivity);
		assertEquals("2001", detail.getIntent().getStringExtra("commodityID"));
	}

	@Test
	public void hotKeysFetchedAgainWithNoRelatedAppsAreNotAddedTwice() throws Exception {
		File catalogue = File.createTempFile("catalogue", ".xml");
		// Writes a copy of the catalogue whose hotkeys related attribute is empty. MarketServer
		// then answers gethotkeyword with the keywords and no app summaries.
		Files.writeString(catalogue.toPath(), Files.readString(new File("stubs/catalogue.xml").toPath()).replaceFirst("<hotkeys related=\"[^\"]*\"", "<hotkeys related=\"\""));
		// MarketServer.start only builds a server when none runs, so stopping the current one lets
		// Host.start in openSearch build a new one from the property set next.
		MarketServer.start().stop();
		System.setProperty("market.catalogue", catalogue.getPath());
		try {
			Search search = openSearch();
			ViewGroup hot = search.findViewById(R.id.search_hotkey_door);
			((ViewGroup) hot.getChildAt(0)).getChildAt(2).requestFocus(); // 赛车, then its one result's detail, and back
			Tv.key(KeyEvent.KEYCODE_ENTER);
			for (int i = 0; i < 20 && texts(R.id.scrollview, R.id.title).size() != 1; i++)
				Tv.run(500);
			Tv.key(KeyEvent.KEYCODE_ENTER);
			Tv.run(1000);
			Tv.key(KeyEvent.KEYCODE_BACK);
			Tv.run(1000);
			assertTrue(Tv.activity() instanceof Search);
			// After a search, its detail and back, the same eight keywords must appear once each.
			assertEquals(List.of("影视", "儿童", "赛车", "音乐", "英语", "天气", "棋牌", "健身"), texts(R.id.search_hotkey_door, R.id.name));
		} finally {
			// Restores the usual catalogue for later tests: the changed server is stopped and the
			// property cleared before a new one starts, since start reads the property.
			Host.server.stop();
			System.clearProperty("market.catalogue");
			Host.server = MarketServer.start();
		}
	}

	@Test
	public void emptyKeywordStartsNoSearch() {
		Search search = openSearch();
		// Right from the empty edit box must land on search_button.
		Tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(search.findViewById(R.id.search_button).isFocused());
		Tv.key(KeyEvent.KEYCODE_ENTER);
		Tv.run(1500);
		// An empty keyword must not show the wait view, fill search_size or add result cells.
		assertEquals(View.GONE, search.findViewById(R.id.search_result_wait).getVisibility());
		assertEquals(0, ((TextView) search.findViewById(R.id.search_size)).length());
		assertEquals(0, ((ViewGroup) search.findViewById(R.id.container)).getChildCount());
	}
}
