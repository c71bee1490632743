/*
 * Checks the UMeng events that Main, the entry cells and the search screen record, through the
 * event map of the MobclickAgent used here. The test waits for the cell layout, then clears the
 * recorded calls so only the actions that follow count. It switches pages, clicks the first
 * recommend cell, and runs a search, reading each event's parameters from the last map stored
 * under that name.
 */
package com.selnolix.market.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selnolix.host.Host;
import com.selnolix.host.Tv;
import com.selnolix.market.main.Main;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.cell.RecommondCell;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.search.Search;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The analytics events that the screens send through the UMeng helpers. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	/**
	 * Returns the first RecommondCell in depth-first order, or null if the tree has none.
	 */
	private static RecommondCell firstCell(View v) {
		if (v instanceof RecommondCell) return (RecommondCell) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				RecommondCell c = firstCell(((ViewGroup) v).getChildAt(i));
				if (c != null) return c;
			}
		return null;
	}

	private static Map<String, String> last(String event) {
		// On failure the message lists every recorded call, so a wrong event name can be seen.
		assertTrue(event + " not sent: " + MobclickAgent.calls, MobclickAgent.events.containsKey(event));
		return MobclickAgent.events.get(event);
	}

	@Test
	public void pagesAnEntryClickAndASearchSendTheirEvents() {
		Host.start(RuntimeEnvironment.getApplication());
		Main main = Tv.launch(Main.class, new Intent(Intent.ACTION_MAIN));
		for (int i = 0; i < 40 && main.findViewById(R.id.celllayout) == null; i++) Tv.run(500);
		// Both collections are cleared after start-up so events sent while loading are not
		// counted.
		MobclickAgent.calls.clear();
		MobclickAgent.events.clear();

		// Right opens the application page and Left returns to Recommend. Each page sends its own
		// enter event.
		Tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Tv.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("com.selnolix.market.main", last("enter_application_page").get("packageName"));
		last("enter_recommend_page");

		firstCell(main.findViewById(R.id.celllayout)).performClick();
		// The position's prefix is "0_", the same as in the cache file name 0_2.png used
		// elsewhere.
		assertTrue(last("entry_click").get("entry_id_position").startsWith("0_"));

		Framework.getFramework().gotoSearch();
		Tv.run(1000);
		Search search = (Search) Tv.activity();
		last("enter_search_page");
		((EditText) search.findViewById(R.id.search_edit)).setText("赛车");
		search.findViewById(R.id.search_button).performClick();
		// The search result comes back asynchronously. Polling stops after 20 rounds of 250 ms.
		for (int i = 0; i < 20 && !MobclickAgent.events.containsKey("search_result"); i++) Tv.run(250);
		// The event keys the search term to the value "1".
		assertEquals("1", last("search_result").get("赛车"));
	}
}
