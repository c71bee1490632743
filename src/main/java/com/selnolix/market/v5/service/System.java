/*
 * Runs the app's startup chain from the main activity, each stage on its own background thread. An
 * internet probe comes first, then the passport binding, whose connection starts the download,
 * statistics and upgrade bindings. The download connection triggers the market's self-upgrade
 * check, which ends in Main.initFinish or an exit. Stages that wait post a 30-second timeout
 * message and remove it when they report back; if it fires, a dialog offers only exit. Static
 * flags let each stage start at most once per process, since no code here resets them.
 */
package com.selnolix.market.v5.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.selnolix.market.main.Main;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.template.IDataCallback;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.messagebox.MessageBox;
import com.selnolix.market.v5.messagebox.UpgradeMessageBox;
import com.selnolix.market.v5.selfupgrade.UpgradeImplement;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class System {
    private  Main mMain;
    private  Activity mActivity;
    private  Context mContext;
    private final int WAIT_TIME_OUT = 30000;
    private final int WAIT_TIME_OUT_EVENT = 100;
    private  Handler mHandler;
    private final String MARKET_PACKAGE = "com.selnolix.market.main";
    private static boolean bNetWorkCheck = false;
    private static boolean bPortalCheck = false;
    private static boolean bStatisticsCheck = false;
    private static boolean bDownloadCheck = false;
    private static boolean bUpgradeCheck = false;
    private static boolean bUpgradeSelfCheck = false;
    
    /**
     * The context must be the Main activity, as it is cast to both Main and Activity. The handler
     * binds to the calling thread's looper, so construction must happen on a thread that has one,
     * where the timeout dialog is then shown.
     */
    public System(Context context) {
	mMain = (Main) context;
	mActivity = (Activity) context;
	mContext = context;
	mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg.what == WAIT_TIME_OUT_EVENT){
		    MessageBox.LoginMarketTimeoutMessageBox(mContext, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    mMain.exit(false);
			}
		    });
		}
	    }
	};
	checkNetwork();
    }

    private void checkNetwork() {
	new Thread() {
	    @Override
	    public void run() {
		super.run();
		if (bNetWorkCheck == false) {
		    bNetWorkCheck = true;
		    // This timeout fires only if the probes below take longer than 30 seconds; both
		    // outcomes remove it.
		    mHandler.sendEmptyMessageDelayed(WAIT_TIME_OUT_EVENT, WAIT_TIME_OUT);
		    if (isNetworkAvailable() == true) {
			// removeMessages clears every pending WAIT_TIME_OUT_EVENT, not just this stage's,
			// because all stages post the same code.
			mHandler.removeMessages(WAIT_TIME_OUT_EVENT);
			bindPortalService();
		    } else {
			mHandler.removeMessages(WAIT_TIME_OUT_EVENT);
			mActivity.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				MessageBox.NetWorkMessageBox(mContext, new OnClickListener() {
				    @Override
				    public void onClick(View arg0) {
					mMain.exit(false);
				    }
				});
			    }
			});
		    }
		}
	    }
	}.start();
    }

    private boolean connectWebSite(String website) {
	try {
	    HttpClient client = new DefaultHttpClient();
	    // Only the connect timeout is set, to 2 seconds; a site counts as reachable only on status
	    // 200, and any other status or exception gives false.
	    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
	    HttpGet get = new HttpGet(website);
	    HttpResponse response = client.execute(get);
	    if (response != null) {
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == 200) {
		    return true;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return false;
    }

    private boolean isNetworkAvailable() {
	try {
	    String website1 = "http://www.baidu.com";
	    String website2 = "http://www.163.com";
	    String website3 = "http://tv.appstore.example";
	    boolean b = connectWebSite(website1);
	    // The ternaries stop at the first success: if the first site fails and the second answers
	    // 200, the third is never tried.
	    b = b ? true : connectWebSite(website2);
	    b = b ? true : connectWebSite(website3);
	    return b;
	} catch (Exception e) {
	    return false;
	}
    }

    private void bindPortalService() {
	new Thread() {
	    @Override
	    public void run() {
		super.run();
		try {
		    if (bPortalCheck == false) {
			bPortalCheck = true;
			mHandler.sendEmptyMessageDelayed(WAIT_TIME_OUT_EVENT, WAIT_TIME_OUT);
			Portal.bindPortal(mContext, new IServiceConnect() {

			    @Override
			    public void hasConnect() {
				mHandler.removeMessages(WAIT_TIME_OUT_EVENT);
				bindDownloadService();
				bindStatisticsService();
				bindUpgradeService();
			    }
			});
		    }
		} catch (Exception e) {

		}
	    }
	}.start();
    }

    private void bindStatisticsService() {
	new Thread() {
	    @Override
	    public void run() {
		super.run();
		try {
		    if (bStatisticsCheck == false) {
			bStatisticsCheck = true;
			// No timeout and an empty listener: the statistics connection does not gate startup.
			Statistics.bindStatistics(mContext, new IServiceConnect() {

			    @Override
			    public void hasConnect() {

			    }
			});
		    }
		} catch (Exception e) {
		}
	    }
	}.start();
    }

    private void bindDownloadService() {
	new Thread() {
	    @Override
	    public void run() {
		super.run();
		try {
		    if (bDownloadCheck == false) {
			bDownloadCheck = true;
			mHandler.sendEmptyMessageDelayed(WAIT_TIME_OUT_EVENT, WAIT_TIME_OUT);
			Download.bindDownload(mContext, new IServiceConnect() {

			    @Override
			    public void hasConnect() {
				// Download.bindDownload calls this once right after bindService and again when
				// connected. The first call already clears the timeout, and the guard in
				// checkNewMarketVersion keeps the upgrade check to one run.
				mHandler.removeMessages(WAIT_TIME_OUT_EVENT);
				checkNewMarketVersion();
				try
				{
				    Framework.getFramework().updateDownloadTooltip();
				}
				catch(Exception e){}
			    }
			});
		    }
		} catch (Exception e) {
		}

	    }
	}.start();

    }

    private void checkNewMarketVersion() {
	try {
	    if (bUpgradeSelfCheck == false) {
		bUpgradeSelfCheck = true;
		mHandler.sendEmptyMessageDelayed(WAIT_TIME_OUT_EVENT, WAIT_TIME_OUT);
		UpgradeImplement upgrade = new UpgradeImplement(mContext, "", 0, 0);
		upgrade.setCommodityTemplateCallback(new IDataCallback() {

		    @Override
		    public void png(CacheType type, String path) {
		    }

		    @Override
		    public boolean interrupted() {
			return false;
		    }

		    @Override
		    public void data(CategoryRes c) {
			try {
			    mHandler.removeMessages(WAIT_TIME_OUT_EVENT);
			    UpgradeMessageBox.clearMarketSelfPath(mContext);

			    PackageInfo info = mContext.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
			    int nCurrentVersionCode = info.versionCode;
			    boolean bSelfUpgrade = false;

			    // Only an offer for the market's own package with a higher version code than the
			    // installed one leads to a dialog: installed 50 and offered 52 shows it, offered
			    // 50 does not.
			    final CommodityRes res = getMostNewVersion(c);

			    if (res != null && res.mPackageName.equals(MARKET_PACKAGE) && nCurrentVersionCode < res.mVersionCode) {
				bSelfUpgrade = true;
				mActivity.runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					boolean bForce = false;
					// Upgrade types "2" and "3" force the update, so closing the dialog exits;
					// with any other type, closing just finishes startup without the upgrade.
					if (res.mUpgradeType != null && (res.mUpgradeType.equals("2") || res.mUpgradeType.equals("3"))) {
					    bForce = true;
					}
					final boolean isForce = bForce;
					final UpgradeMessageBox box = new UpgradeMessageBox(mContext, res, bForce);
					box.setCloseListener(new OnClickListener() {
					    @Override
					    public void onClick(View arg0) {
						try {
						    box.dismiss();
						    if (isForce == true) {
							mMain.exit(false);
						    } else {
							mMain.initFinish(false);
						    }
						} catch (Exception e) {
						}
					    }
					});
					box.show();
				    }
				});
			    }
			    // Runs right after the dialog is queued, passing true when one is shown; if the
			    // package lookup or anything above throws, the catch skips this call.
			    mMain.initFinish(bSelfUpgrade);
			} catch (Exception e) {
			}
		    }

		    @Override
		    public void error(int ret, String errDes) {
			try {
			    mHandler.removeMessages(WAIT_TIME_OUT_EVENT);
			    // A failed upgrade query still finishes startup, without a self-upgrade.
			    mMain.initFinish(false);
			} catch (Exception e) {
			}
		    }
		});
		upgrade.obtain();
	    }
	} catch (Exception e) {
	}
    }

    private void bindUpgradeService() {
	new Thread() {
	    @Override
	    public void run() {
		super.run();
		try {
		    if (bUpgradeCheck == false) {
			bUpgradeCheck = true;
			Upgrade.bindUpgrade(mContext, new IServiceConnect() {

			    @Override
			    public void hasConnect() {
				try {
				    mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					    try {
						Framework.getFramework().updateUpgradeSize();
					    } catch (Exception e) {
					    }

					}
				    });
				} catch (Exception e) {
				}

			    }
			});
		    }
		} catch (Exception e) {
		}
	    }
	}.start();
    }

    /**
     * Scans from the last entry to the first and replaces the pick only on a strictly higher
     * version code, so ties keep the later entry: codes 10, 12, 12 return the third. A null or
     * empty list gives null, and an entry whose package name is null throws and makes the whole
     * result null.
     */
    private CommodityRes getMostNewVersion(CategoryRes res) {
	try {
	    if (res != null && res.getCommodity().size() > 0) {
		CommodityRes commodity = null;
		for (int i = res.getCommodity().size() - 1; i >= 0; i--) {
		    CommodityRes r = res.getCommodity(i);
		    if (r.mPackageName.equals(MARKET_PACKAGE)) {
			if (commodity == null) {
			    commodity = r;
			} else if (r.mVersionCode > commodity.mVersionCode) {
			    commodity = r;
			}
		    }
		}
		return commodity;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }
}
