/*
 * Maintains, across service restarts, the installed apps that the market server offers at a higher
 * version code. onCreate opens the database, binds the portal and loads the saved rows into mList.
 * The binder hands out copies of that list, prunes one package after an install or removal, and
 * runs query on its own thread for a full refresh. query posts the installed package list as an
 * XML file, parses the reply, keeps only newer versions, rewrites the table and mList in save, and
 * starts the forced-upgrade thread. Each read or write of mList holds mList's own lock.
 */
package com.selnolix.market.upgrade;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.selnolix.market.data.Portal;
import com.selnolix.market.upgrade.db.DbHelper;
import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.CategoryType;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.template.ICommodityTemplate;
import com.selnolix.market.v5.data.commodity.template.IDataCallback;
import com.selnolix.market.v5.data.commodity.template.RSSCommodityTemplateHandler;
import com.selnolix.passport.service.xmlData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Keeps the list of installed apps that the market server offers a newer version of, in the
 * upgrade table, so a new service starts from the last list. refreshAll asks the server with the
 * installed package list; forced upgrades (type 2 or 3) go to ForceUpgradeThread. Every change is
 * broadcast with the list size.
 */
public class UpgradeService extends Service {
	/**
	 * The action name of the portal request; the template below also returns it from construction.
	 */
	private final String KEY = "getappupgradeinfo?mallfour=yes";
	private final String PKG_FILE_NAME = "upgrade_pkg.xml";
	/**
	 * The action of the broadcast that sendSize sends, with the list size under UPGRADE_SIZE.
	 */
	private final String MARKET_UPGRADE = "com.selnolix.market.main";
	private final String UPGRADE_SIZE = "UpgradeSize";
	private final String TABLE = "myupgradeinfo";

