/*
 * An Android bound service that keeps usage statistics (category visits, app visits, download
 * outcomes and install results) in a local database through DatabaseMethod and can pass them to a
 * service in another package. Remote callers use the binder: category, app and download recording
 * stays off until the matching set*Door call turns it on, and the print methods and pirntJson read
 * the same tables back as text or JSON. When the service is started with an intent whose "switch"
 * extra is positive, it reads the requested tables, empties them, sends them as JSON to the upload
 * package and stops itself. The database is opened in each start callback and closed in onDestroy,
 * and the local IP taken in onCreate is stamped on each download row.
 */
package com.selnolix.market5.statistics;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.selnolix.market.umeng.UMeng;
import com.selnolix.market5.statistics.db.DatabaseMethod;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatisticsService extends Service {

	// Download Section
	public static final int DOWNLOAD_STATE_SUCCESS = 1;
	/**
	 * These states are written into DownloadInfo.mState by the matching download callback just
	 * before the row is inserted.
	 */
	public static final int DOWNLOAD_STATE_FAIL = 2;
	public static final int DOWNLOAD_STATE_CANCEL = 3;

	/**
	 * The upload intent carries this action and is aimed at this package explicitly, so it
	 * resolves only to a service inside that package.
	 */
	private static final String UPLOAD_ACTION = "com.selnolix.tvsideservice.ACCEPT_DATA_SERVICE";
	private static final String UPLOAD_PACKAGE = "com.selnolix.tvsideservice";

	/**
	 * Set from the market package's versionName by setMarketVersionCode on create and on every
	 * start, and left unchanged if that lookup throws.
	 */
	public static String MARKET_VERSION = "";
	public static final String CLIENT_CODE = "0";

	/**
	 * A table is cleared only when it already holds more than the cap at the moment a new row is
	 * added, so it can peak one row over: at 300 download rows an insert makes 301, and the next
	 * insert clears the table first and leaves 1.
	 */
	private final int MAX_DOWNLOAD_SIZE = 300;
	private final int MAX_APP_SIZE = 500;

	/**
	 * All switches start off, so category, app and download recording calls return without writing
	 * until a caller enables them.
	 */
	private boolean bCategoryDoor = false;
	private boolean bAppDoor = false;
	private boolean bDownloadSuccessDoor = false;
	private boolean bDownloadFailDoor = false;
	private boolean bDownloadCancelDoor = false;

	private DatabaseMethod mDatabaseMethod = new DatabaseMethod();

	/**
	 * Every method except pirntJson and the set*Door setters wraps its body in a catch that
	 * swallows exceptions, so the print methods return null on failure instead of raising an error
	 * in the caller.
	 */
	private IStatistics.Stub mBinder = new IStatistics.Stub() {

		@Override
		public String printDownloadAccess() throws RemoteException {
			try {
				StringBuilder sb = new StringBuilder();
				List<DownloadInfo> lst = mDatabaseMethod.getDownloadInfos();

				sb.append("+==================Download Record==============================+\n");
				sb.append("+   IP = " + mLocalIP + "  \n");
				sb.append("+  MarketVersion = " + MARKET_VERSION
						+ ", Client Code = " + CLIENT_CODE + "\n");
				sb.append("+===============================================================+\n");
				// Each download row is printed as one parenthesised, comma-separated tuple, with
				// the upgrade flag shown as 1 or 0.
				for (DownloadInfo info : lst) {
					sb.append("+(" + info.mID + ",");
					sb.append(info.mName + ",");
					sb.append(info.mPackageName + ",");
					sb.append(info.mVersionName + ",");
					sb.append(info.mVersionCode + ",");
					sb.append(info.mDate + ",");
					sb.append((info.bUpgrade ? "1" : "0") + ",");
					sb.append(info.mState + ",");
					sb.append(info.mIP + ",");
					sb.append(info.mPrevVersionName + ",");
					sb.append(info.mPrevVersionCode + ",");
					sb.append(info.mInstallState + ")\n");
				}

				sb.append("+===============================================================+\n");
				sb.append("\n");
				return sb.toString();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public String printCategoryAccess() throws RemoteException {
			try {

				StringBuilder sb = new StringBuilder();

				List<AccessRecord> list = mDatabaseMethod.getCategorys();
				sb.append("+=================Category Access===============================+\n");
				sb.append("+   IP = " + mLocalIP + "  \n");
				sb.append("+MarketVersion = " + MARKET_VERSION
						+ ", Client Code = " + CLIENT_CODE + "\n");
				sb.append("+===============================================================+\n");
				for (AccessRecord record : list) {
					sb.append("+   " + record.mID + "," + record.mName + ","
							+ record.mCount + "  +\n");
				}
				sb.append("+===============================================================+\n");
				sb.append("\n");
				return sb.toString();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public String printAppAccess() throws RemoteException {
			try {

				StringBuilder sb = new StringBuilder();

				List<AccessRecord> list = mDatabaseMethod.getApps();
				sb.append("+=================App Access====================================+\n");
				sb.append("+   IP = " + mLocalIP + "  \n");
				sb.append("+  MarketVersion = " + MARKET_VERSION
						+ ", Client Code = " + CLIENT_CODE + "\n");
				sb.append("+===============================================================+\n");
				for (AccessRecord record : list) {
					sb.append("+  " + record.mID + "," + record.mName + ","
							+ record.mCount + "   +\n");
				}
				sb.append("+===============================================================+\n");
				sb.append("\n");
				return sb.toString();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public String pirntJson() throws RemoteException {
			// Unlike the print methods, this has no catch, so a database failure here reaches the
			// remote caller.
			List<AccessRecord> categorys = mDatabaseMethod.getCategorys();
			List<AccessRecord> apps = mDatabaseMethod.getApps();
			List<DownloadInfo> downloads = mDatabaseMethod.getDownloadInfos();

			return JsonFormat.genJsonString(categorys, apps, downloads);
		}

		@Override
		public void downloadSuccess(DownloadInfo info) throws RemoteException {
			try {
				if (!bDownloadSuccessDoor)
					return;

				// The state is written onto the DownloadInfo received by this call;
				// insertDownloadRecord then adds the date and IP before storing it.
				info.mState = DOWNLOAD_STATE_SUCCESS;
				insertDownloadRecord(info);
			} catch (Exception e) {
			}
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void downloadFail(DownloadInfo info) throws RemoteException {
			try {
				if (!bDownloadFailDoor)
					return;

				info.mState = DOWNLOAD_STATE_FAIL;
				insertDownloadRecord(info);
			} catch (Exception e) {
			}
		}

		@Override
		public void downloadCancel(DownloadInfo info) throws RemoteException {
			try {
				if (!bDownloadCancelDoor)
					return;

				info.mState = DOWNLOAD_STATE_CANCEL;
				insertDownloadRecord(info);
			} catch (Exception e) {
			}
		}

		@Override
		public synchronized void accessCategory(int id, String name) throws RemoteException {
			try {
				if (!bCategoryDoor)
					return;

				int count = mDatabaseMethod.getCategoryCount(id);
				if (count > 0) {
					mDatabaseMethod.updateCategoryCount(id, count + 1);
				} else {
					mDatabaseMethod.insertCategory(id, name);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public synchronized void accessApp(int id, String name) throws RemoteException {
			try {
				if (!bAppDoor)
					return;
				int count = mDatabaseMethod.getAppCount(id);
				if (count > 0) {
					mDatabaseMethod.updateAppCount(id, count + 1);
				} else {
					// The size cap is checked only when a new app id is added, never when an
					// existing count is incremented.
					if (mDatabaseMethod.getAppSize() > MAX_APP_SIZE) {
						mDatabaseMethod.clearApp();
					}
					mDatabaseMethod.insertApp(id, name);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void clear() throws RemoteException {
			try {
				// Empties all three tables whatever the recording switches are set to.
				mDatabaseMethod.clearApp();
				mDatabaseMethod.clearCategory();
				mDatabaseMethod.clearDownload();
			} catch (Exception e) {
			}
		}

		@Override
		public void setCategoryDoor(boolean door) throws RemoteException {
			bCategoryDoor = door;
		}

		@Override
		public void setAppDoor(boolean door) throws RemoteException {
			bAppDoor = door;
		}

		@Override
		public void setDownloadSuccessDoor(boolean door)
				throws RemoteException {
			bDownloadSuccessDoor = door;
		}

		@Override
		public void setDownloadFailDoor(boolean door) throws RemoteException {
			bDownloadFailDoor = door;
		}

		@Override
		public void setDownloadCancelDoor(boolean door) throws RemoteException {
			bDownloadCancelDoor = door;
		}

		@Override
		public void installSuccess(String pk) throws RemoteException {
			try {
				mDatabaseMethod.installSuccess(pk);
			} catch (Exception e) {
			}
		}

		@Override
		public void installFail(String pk) throws RemoteException {
			try {
				mDatabaseMethod.installFail(pk);
			} catch (Exception e) {
			}
		}

	};

	@SuppressLint("SimpleDateFormat")
	private void insertDownloadRecord(DownloadInfo info) {
		try {
			if (mDatabaseMethod.getDownloadInfoSize() > MAX_DOWNLOAD_SIZE) {
				mDatabaseMethod.clearDownload();
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			info.mDate = sdf.format(new Date());
			info.mIP = mLocalIP;

			mDatabaseMethod.insertDownload(info);
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setMarketVersionCode();
		mDatabaseMethod.open(this);
		// The address is read only here, so network changes after creation are not reflected in
		// later rows.
		mLocalIP = getLocalIP();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		setMarketVersionCode();
		mDatabaseMethod.open(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setMarketVersionCode();
		mDatabaseMethod.open(this);
		// checkUpload stores the intent extras in mUploadData, which doUpload then reads and
		// resets to null.
		if (checkUpload(intent)) {
			doUpload();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDatabaseMethod.close();
	}

	private String mLocalIP = "";

	// Takes the first non-loopback IPv4 address of each interface; a later
	// interface overrides an earlier one.
	private String getLocalIP() {
		String str = "";
		try {

			Pattern pattern = Pattern
					.compile("^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						Matcher matcher = pattern.matcher(inetAddress
								.getHostAddress().toString());
						if (matcher.matches()) {
							str = matcher.group();
							// This break leaves only the address loop, so later interfaces are
							// still scanned.
							break;
						}
					}
				}
			}
		} catch (SocketException e) {
		} catch (Exception e) {
		}

		return str;
	}

	private UploadData mUploadData = null;

	static class UploadData {
		boolean bUpload;
		long mSessionId;
		boolean bCategoryUpload;
		boolean bAppUpload;
		boolean bDownloadUpload;
	}

	/**
	 * Each missing extra defaults to 0 and so reads as false; a null intent throws inside the try,
	 * which is caught, and the method returns false.
	 */
	private boolean checkUpload(Intent intent) {
		try {
			System.out.println(intent.toUri(0));
			if (mUploadData == null) {
				mUploadData = new UploadData();
				mUploadData.mSessionId = 0L;
				mUploadData.bUpload = false;
				mUploadData.bCategoryUpload = false;
				mUploadData.bAppUpload = false;
				mUploadData.bDownloadUpload = false;
			}
			mUploadData.bUpload = intent.getIntExtra("switch", 0) > 0;
			mUploadData.mSessionId = intent.getLongExtra("session_id", 0);

			mUploadData.bCategoryUpload = intent.getIntExtra(
					"label_browse_recoder_list", 0) > 0;
			mUploadData.bAppUpload = intent.getIntExtra(
					"app_browse_recoder_list", 0) > 0;
			mUploadData.bDownloadUpload = intent.getIntExtra(
					"download_state_list", 0) > 0;

			return mUploadData.bUpload;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private void doUpload() {
		try {
			Intent intent = new Intent();
			intent.setAction(UPLOAD_ACTION);
			intent.setPackage(UPLOAD_PACKAGE);

			boolean bCategory = false;
			List<AccessRecord> categorys = null;
			// Each requested table is emptied right after it is read, before the intent is sent.
			if (mUploadData.bCategoryUpload) {
				categorys = mDatabaseMethod.getCategorys();
				mDatabaseMethod.clearCategory();
				if (categorys.size() > 0)
					bCategory = true;
			}

			boolean bApp = false;
			List<AccessRecord> apps = null;
			if (mUploadData.bAppUpload) {
				apps = mDatabaseMethod.getApps();
				mDatabaseMethod.clearApp();
				if (apps.size() > 0)
					bApp = true;
			}

			boolean bDownload = false;
			List<DownloadInfo> downloads = null;
			if (mUploadData.bDownloadUpload) {
				downloads = mDatabaseMethod.getDownloadInfos();
				mDatabaseMethod.clearDownload();
				if (downloads.size() > 0)
					bDownload = true;
			}

			intent.putExtra("session_id", mUploadData.mSessionId);
			// When nothing was requested or every requested table was empty, only is_empty=true is
			// sent; otherwise genJsonString receives null for each list that was not requested.
			if (!bCategory && !bApp && !bDownload) {
				intent.putExtra("is_empty", true);
			} else {
				intent.putExtra("is_empty", false);
				String json = JsonFormat.genJsonString(categorys, apps,
						downloads);
				intent.putExtra("data", json);
			}
			System.out.println(intent.toUri(0));
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even if building or sending the intent failed, so the upload state is always reset
		// and the service stops after an upload attempt.
		try {
			mUploadData = null;
			stopSelf();

		} catch (Exception e) {
		}
	}

	/**
	 * Looks up the package named by UMeng.getMarketPackageName; if it is not installed the
	 * exception is printed and MARKET_VERSION keeps its previous value.
	 */
	public void setMarketVersionCode() {
		try {
			PackageManager pManager = getApplicationContext()
					.getPackageManager();
			PackageInfo pInfo = pManager.getPackageInfo(
					UMeng.getMarketPackageName(), 0);
			MARKET_VERSION = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
