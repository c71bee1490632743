/*
 * Shows the apps that have upgrades in a grid, or a no-content screen when the upgrade service
 * returns no entries. The list is fetched again from the upgrade interface on every getData call,
 * both to build the grid adapter and to queue every entry from the upgrade-all button. A broadcast
 * receiver is registered in onCreate and unregistered in onDestroy; each broadcast rebuilds the
 * grid from a fresh list. The activity returns NORMAL_FINISH unless the upgrade-all button sets
 * DOWNLOAD_FINISH just before finishing.
 */
package com.selnolix.market.v5.manage.upgrade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.upgrade.UpgradeInfo;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.messagebox.Tooltip;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.Upgrade;
import com.selnolix.market.v5.tools.ApkCheck;

import java.util.List;

public class UpgradeActivity extends Activity
{
	public final String MARKET_UPGRADE = "com.selnolix.market.main";
	public final String UPGRADE_SIZE = "UpgradeSize";

	private BroadcastReceiver mUpgradeReceiver;

	public static final int NORMAL_FINISH = 1;
	public static final int DOWNLOAD_FINISH = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set first so that leaving by back returns NORMAL_FINISH; only the upgrade-all click
		// replaces it.
		setResult(NORMAL_FINISH);
		// The layout is chosen only here; a later broadcast reloads the grid but never swaps
		// layouts.
		if (isExistData())
		{
			setContentView(R.layout.manage_upgrade);
			initButton();
			initData();
		}
		else
		{
			setContentView(R.layout.manage_no_content);
			TextView name = (TextView) findViewById(R.id.manage_name);
			name.setText(getString(R.string.manage_upgrade_name));
		}
		initBG();
		regUpgradeEvent();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// Each resume reports this activity to the framework as the current one; any failure
			// is ignored.
			Framework.getFramework().setCurrentActivity(this);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with regUpgradeEvent; an exception from unregistering, such as for a receiver that
		// was never registered, is swallowed.
		unregUpgradeEvent();
	}

	private void initBG()
	{
		try
		{
			LinearLayout bg = (LinearLayout) findViewById(R.id.manage_bg);
			Bitmap bp = BitmapTools.getBitmap(this, R.drawable.frame_bg);
			// Wrapping the bitmap with the activity's resources gives the drawable the screen's
			// density.
			bg.setBackgroundDrawable(new BitmapDrawable(getResources(), bp));
		}
		catch (Exception e)
		{
		}
	}

	private void initButton()
	{
		try
		{
			Button button = (Button) findViewById(R.id.upgrade_all_button);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						UMeng.Click_AllUpgradeButton_In_Manage(UpgradeActivity.this,
								UMeng.getMarketPackageName(), UMeng.getMarketVersionCode(UpgradeActivity.this));
					}
					catch (Exception e)
					{
					}
					// Tasks are queued and the result set before finish, so the caller receives
					// DOWNLOAD_FINISH.
					addAllUpgradeTask();
					setResult(DOWNLOAD_FINISH);
					finish();
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns a newly fetched list, or null when the upgrade interface throws.
	 */
	private List<UpgradeInfo> getData()
	{
		List<UpgradeInfo> list = null;
		try
		{
			list = Upgrade.getUpgradeInterface().getUpgradeInfos();
		}
		catch (Exception e)
		{
		}
		return list;
	}

	/**
	 * True only for a non-null list with at least one entry.
	 */
	private boolean isExistData()
	{
		try
		{
			List<UpgradeInfo> list = getData();
			if (list != null && list.size() > 0)
			{
				return true;
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}

	private void initData()
	{
		try
		{
			GridView grid = (GridView) findViewById(R.id.manage_grid);
			// The cells' buttons take the remote's focus, not the grid.
			grid.setFocusable(false);
			// Each call installs a new adapter over a fresh list, which is how a broadcast
			// refreshes the grid.
			grid.setAdapter(new UpgradeAdapter(UpgradeActivity.this, getData(), grid));
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Maps every entry to a TaskInfo with price 0 and marketSelf false, marking it as an update
	 * when ApkCheck finds the package name installed.
	 */
	private void addAllUpgradeTask()
	{
		try
		{
			List<UpgradeInfo> list = getData();
			for (UpgradeInfo res : list)
			{
				IDownloadService ds = Download.getIDownloadService();
				int taskID = res.mID;
				TaskInfo task = new TaskInfo();
				task.setAppName(res.mName);
				task.setTaskID(taskID);
				task.setTaskUrl(res.mDownloadURL);
				task.setFileSize(res.mSize);
				task.setPrice(0);
				task.setPackagename(res.mPackageName);
				task.setMarketSelf(false);
				task.setMD5(res.mMD5);
				task.setThirdParty(res.bThirdParty);
				task.setUpdate(ApkCheck.isExist(getApplicationContext(), res.mPackageName));
				task.setPostCommand(res.mPostCommand);
				task.setVersionCode(res.mVersionCode);
				task.setVersionName(res.mVersionName);
				// Each add has its own try, so one failing entry does not stop the remaining ones
				// from being queued.
				try
				{
					int iRet = ds.addTask(task);
					// start right away only when nothing else is downloading
					if (iRet == TaskState.TASK_OK)
					{
						// If starting a task raises the downloading count, later entries in this
						// loop are only added, not started.
						if (ds.getDownloadingTaskNum() < 1)
						{
							ds.startTask(taskID);
						}
					}
				}
				catch (Exception e)
				{
				}
			}
			// Shown once after the loop, whatever each addTask returned.
			Tooltip.Show(UpgradeActivity.this, getString(R.string.manage_upgrade_state_all_add));
		}
		catch (Exception e)
		{
		}
	}
	
	private void regUpgradeEvent()
	{
		try
		{
			// The receiver is built once and reused, so repeated calls register the same instance.
			if (mUpgradeReceiver == null)
			{
				// refresh the list whenever the upgrade data changes
				mUpgradeReceiver = new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context context, Intent intent)
					{
						// initData touches views, so it is posted to the UI thread.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								initData();
							}
						});
					}
				};
			}
			IntentFilter installFilter = new IntentFilter();
			installFilter.addAction(MARKET_UPGRADE);
			registerReceiver(mUpgradeReceiver, installFilter);
		}
		catch (Exception e)
		{
		}
	}

	private void unregUpgradeEvent()
	{
		try
		{
			unregisterReceiver(mUpgradeReceiver);
		}
		catch (Exception e)
		{
		}
	}
}
