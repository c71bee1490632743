/*
 * Shows the market's downloaded apps that are still installed, in a grid of manage cells, with the
 * free space of TV and external storage. getData builds the list from the download service, and
 * isExistData uses it to choose the grid layout or the empty layout on create and on each resume.
 * onResume rebuilds the adapter and the storage line. It also registers an SD card event that
 * repeats that work when a card is removed or mounted, and onDestroy clears that event.
 */
package com.selnolix.market.v5.manage.install;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.download.MyDownInfo;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.receiver.SDEvent;
import com.selnolix.market.v5.receiver.SDReceiver;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.tools.ApkCheck;
import com.selnolix.market.v5.tools.Format;
import com.selnolix.market.v5.tools.Location;
import com.selnolix.market.v5.tools.Storage;
import com.selnolix.market.v5.tools.StorageInfo;

import java.util.ArrayList;
import java.util.List;

public class InstallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getData runs here and again in onResume, and each call queries the download service
		// afresh.
		if (isExistData() == true) {
			setContentView(R.layout.manage_app);
		} else {
			setContentView(R.layout.manage_no_content);
			TextView textView = (TextView) findViewById(R.id.manage_name);
			textView.setText(getString(R.string.manage_app_manage_name));
		}
		initBG();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			Framework.getFramework().setCurrentActivity(this);
		} catch (Exception e) {
		}
		// Data is rebuilt on each resume, so apps uninstalled or moved elsewhere are dropped. The
		// content view is switched to empty if none remain, and to the grid if some came.
		if (isExistData() == true) {
			// setContentView is skipped when the grid is already shown, so the existing views
			// stay, but the adapter is still replaced below.
			if (findViewById(R.id.manage_grid) == null)
				setContentView(R.layout.manage_app);
			initData();
			refreshStorage();
		} else {
			setContentView(R.layout.manage_no_content);
			TextView textView = (TextView) findViewById(R.id.manage_name);
			textView.setText(getString(R.string.manage_app_manage_name));
		}
		initBG();
		// Registered on each resume, replacing the previous event, and cleared in onDestroy; both
		// callbacks post their work to the UI thread because it touches views.
		SDReceiver.setEvent(new SDEvent() {

			@Override
			public void notifySDRemoved() {
				InstallActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isExistData() == true) {
							initData();
							refreshStorage();
						}
					}
				});
			}

			@Override
			public void notifySDMounted() {
				InstallActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isExistData() == true) {
							initData();
							refreshStorage();
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDReceiver.setEvent(null);
	}

	private void initBG() {
		try {
			LinearLayout ll = (LinearLayout) findViewById(R.id.manage_bg);
			Bitmap bp = BitmapTools.getBitmap(this, R.drawable.frame_bg);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bp);
			ll.setBackgroundDrawable(bd);
		} catch (Exception e) {
		}

		try {
			TextView textView = (TextView) findViewById(R.id.manage_name);
			textView.setText(getResources().getString(
					R.string.manage_app_manage_name));
		} catch (Exception e) {
		}
	}

	private void initData() {
		try {
			GridView grid = (GridView) findViewById(R.id.manage_grid);
			// The cells' buttons take the remote's focus, not the grid.
			grid.setFocusable(false);
			// A new adapter over a freshly built list; a null list gives the adapter a count of
			// zero.
			grid.setAdapter(new AppAdapter(this, getData(), grid));
		} catch (Exception e) {
		}
	}

	private void refreshStorage() {
		try {
			TextView textView = (TextView) findViewById(R.id.manage_storage);
			StorageInfo info = null;
			// Defaults shown when a storage reading is unavailable (null).
			String internal = "0GB ( 0% )";
			String external = "0GB ( 0% )";
			info = Storage.getTV();
			if (info != null) {
				// Free share of the total, truncated: 2 GB free of 8 GB gives 0.25 * 100 = 25.
				int percent = (int) (( (float) (info.mAvailSize) / (float) (info.mTotalSize)) * 100);
				internal = Format.getSizeString(info.mAvailSize) + " ("
						+ percent + "%)";
			}
			info = Storage.getExternal(this);
			if (info != null) {
				int percent = (int) (( (float) (info.mAvailSize) / (float) (info.mTotalSize)) * 100);
				external = Format.getSizeString(info.mAvailSize) + " ("
						+ percent + "%)";
				// With external storage present the line shows both values; otherwise it shows
				// only the TV value, through a different string.
				textView.setText(String.format(
						getString(R.string.manage_storage), internal, external));
			} else {
				textView.setText(String.format(
						getString(R.string.manage_tv_storage_button), internal));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null, not an empty list, when any step throws, for example a failing service call or
	 * a null install path; callers treat null as no data.
	 */
	private List<AppInfo> getData() {
		List<AppInfo> list = null;
		try {
			List<MyDownInfo> myDown = Download.getIDownloadService()
					.getMyDownInfos();
			list = new ArrayList<AppInfo>();
			for (int i = 0; i < myDown.size(); i++) {
				MyDownInfo downInfo = myDown.get(i);
				// Only download records whose package is still installed become entries.
				if (ApkCheck.isExist(this, downInfo.getPackagename()) == true) {
					AppInfo info = new AppInfo();
					info.mID = downInfo.getID();
					info.mAppName = downInfo.getAppName();
					info.mDate = downInfo.getDate();
					info.mPackagename = downInfo.getPackagename();
					info.mPrice = downInfo.getPrice();
					info.mSize = downInfo.getSize();
					String path = ApkCheck.getInstallPath(this,
							downInfo.getPackagename());
					info.mPath = path;
					// Location is judged by the path text: one containing data/app, such as
					// /data/app/pkg-1/base.apk, counts as TV memory, and any other path counts as
					// external.
					if (path.contains("data/app")) {
						info.mLocationStr = getString(R.string.manage_app_tv_memory);
						info.mInstallLocation = Location.TV;
					} else {
						info.mLocationStr = getString(R.string.manage_app_external_memory);
						info.mInstallLocation = Location.EXTERNAL;
					}
					list.add(info);
				}
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * True only for a non-empty list; null and empty both mean no data, and each call builds the
	 * whole list again.
	 */
	private boolean isExistData() {
		try {
			List<AppInfo> list = null;
			list = getData();
			if (list == null) {
				return false;
			} else {
				if (list.size() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
