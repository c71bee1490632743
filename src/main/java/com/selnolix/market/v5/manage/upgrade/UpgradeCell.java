/*
 * Draws one grid cell for an upgrade entry: name, formatted size, installed version, new version
 * and an upgrade button. The constructor inflates the layout, caches its views, fills them and
 * wires the button, in that order. The button reads "downloading" when the download service
 * already holds a task with the entry's id; a click with no such task builds one on a background
 * thread, adds it, updates the label on the UI thread and starts it if nothing else is
 * downloading. mData and mIndex are swapped by rebind, and the listeners read them when they fire.
 */
package com.selnolix.market.v5.manage.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.upgrade.UpgradeInfo;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.messagebox.Tooltip;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.tools.ApkCheck;
import com.selnolix.market.v5.tools.Format;

public class UpgradeCell extends LinearLayout
{
	private Context mContext;
	private GridView mParent;
	private int mIndex;
	private UpgradeInfo mData;
	/**
	 * Views are looked up once in setViewID and reused by every setData call.
	 */
	private ViewHolder mViewHolder = new ViewHolder();

	public UpgradeCell(Context context,GridView parent,int index,UpgradeInfo info)
	{
		super(context);
		mContext = context;
		mParent = parent;
		mIndex = index;
		mData = info;
		// Inflated with this cell as root, so the layout's views become its children; setViewID
		// depends on this having run.
		LayoutInflater.from(context).inflate(R.layout.upgrade_cell, this);
		setViewID();
		setData();
		addEvent();
	}
	
	private void setViewID()
	{
		try
		{
			mViewHolder.mAppName = (TextView)findViewById(R.id.name);
		}
		catch(Exception e)
		{
			
		}
		try
		{
			mViewHolder.mSize = (TextView)findViewById(R.id.size);
		}
		catch(Exception e)
		{
			
		}
		// Each lookup has its own try so one missing view leaves the others set.
		try
		{
			mViewHolder.mOldVersion = (TextView)findViewById(R.id.old_version);
			mViewHolder.mNewVersion = (TextView)findViewById(R.id.new_version);
		}
		catch(Exception e)
		{
			
		}
	}
	
	private void setData()
	{
		try
		{
			mViewHolder.mAppName.setText(mData.mName);
		}
		catch(Exception e)
		{
			
		}
		try
		{
			// The byte size is turned into display text by Format.getSizeString.
			mViewHolder.mSize.setText(Format.getSizeString(mData.mSize));
		}
		catch(Exception e)
		{
			
		}
		try
		{
			// Empty when the package is not installed.
			mViewHolder.mOldVersion.setText(getOldVersion());
		}
		catch(Exception e)
		{
			
		}
		try
		{
			mViewHolder.mNewVersion.setText(mData.mVersionName);
		}
		catch(Exception e)
		{
			
		}
	}
	
	private void addEvent()
	{
		OnFocusChangeListener focusListener = new OnFocusChangeListener()
		{	
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				try
				{
					if(hasFocus)
					{
						// Selecting this cell's position scrolls the grid to the focused button;
						// mIndex follows rebind, so the position stays current.
						mParent.setSelection(mIndex);
						v.setBackgroundResource(R.drawable.manage_upgrade_cell_focus);
					}
					else
					{
						v.setBackgroundResource(R.drawable.manage_upgrade_cell_unfocus);
					}
				}
				catch(Exception e)
				{
					
				}
			}
		};
		try
		{
			final IDownloadService ds = Download.getIDownloadService();
			final int taskID = mData.mID;
			final Button btn = (Button)findViewById(R.id.btnUpgrade);
			// Only switches to the downloading label here; otherwise the layout's own text stays.
			TaskInfo existingTask = ds.getTaskInfoByID(taskID);
			if (existingTask != null)
			{
				btn.setText(mContext.getString(R.string.manage_upgrade_state_downloading));
			}
			btn.setOnFocusChangeListener(focusListener);
			btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					UMeng.Click_UpgradeButton_In_Manage(mContext,
							mData.mPackageName, mData.mVersionCode);
					try
					{
						// Looked up at click time; if a task for this id already exists the click
						// does nothing more.
						TaskInfo task = ds.getTaskInfoByID(mData.mID);
						if (task == null)
						{
							// add the task off the UI thread
							new Thread()
							{
								@Override
								public void run()
								{
									super.run();
									IDownloadService ds = Download.getIDownloadService();
									// Reads mData when the thread runs, so if a rebind reaches the
									// cell first, the task is built from the new entry.
									int taskID = mData.mID;

									TaskInfo task = new TaskInfo();
									task.setAppName(mData.mName);
									task.setTaskID(taskID);
									task.setTaskUrl(mData.mDownloadURL);
									task.setFileSize(mData.mSize);
									task.setPrice(0);
									task.setPackagename(mData.mPackageName);
									task.setMarketSelf(false);
									task.setMD5(mData.mMD5);
									task.setThirdParty(mData.bThirdParty);
									task.setUpdate(ApkCheck.isExist(
											mContext, mData.mPackageName));
									task.setPostCommand(mData.mPostCommand);
									task.setVersionCode(mData.mVersionCode);
									task.setVersionName(mData.mVersionName);
									try
									{
										int iRet = ds.addTask(task);
										if (iRet == TaskState.TASK_OK)
										{
											((Activity) mContext).runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													// Views may only change on the UI thread; mContext
													// must be an Activity for this cast.
													btn.setText(mContext.getString(R.string.manage_upgrade_state_downloading));
													Tooltip.Show(mContext,
															mContext.getString(R.string.manage_upgrade_task_added));
												}
											});
											// Started now only when no task is downloading, so a
											// running download is not joined by a second one.
											if (ds.getDownloadingTaskNum() < 1)
											{
												ds.startTask(taskID);
											}
										}
										else
										{
											// Any addTask result other than TASK_OK reports a
											// start error.
											Tooltip.Show(mContext,
													mContext.getString(R.string.download_started_error));
										}
									}
									catch (Exception e)
									{
									}
								}
							}.start();
						}
					}
					catch(Exception e)
					{
						
					}
				}	
			});
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Rebinds a recycled cell to a new entry; the click listener reads the entry shown at the
	 * click, and the button's label follows the new entry's task.
	 */
	public void rebind(UpgradeInfo res,int index)
	{
		try
		{
			// Set before setData so it and getOldVersion read the new entry.
			mIndex = index;
			mData = res;
			setData();
			Button btn = (Button)findViewById(R.id.btnUpgrade);
			btn.setText(mContext.getString(Download.getIDownloadService().getTaskInfoByID(res.mID) != null
					? R.string.manage_upgrade_state_downloading : R.string.manage_upgrade_upgrade));
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Asks the package manager for the installed package; when it is not installed the lookup
	 * throws and the empty string is returned.
	 */
	private String getOldVersion()
	{
		String s = "";
		try
		{
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo(mData.mPackageName, 0);  
			s = info.versionName;
		}
		catch(Exception e)
		{
			
		}
		return s;
	}
	
	/**
	 * Any field may stay null if its lookup failed; setData's separate try blocks then skip that
	 * field.
	 */
	static class ViewHolder
	{
		TextView mAppName;
		TextView mSize;
		TextView mOldVersion;
		TextView mNewVersion;
	}
}
