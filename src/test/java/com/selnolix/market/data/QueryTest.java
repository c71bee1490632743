/*
 * Exercises each Query entry point the way screens use it and checks the results against the
 * server's fixed data. Calls turns any callback interface into a dynamic proxy that queues every
 * call as its method name followed by its arguments, so a test starts a query and then blocks on
 * next or data for the answer. setUp starts the host, installs its passport and empties the entry
 * and category pools. Later tests swap in passports that alter the reply text, and one test checks
 * that icons are fetched only once.
 */
package com.selnolix.market.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.selnolix.host.Host;
import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.category.CategoryPool;
import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.ICategoryCallback;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.ICommoditySingleCallback;
import com.selnolix.market.v5.data.commodity.ICommoditySummaryCallback;
import com.selnolix.market.v5.data.commodity.template.IDataCallback;
import com.selnolix.market.v5.data.commodity.template.TemplateType;
import com.selnolix.market.v5.data.entry.EntryPool;
import com.selnolix.market.v5.data.entry.EntryRes;
import com.selnolix.market.v5.data.entry.EntryType;
import com.selnolix.market.v5.data.entry.IEntryCallback;
import com.selnolix.market.v5.data.ranking.IRankingCallback;
import com.selnolix.market.v5.data.ranking.RankingRes;
import com.selnolix.market.v5.data.search.ISearchCallback;
import com.selnolix.market.v5.data.search.ISearchKeyCallback;
import com.selnolix.market.v5.data.search.SearchKeyRes;
import com.selnolix.market.v5.data.special.ISpecialCallback;
import com.selnolix.market.v5.data.special.SpecialRes;
import com.selnolix.market.v5.data.upload.IDownloadCallback;
import com.selnolix.market.v5.data.upload.IScoreCallback;
import com.selnolix.passport.service.UserInfo;
import com.selnolix.passport.service.xmlData;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The market's query API as the screens call it, against the market server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {
	private Application app;

	/** Records every callback call ("data", "error", "png") with its arguments. */
	static class Calls {
		/**
		 * Unbounded and thread-safe, since callbacks can arrive on other threads while the test
		 * thread polls.
		 */
		final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

		@SuppressWarnings("unchecked")
		<T> T as(Class<T> type) {
			return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
				// interrupted is answered false instead of being queued, so a query that asks
				// whether to stop carries on.
				if (m.getName().equals("interrupted")) return false;
				List<Object> call = new ArrayList<Object>();
				call.add(m.getName());
				if (a != null) for (Object o : a) call.add(o);
				queue.add(call.toArray());
				// Every other method returns null, so only void or object-returning callback
				// methods work. For a primitive return type, the proxy would throw on unboxing.
				return null;
			});
		}

		/** The next call that is not an icon notice. */
		Object[] next() throws InterruptedException {
			while (true) {
				// Waits up to 20 seconds per call; a timeout fails the test instead of hanging it.
				Object[] c = queue.poll(20, TimeUnit.SECONDS);
				if (c == null) throw new AssertionError("no callback");
				if (!c[0].equals("png")) return c;
			}
		}

		Object data() throws InterruptedException {
			Object[] c = next();
			assertEquals("data", c[0]);
			// Returns the last argument. For example, a queued ["data", 1, list] gives list. An
			// error call fails the assertEquals, with its method name shown.
			return c[c.length - 1];
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.start(app);
		// Every test starts with the working passport; tests that need another set their own.
		Portal.setPassport(Host.passport);
		EntryPool.clear();
		CategoryPool.clear();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void entryKeepsOnePerPositionAndPassesOverInstalledApp() throws Exception {
		Calls calls = new Calls();
		Query.entry(app, EntryPool.Entry_Recommend, calls.as(IEntryCallback.class));
		List<EntryRes> page = (List<EntryRes>) calls.data();
		// The recommend page has 12 entries, checked by position rather than list index.
		assertEquals(12, page.size());
		assertEquals("1001", at(page, 2).mIdentification);
		assertEquals(EntryType.POSTER, at(page, 1).mType);
		assertEquals(EntryType.URL, at(page, 9).mType);

		// Installing the package shown at position 2 must make the next query pass it over and put
		// entry 1002 in that position instead.
		PackageInfo installed = new PackageInfo();
		installed.packageName = at(page, 2).mPackageName;
		shadowOf(app.getPackageManager()).installPackage(installed);
		EntryPool.clear();
		Query.entry(app, EntryPool.Entry_Recommend, calls.as(IEntryCallback.class));
		assertEquals("1002", at((List<EntryRes>) calls.data(), 2).mIdentification);

		// The other entry pages only need to be non-empty.
		for (String id : new String[] { EntryPool.Entry_App, EntryPool.Entry_Game, EntryPool.Entry_Edu }) {
			Query.entry(app, id, calls.as(IEntryCallback.class));
			assertFalse(((List<EntryRes>) calls.data()).isEmpty());
		}
	}

	/**
	 * Looks an entry up by mPosition. A missing position fails the test.
	 */
	private static EntryRes at(List<EntryRes> page, int position) {
		for (EntryRes r : page)
			if (r.mPosition == position) return r;
		throw new AssertionError("no entry at " + position);
	}

	@Test
	public void categoryAndSortPages() throws Exception {
		Calls calls = new Calls();
		// Category 1 has five sorts, all within a page size of 20.
		Query.category(app, "1", 1, 20, calls.as(ICategoryCallback.class));
		CategoryRes sorts = (CategoryRes) calls.data();
		assertEquals(5, sorts.getSize());

		Query.commodity_summary(app, "16", 1, 16, calls.as(ICommoditySummaryCallback.class));
		CategoryRes first = (CategoryRes) calls.data();
		// There are 18 in total, with 16 on the first page. Asking for page 2 returns the first 16
		// plus the last 2, so the size reads 18.
		assertEquals(18, first.getTotal());
		assertEquals(16, first.getSize());
		Query.commodity_summary(app, "16", 2, 16, calls.as(ICommoditySummaryCallback.class));
		assertEquals(18, ((CategoryRes) calls.data()).getSize());

		CategoryPool.clear(); // a later page of sorts joins the pooled first
		// With a page size of 3, page 1 holds 3 sorts, and page 2 adds the remaining 2, giving 5.
		Query.category(app, "1", 1, 3, calls.as(ICategoryCallback.class));
		assertEquals(3, ((CategoryRes) calls.data()).getSize());
		Query.category(app, "1", 2, 3, calls.as(ICategoryCallback.class));
		assertEquals(5, ((CategoryRes) calls.data()).getSize());
	}

	@Test
	public void detailByIdAndPackageAndUnknownId() throws Exception {
		Calls calls = new Calls();
		Query.commodity_detail(app, "1001", calls.as(ICommoditySingleCallback.class));
		CommodityRes detail = (CommodityRes) calls.data();
		assertEquals("com.example.tvplayer", detail.mPackageName);
		// The detail carries related apps and snapshot URLs as lists, with three of each for 1001.
		assertEquals(3, detail.mRelateList.size());
		assertEquals(3, detail.mSnapshotURL.size());

		Query.commodity_detail_packagename(app, "com.example.english", calls.as(ICommoditySingleCallback.class));
		assertEquals("3002", ((CommodityRes) calls.data()).mAppID);

		// an unknown id: a record without a name (the detail screen's wrong-commodity case)
		Query.commodity_detail(app, "4242", calls.as(ICommoditySingleCallback.class));
		assertEquals("", ((CommodityRes) calls.data()).mAppName);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void threeRankings() throws Exception {
		Calls calls = new Calls();
		// Each of the ranking types 0, 1 and 2 returns 5 rows, the first ranked 1.
		for (String type : new String[] { "0", "1", "2" }) {
			Query.ranking(app, type, 1, 5, calls.as(IRankingCallback.class));
			List<RankingRes> rows = (List<RankingRes>) calls.data();
			assertEquals(5, rows.size());
			assertEquals(1, rows.get(0).mRank);
		}
		Query.ranking(app, "0", 2, 5, calls.as(IRankingCallback.class)); // the next page joins the first
		List<RankingRes> rows = (List<RankingRes>) calls.data();
		// 5 rows from page 1 plus 3 from page 2 make 8; rank 6 sits at index 5, the first row of
		// page 2.
		assertEquals(8, rows.size());
		assertEquals(6, rows.get(5).mRank);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void searchAndHotKeywords() throws Exception {
		Calls calls = new Calls();
		Query.search(app, "游戏", 1, 9, calls.as(ISearchCallback.class));
		List<CommodityRes> found = (List<CommodityRes>) calls.data();
		assertFalse(found.isEmpty());
		// Every hit for this keyword has an app id starting with 2.
		for (CommodityRes r : found) assertTrue(r.mAppID.startsWith("2"));

		Query.searchkey(app, 1, 10, calls.as(ISearchKeyCallback.class));
		// The hot-keyword callback has two payloads, so next is used instead of data, which
		// returns only the last. hot[1] holds ten keywords and hot[2] six commodities.
		Object[] hot = calls.next();
		assertEquals(10, ((SearchKeyRes) hot[1]).getSize());
		assertEquals(6, ((List<CommodityRes>) hot[2]).size());
	}

	@Test
	public void special() throws Exception {
		Calls calls = new Calls();
		Query.special(app, "24", 1, 4, calls.as(ISpecialCallback.class));
		SpecialRes special = (SpecialRes) calls.data();
		assertEquals("暑期少儿乐园", special.getName());
		assertEquals(4, special.getSize());
	}

	@Test
	public void scoreAndDownloadAreKept() throws Exception {
		Calls calls = new Calls();
		Query.commodity_detail(app, "3005", calls.as(ICommoditySingleCallback.class));
		// The download count is read first, so the later check does not depend on what earlier
		// tests did.
		int downloads = ((CommodityRes) calls.data()).mDownloadNum;
		Query.score(app, "3005", 0, calls.as(IScoreCallback.class));
		// Scoring 3005 and counting a download each answer 0 as the callback's first argument.
		assertEquals(0, calls.next()[1]);
		Query.download(app, "3005", calls.as(IDownloadCallback.class));
		assertEquals(0, calls.next()[1]);

		Query.commodity_detail(app, "3005", calls.as(ICommoditySingleCallback.class));
		CommodityRes later = (CommodityRes) calls.data();
		// Both are kept: the download count rises by exactly one, and the grade then reads 2.
		assertEquals(downloads + 1, later.mDownloadNum);
		assertEquals(2, later.mGrade);
	}

	@Test
	public void commodityTemplates() throws Exception {
		Calls calls = new Calls();
		// Every template type takes an id, a page, a page size and an IDataCallback, and answers a
		// CategoryRes.
		Query.commodity(TemplateType.COMMODITY, app, "13", 1, 9, calls.as(IDataCallback.class));
		assertEquals(2, ((CategoryRes) calls.data()).getSize());
		Query.commodity(TemplateType.RANKING, app, "1", 1, 3, calls.as(IDataCallback.class));
		assertEquals("2005", ((CategoryRes) calls.data()).getCommodity(0).mAppID);
		Query.commodity(TemplateType.SINGLE_COMMODITY, app, "2003", 1, 1, calls.as(IDataCallback.class));
		assertEquals("com.example.spaceshooter", ((CategoryRes) calls.data()).getCommodity(0).mPackageName);
		Query.commodity(TemplateType.SEARCH, app, "赛车", 1, 9, calls.as(IDataCallback.class));
		assertEquals("2001", ((CategoryRes) calls.data()).getCommodity(0).mAppID);

		// For UPGRADE, the id argument is the path of a posted package list, and the page and size
		// are 0.
		File posted = new File(app.getFilesDir(), "pkg.xml");
		try (FileWriter w = new FileWriter(posted)) {
			// poems at version 1 is offered an upgrade and math at version 10 is not, so exactly
			// one upgrade comes back.
			w.write("<pkglist><pkg><pkgname>com.example.poems</pkgname><versioncode>1</versioncode></pkg>"
					+ "<pkg><pkgname>com.example.math</pkgname><versioncode>10</versioncode></pkg></pkglist>");
		}
		Query.commodity(TemplateType.UPGRADE, app, posted.getPath(), 0, 0, calls.as(IDataCallback.class));
		CategoryRes upgrades = (CategoryRes) calls.data();
		assertEquals(1, upgrades.getSize());
		assertEquals("com.example.poems", upgrades.getCommodity(0).mPackageName);
	}

	@Test
	public void errorsCarryThePortalText() throws Exception {
		Calls calls = new Calls();
		// With no passport, the query fails with -1 as the callback's first argument.
		Portal.setPassport(null);
		Query.special(app, "24", 1, 4, calls.as(ISpecialCallback.class));
		Object[] noPassport = calls.next();
		assertEquals(-1, noPassport[1]);

		Portal.setPassport(Host.passport);
		// The unknown special id 77 gives an error call. Its code is at least 200, and its text
		// equals getErrorDescription for that code.
		Query.special(app, "77", 1, 4, calls.as(ISpecialCallback.class));
		Object[] unknown = calls.next();
		assertEquals("error", unknown[0]);
		assertTrue((Integer) unknown[1] >= 200);
		assertEquals(Portal.getErrorDescription(app, (Integer) unknown[1]), unknown[2]);
	}

	/** The passport whose replies come changed as given. */
	private static UserInfo replies(UnaryOperator<String> change) {
		// Forwards each request to the host passport, keeps its return code, and passes the reply
		// text through change before the caller reads it.
		return new UserInfo.Stub() {
			public int SendNetRequest(String action, int type, int version, xmlData data) {
				int ret = Host.passport.SendNetRequest(action, type, version, data);
				data.SetXmlData(change.apply(data.GetXmlData()));
				return ret;
			}

			public int SendNetRequestWithFile(String action, int type, int version, xmlData data, String file) {
				int ret = Host.passport.SendNetRequestWithFile(action, type, version, data, file);
				data.SetXmlData(change.apply(data.GetXmlData()));
				return ret;
			}
		};
	}

	@Test
	public void aReplyCutShortGivesAnError() throws Exception {
		// Every reply is cut to its first half, so none is a complete XML document.
		Portal.setPassport(replies(r -> r.substring(0, r.length() / 2)));
		Calls calls = new Calls();
		Query.entry(app, EntryPool.Entry_Recommend, calls.as(IEntryCallback.class));
		Query.category(app, "1", 1, 20, calls.as(ICategoryCallback.class));
		Query.commodity_summary(app, "16", 1, 16, calls.as(ICommoditySummaryCallback.class));
		Query.search(app, "游戏", 1, 9, calls.as(ISearchCallback.class));
		Query.searchkey(app, 1, 10, calls.as(ISearchKeyCallback.class));
		Query.special(app, "24", 1, 4, calls.as(ISpecialCallback.class));
		Query.commodity(TemplateType.COMMODITY, app, "13", 1, 9, calls.as(IDataCallback.class));
		File posted = new File(app.getFilesDir(), "pkg.xml");
		try (FileWriter w = new FileWriter(posted)) {
			w.write("<pkglist><pkg><pkgname>com.example.poems</pkgname><versioncode>1</versioncode></pkg></pkglist>");
		}
		Query.commodity(TemplateType.UPGRADE, app, posted.getPath(), 0, 0, calls.as(IDataCallback.class));
		// Eight queries were started, so exactly eight error calls are expected, taken in arrival
		// order.
		for (int i = 0; i < 8; i++)
			assertEquals("error", calls.next()[0]);
		// Polls up to 20 times 100 ms.
		for (int i = 0; posted.exists() && i < 20; i++)
			Thread.sleep(100); // the posted file goes once the error is told
		assertFalse(posted.exists());
	}

	@Test
	public void aPriceKeepsItsCents() throws Exception {
		// Rewrites a zero price as 0.53 in the reply. mPrice is checked in cents, so it must read
		// 53, not 0 or 1.
		Portal.setPassport(replies(r -> r.replace("<price>0</price>", "<price>0.53</price>")));
		// Emptied here because setUp clears only the entry and category pools.
		CommodityPool.clear();
		Calls calls = new Calls();
		Query.commodity(TemplateType.SEARCH, app, "五子棋", 1, 9, calls.as(IDataCallback.class));
		assertEquals(53, ((CategoryRes) calls.data()).getCommodity(0).mPrice);
	}

	@Test
	public void iconsAreFetchedIntoTheCacheOnce() throws Exception {
		// Deleting the icons of 3002 and 3005 forces the first summary query to fetch them.
		File[] icons = { new File(Cache.CACHE_PATH + "/COMMODITY/3002.png"), new File(Cache.CACHE_PATH + "/COMMODITY/3005.png") };
		for (File icon : icons) icon.delete();
		Calls calls = new Calls();
		Query.commodity_summary(app, "15", 1, 16, calls.as(ICommoditySummaryCallback.class));
		List<String> notified = new ArrayList<String>();
		while (notified.size() < icons.length) {
			Object[] c = calls.queue.poll(20, TimeUnit.SECONDS);
			// A png call carries the commodity id as its second argument, which is c[2] after the
			// method name.
			if (c[0].equals("png")) notified.add((String) c[2]);
		}
		assertTrue(notified.containsAll(List.of("3002", "3005")));
		// The file time is kept to check that the second query does not rewrite the file.
		long fetched = icons[0].lastModified();
		assertTrue(icons[0].length() > 0 && icons[1].length() > 0);

		// The pause puts any rewrite at a later time than the first fetch.
		Thread.sleep(20);
		// The category pool is cleared so the summary is queried again. Its png notices must still
		// arrive, while the icon file keeps its time.
		CategoryPool.clear();
		Query.commodity_summary(app, "15", 1, 16, calls.as(ICommoditySummaryCallback.class));
		for (int pngs = 0; pngs < icons.length;)
			if (calls.queue.poll(20, TimeUnit.SECONDS)[0].equals("png")) pngs++;
		assertEquals(fetched, icons[0].lastModified());
	}
}
