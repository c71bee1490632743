/*
 * Robolectric tests of the PortalTest screen. Each query button must fill its paired text view
 * with a reply rather than an error line, and with the server stopped, the search button must show
 * the portal's text for code 200. A second test drives a TestTemplate for category 15 and checks
 * the start of the printed page.
 */
package com.selnolix.market.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.selnolix.host.Host;
import com.selnolix.host.MarketServer;
import com.selnolix.host.Tv;
import com.selnolix.market.v5.data.commodity.template.TestTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The portal test page: one query per button into its text view; the template test page. */
@RunWith(RobolectricTestRunner.class)
public class PortalTestPageTest {
	/**
	 * Clears the view first, so text left over from an earlier click cannot pass. It then calls
	 * Tv.run(250) up to 40 times until text appears; an empty result means no reply came.
	 */
	private static String click(PortalTest page, int button, int show) {
		TextView text = page.findViewById(show);
		text.setText("");
		page.findViewById(button).performClick();
		for (int i = 0; i < 40 && text.getText().length() == 0; i++) Tv.run(250);
		return text.getText().toString();
	}

	@Test
	public void eachButtonShowsItsQueryOrTheError() {
		Host.start(RuntimeEnvironment.getApplication());
		Portal.setPassport(null);
		PortalTest page = Tv.launch(PortalTest.class, new Intent());
		Tv.run(200);
		int[][] rows = { { R.id.btnEntry, R.id.showEntry }, { R.id.btnCategory, R.id.showCategory },
				{ R.id.btnCommodity, R.id.showCommodity }, { R.id.btnDataRanking, R.id.showDataRanking },
				{ R.id.btnSearch, R.id.showSearch }, { R.id.btnSearchKey, R.id.showSearchKey },
				{ R.id.btnspecialclassification, R.id.showspecialclassification },
				{ R.id.btnSingle, R.id.showSingle }, { R.id.btnPackagename, R.id.showPackagename } };
		for (int[] row : rows) {
			String shown = click(page, row[0], row[1]);
			// The message starts with the button's resource name, so a failure shows which row
			// broke.
			assertFalse(page.getResources().getResourceEntryName(row[0]) + shown, shown.isEmpty() || shown.startsWith("errCode"));
		}
		assertTrue(click(page, R.id.btnSingle, R.id.showSingle).contains("1094"));

		Host.server.stop();
		try {
			// The error line has the form errCode=<code>|<description>.
			assertEquals("errCode=200|" + Portal.getErrorDescription(page, 200), click(page, R.id.btnSearch, R.id.showSearch));
		} finally {
			// Restarts the server in finally, so later tests get a running server even when the
			// assertion fails.
			Host.server = MarketServer.start();
		}
	}

	@Test
	public void templatePagePrintsACategoryPage() {
		Host.start(RuntimeEnvironment.getApplication());
		PortalTest page = Tv.launch(PortalTest.class, new Intent());
		Tv.run(200);
		TextView text = new TextView(page);
		TestTemplate template = new TestTemplate(page, "15", 1, 9);
		template.setTextView(text);
		template.obtain();
		// Polls the same way as click, up to 40 runs of 250.
		for (int i = 0; i < 40 && text.getText().length() == 0; i++) Tv.run(250);
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("分类ID=15\nid=3002 | name=英语口语"));
	}
}