	/**
	 * Binder calls arrive on binder threads while refreshAll runs query on its own thread, hence
	 * the locking on this object.
	 */
	private List<UpgradeInfo> mList = new ArrayList<UpgradeInfo>();
	private DbHelper mDbHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		mDbHelper = new DbHelper(this);
		PortalUpgrade.bindPortal(this);
		// onBind only follows onCreate, so the first getSize already sees the saved rows.
		load();
	}

	@Override
	public void onDestroy() {
		PortalUpgrade.unbindPortal(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IUpgrade.Stub mBinder = new IUpgrade.Stub() {

		@Override
		public List<UpgradeInfo> getUpgradeInfos() {
			synchronized (mList) {
				// A copy, so the caller can iterate while query or refresh change mList.
				return new ArrayList<UpgradeInfo>(mList);
			}
		}

		@Override
		public int getSize() {
			synchronized (mList) {
				return mList.size();
			}
		}

		/** An install drops the app once the offered version is no longer newer; a removal drops it. */
		@Override
		public void refresh(String packageName, boolean install) {
			synchronized (mList) {
				// Iterates a copy, because removing from mList inside a for-each over it would
				// throw ConcurrentModificationException.
				for (UpgradeInfo ui : new ArrayList<UpgradeInfo>(mList)) {
					// Example: an entry offered at version 12; after installing version 12,
					// isNewer(..., 12) is false and the entry goes, while after installing 11 it
					// stays. A removal drops it whatever the version.
					if (ui.mPackageName.equals(packageName) && (!install || !isNewer(ui.mPackageName, ui.mVersionCode))) {
						mList.remove(ui);
						// Deletes every row of that package, keeping the table in step with mList.
						mDbHelper.getWritableDatabase().delete(TABLE, "packagename=?", new String[] { packageName });
					}
				}
			}
			// Broadcast outside the lock, even when nothing was removed.
			sendSize();
		}

		@Override
		public void refreshAll(final IUpgradeRefreshFinish callback) {
			new Thread() {
				@Override
				public void run() {
					// query blocks on the network and the parse. The callback then gets the list
					// as it stands, unchanged when query failed.
					int iRet = query();
					try {
						// Any exception thrown by the callback is dropped and the thread ends.
						callback.refreshFinish(getUpgradeInfos(), iRet, Portal.getErrorDescription(UpgradeService.this, iRet));
					} catch (Exception e) {
					}
				}
			}.start();
		}
	};

	/**
	 * Asks the server about every installed package and keeps those offered at a higher version
	 * code. Returns 0 or the portal error code; on an error the list stays as it was.
	 */
	private int query() {
		// Stays -1 unless the request returns, so an exception before the request still reports an
		// error.
		int iRet = -1;
		try {
			String path = genResultXML(getPackageManager().getInstalledPackages(0));
			// the passport binding made in onCreate may not have come back yet
			for (int i = 0; i < 100 && PortalUpgrade.getPassport() == null; i++) {
				// At most 100 waits of 100 ms, about ten seconds. The request is sent even if the
				// passport is still null then.
				Thread.sleep(100);
			}
			xmlData stXmlData = new xmlData();
			// The reply XML lands in stXmlData. The posted file is deleted right after, whatever
			// the result.
			iRet = PortalUpgrade.SendNetRequestWithFile(KEY, stXmlData, path);
			new File(path).delete();
			if (iRet != 0) {
				return iRet;
			}

			// Filled from documentEnd of the template handed to the parser.
			final List<CommodityRes> reply = new ArrayList<CommodityRes>();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader xmlreader = factory.newSAXParser().getXMLReader();
			// The template only routes the parsed list out: no cached data, no callback, and each
			// node passes unchanged.
			xmlreader.setContentHandler(new RSSCommodityTemplateHandler(this, new ICommodityTemplate() {
				private CategoryRes mCategoryRes = new CategoryRes("", CategoryType.Leaf);

				public String construction(String id, int page, int pagesize) {
					return KEY;
				}

				public boolean existData() {
					return false;
				}

				public CategoryRes getCategoryRes() {
					return mCategoryRes;
				}

				public IDataCallback getCallback() {
					return null;
				}

				public CommodityRes elementEnd(CommodityRes node) {
					return node;
				}

				public void documentEnd(List<CommodityRes> list) {
					reply.addAll(list);
				}
			}));
			// A parse failure falls into the catch below, so save is never reached and mList stays
			// as it was.
			xmlreader.parse(new InputSource(new ByteArrayInputStream(stXmlData.GetXmlData().getBytes())));

			List<UpgradeInfo> list = new ArrayList<UpgradeInfo>();
			List<UpgradeInfo> force = new ArrayList<UpgradeInfo>();
			for (CommodityRes res : reply) {
				// Skips packages that are not installed or are already at that version or higher,
				// since isNewer gives false for both.
				if (isNewer(res.mPackageName, res.mVersionCode)) {
					UpgradeInfo ui = new UpgradeInfo();
					// A non-numeric app id throws here, which aborts the whole refresh before
					// save.
					ui.mID = Integer.parseInt(res.mAppID);
					ui.mName = res.mAppName;
					ui.mDate = res.mUpdateDate;
					ui.mSize = res.mSize;
					ui.mPackageName = res.mPackageName;
					ui.mVersionCode = res.mVersionCode;
					ui.mVersionName = res.mVersionName;
					ui.mDownloadURL = res.mAppURL;
					ui.mMD5 = res.mMD5;
					ui.bThirdParty = res.bThirdParty;
					ui.mUpgradeType = res.mUpgradeType;
					ui.mPostCommand = res.mPostCommand;
					list.add(ui);
					// Forced entries are also in list, so they appear in the ordinary upgrade list
					// too.
					if ("2".equals(ui.mUpgradeType) || "3".equals(ui.mUpgradeType)) {
						force.add(ui);
					}
				}
			}
			save(list);
			sendSize();
			// A new forced-upgrade thread is started only while ForceUpgradeThread.bRun is unset.
			if (force.size() > 0 && !ForceUpgradeThread.bRun) {
				new ForceUpgradeThread(this, force).start();
			}
		} catch (Exception e) {
			// An exception after a successful request turns 0 into -1; a nonzero portal code is
			// kept.
			if (iRet == 0) {
				iRet = -1;
			}
		}
		return iRet;
	}

	/**
	 * True only when the package is installed at a lower version code. getPackageInfo throws for a
	 * package that is not installed, which gives false.
	 */
	private boolean isNewer(String packageName, int versionCode) {
		try {
			return getPackageManager().getPackageInfo(packageName, 0).versionCode < versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	/** The package list posted to the server, as the market's self-upgrade posts it, with each installed version code. */
	private String genResultXML(List<PackageInfo> packages) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><pkglist>");
		for (PackageInfo p : packages) {
			// Example entry:
			// <pkg><pkgname>com.example.a</pkgname><versioncode>3</versioncode></pkg>.
			xml.append("<pkg><pkgname>").append(p.packageName).append("</pkgname><versioncode>").append(p.versionCode).append("</versioncode></pkg>");
		}
		xml.append("</pkglist>");
		// The parent of getFilesDir, which is the app's data directory.
		String path = getApplicationContext().getFilesDir().getParent() + "/" + PKG_FILE_NAME;
		PrintStream printer = new PrintStream(new FileOutputStream(path));
		printer.println(xml);
		printer.close();
		return path;
	}

	private void sendSize() {
		Intent intent = new Intent(MARKET_UPGRADE);
		synchronized (mList) {
			intent.putExtra(UPGRADE_SIZE, mList.size());
		}
		sendBroadcast(intent);
	}

	private void load() {
		// Rows come back sorted by the orderid column.
		Cursor c = mDbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "orderid");
		synchronized (mList) {
			while (c.moveToNext()) {
				UpgradeInfo ui = new UpgradeInfo();
				ui.mID = c.getInt(c.getColumnIndex("productid"));
				ui.mName = c.getString(c.getColumnIndex("name"));
				ui.mDate = c.getString(c.getColumnIndex("date"));
				ui.mSize = c.getLong(c.getColumnIndex("size"));
				ui.mPackageName = c.getString(c.getColumnIndex("packagename"));
				ui.mVersionCode = c.getInt(c.getColumnIndex("versioncode"));
				ui.mVersionName = c.getString(c.getColumnIndex("versionname"));
				ui.mDownloadURL = c.getString(c.getColumnIndex("url"));
				ui.mMD5 = c.getString(c.getColumnIndex("md5"));
				ui.bThirdParty = c.getInt(c.getColumnIndex("thirdparty")) == 1;
				ui.mUpgradeType = c.getString(c.getColumnIndex("upgradetype"));
				ui.mPostCommand = c.getString(c.getColumnIndex("postcommand"));
				mList.add(ui);
			}
		}
		c.close();
	}

	private void save(List<UpgradeInfo> list) {
		synchronized (mList) {
			// The table is written while holding the mList lock, so no reader sees mList and the
			// table out of step.
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Clears the whole table first, so an empty reply leaves the table empty.
				db.delete(TABLE, null, null);
				for (UpgradeInfo ui : list) {
					ContentValues values = new ContentValues();
					values.put("productid", ui.mID);
					values.put("name", ui.mName);
					values.put("date", ui.mDate);
					values.put("size", ui.mSize);
					values.put("packagename", ui.mPackageName);
					values.put("versioncode", ui.mVersionCode);
					values.put("versionname", ui.mVersionName);
					values.put("url", ui.mDownloadURL);
					values.put("md5", ui.mMD5);
					values.put("thirdparty", ui.bThirdParty ? 1 : 0);
					values.put("upgradetype", ui.mUpgradeType);
					values.put("postcommand", ui.mPostCommand);
					db.insert(TABLE, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				// If anything throws before setTransactionSuccessful, endTransaction rolls back
				// and the old rows stay. The exception then also skips the mList update below.
				db.endTransaction();
			}
			// mList takes the new list only after the commit.
			mList.clear();
			mList.addAll(list);
		}
	}
}
