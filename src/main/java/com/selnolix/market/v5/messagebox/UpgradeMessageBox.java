/*
 * Offers an upgrade of the market itself and runs it in place. The box shows the release notes,
 * and OK hides the buttons, shows a progress area and queues the package with the download
 * service. A Timer thread polls progress into refreshProgress, while the download event registered
 * in the constructor handles finish and error, moving view changes onto the activity's UI thread.
 * On finish, or when the file already exists, the path is stored in shared preferences for
 * clearMarketSelfPath to delete later; after an error, Back ends the process.
 */
package com.selnolix.market.v5.messagebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskResult;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.DownloadEvent;

import java.io.File;

public class UpgradeMessageBox extends Dialog
{
	// 变量定义区域
	private boolean bBack = false;

	private View mView;

	private CommodityRes mCommodityRes;

	private TextView mMessageText;
	private LinearLayout mUpgradeDoor;
	private TextView mPercentText;
	private ProgressBar mProgressBar;

	private Button mOK;
	private Button mClose;

	private Activity mActivity;
	private Context mContext;

	/**
	 * Created once per box and passed to Download.setDownloadEvent in initDownloadEvent; its
	 * callbacks post view changes through mActivity.runOnUiThread rather than touching views
	 * directly.
	 */
	protected DownloadEvent mDownloadEvent;

	/**
	 * Progress poller for the running download; at most one is kept, and it is interrupted and
	 * dropped on finish or error.
	 */
	private Timer mTimer;

	/**
	 * Preference file name and key under which the downloaded package path is kept between
	 * setMarketSelfPath and clearMarketSelfPath.
	 */
	private static String MARKETV5 = "market.v5";
	private static String MARKET_SELF_PATH = "market.self.path";

	public UpgradeMessageBox(final Context context, final CommodityRes res, final boolean force)
	{
		super(context, R.style.MessageBoxDialog);
		this.setCancelable(false);

		// The context must be an Activity, because refreshProgress and the event callbacks use it
		// to reach the UI thread; a non-activity context makes this cast throw.
		mActivity = (Activity) context;
		mContext = context;
		mCommodityRes = res;

		mView = getLayoutInflater().inflate(R.layout.messagebox_upgrade, null);

		mMessageText = (TextView) mView.findViewById(R.id.msg);
		mMessageText.setText(Html.fromHtml(res.mDescription));

		mUpgradeDoor = (LinearLayout) mView.findViewById(R.id.upgrade_door);
		mPercentText = (TextView) mView.findViewById(R.id.upgrade_percent);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);

		mOK = (Button) mView.findViewById(R.id.btnOK);
		// After OK, both buttons are hidden and disabled so the download cannot be started twice;
		// only finish, error or a task not started changes the dialog again.
		mOK.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					mOK.setVisibility(View.INVISIBLE);
					mOK.setEnabled(false);

					mClose.setVisibility(View.INVISIBLE);
					mClose.setEnabled(false);

					mUpgradeDoor.setVisibility(View.VISIBLE);

					addTask();
				} catch (Exception e)
				{
				}
			}
		});
		// Focus starts on OK, so it is the default choice.
		mOK.requestFocus();

		mClose = (Button) mView.findViewById(R.id.btnClose);
		// A forced upgrade hides Close entirely, so OK is the only way out until addTask or a
		// finished download gives Close back.
		if (force)
		{
			mClose.setVisibility(Button.GONE);
		}

		// 初始化事件监听器
		initDownloadEvent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(mView);
		super.onCreate(savedInstanceState);

		try
		{
			Window dialogWindow = this.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			lp.width = 760;
			lp.height = 510;

			dialogWindow.setAttributes(lp);
		} catch (Exception e)
		{
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b = false;

		// bBack is set only by notifyError; after that, Back ends the whole process instead of
		// reaching the dialog, which otherwise ignores Back because it is not cancelable.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && bBack)
		{
			try
			{
				System.exit(0);
			} catch (Exception e)
			{
			}

			b = true;
		} else
		{
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	public void setOKBtnText(String text)
	{
		try
		{
			mOK.setText(text);
		} catch (Exception e)
		{
		}
	}

	public void setOKListener(View.OnClickListener listener)
	{
		try
		{
			mOK.setOnClickListener(listener);
		} catch (Exception e)
		{
		}
	}

	public void setCloseBtnText(String text)
	{
		try
		{
			mClose.setText(text);
		} catch (Exception e)
		{
		}
	}

	public void setCloseListener(View.OnClickListener listener)
	{
		try
		{
			mClose.setOnClickListener(listener);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Returns the commodity's app ID, which Timer and addTask parse as the download task ID; null
	 * if mCommodityRes is null.
	 */
	public String getID()
	{
		String s = null;

		try
		{
			s = mCommodityRes.mAppID;
		} catch (Exception e)
		{
		}

		return s;
	}

	public void refreshProgress(final float pg)
	{
		try
		{
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						// The float is truncated for display, so 57.9 shows as "57%" and sets the
						// bar to 57.
						mPercentText.setText((int) pg + "%");
						mProgressBar.setProgress((int) pg);
					} catch (Exception x)
					{
					}
				}
			});
		} catch (Exception e)
		{
		}
	}

	private void addTask()
	{
		boolean started = false;
		try
		{
			IDownloadService ds = Download.getIDownloadService();
			// The app ID must parse as an int; otherwise the exception is caught and printed, no
			// task is added and the box gives Close back.
			int taskID = Integer.parseInt(mCommodityRes.mAppID);

			TaskInfo info = new TaskInfo();
			info.setAppName(mCommodityRes.mAppName);
			info.setTaskID(taskID);
			info.setTaskUrl(mCommodityRes.mAppURL);
			info.setFileSize(mCommodityRes.mSize);
			info.setPrice(0);
			info.setPackagename(mCommodityRes.mPackageName);
			info.setMarketSelf(true);
			info.setMD5(mCommodityRes.mMD5);
			info.setThirdParty(false);
			info.setUpdate(true);
			info.setVersionCode(mCommodityRes.mVersionCode);
			info.setPostCommand(mCommodityRes.mPostCommand);
			info.setVersionName(mCommodityRes.mVersionName);

			int result = ds.addTask(info);

			// -6: the package is already downloaded, install it directly
			if (result == TaskState.TASK_DOWNLOAD_FILE_EXIST_ERROR)
			{
				// The existing file is handled like a finished download: its path is stored, the
				// progress area hidden, Close shown with the exit text, and install requested at
				// once.
				setMarketSelfPath(mContext, info.getDownFile());

				mPercentText.setText(mContext.getString(R.string.messagebox_upgrade_install));
				mProgressBar.setProgress(100);

				mPercentText.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);

				mClose.setText(mContext.getString(R.string.messagebox_exit));
				mClose.setVisibility(View.VISIBLE);
				mClose.setEnabled(true);

				ds.installApp(info.getPackagename(), info.getDownFile(), true);
				started = true;
			} else
			{
				result = ds.startTask(taskID);

				if (result == TaskState.TASK_OK)
				{
					started = true;
					try
					{
						// Any earlier poller is interrupted before a new one starts, so only one
						// thread reports progress for this box.
						if (mTimer != null)
						{
							mTimer.interrupt();
							mTimer = null;
						}

						if (mTimer == null)
						{
							mTimer = new Timer(this);
							mTimer.start();
						}
					} catch (Exception x)
					{
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Refused or not added: no progress will come, so Close is given back to leave the box.
		if (!started)
		{
			mProgressBar.setVisibility(View.INVISIBLE);
			mPercentText.setText(mContext.getString(R.string.download_common_error));
			mClose.setVisibility(View.VISIBLE);
			mClose.setEnabled(true);
			mClose.requestFocus();
		}
	}

	private void initDownloadEvent()
	{
		try
		{
			if (mDownloadEvent == null)
			{
				mDownloadEvent = new DownloadEvent()
				{
					@Override
					public void notifyDownloadStart(TaskInfo info)
					{
					}

					@Override
					public void notifyDownloadFinish(TaskResult res)
					{
						try
						{
							if (mTimer != null)
							{
								mTimer.interrupt();
								mTimer = null;
							}

							// Stores the downloaded file's path before updating the view, so
							// clearMarketSelfPath can delete it later.
							setMarketSelfPath(mContext, res.getTaskInfo().getDownFile());

							// The 100% update and the install-state runnable are both posted to
							// the UI thread in this order, so after both run the bar and percent
							// text are hidden and only the exit Close remains.
							refreshProgress(100f);

							mActivity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									try
									{
										mPercentText.setText(mContext.getString(R.string.messagebox_upgrade_install));
										mProgressBar.setProgress(100);

										mPercentText.setVisibility(View.INVISIBLE);
										mProgressBar.setVisibility(View.INVISIBLE);

										mClose.setText(mContext.getString(R.string.messagebox_exit));
										mClose.setVisibility(View.VISIBLE);
										mClose.setEnabled(true);
									} catch (Exception e1)
									{
									}
								}
							});
						} catch (Exception e)
						{
						}
					}

					@Override
					public void notifyError(TaskInfo info, int errCode, final String errDes)
					{
						// Set before touching the view so that Back exits from now on; Close is
						// not restored here, so Back is the way out after an error.
						bBack = true;

						try
						{
							if (mTimer != null)
							{
								mTimer.interrupt();
								mTimer = null;
							}

							mActivity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									try
									{
										mProgressBar.setVisibility(View.INVISIBLE);
										mPercentText.setText(errDes);

										UpgradeMessageBox.this.setCancelable(true);
									} catch (Exception e2)
									{
									}
								}
							});
						} catch (Exception e)
						{
						}
					}

					@Override
					public void notifyInstallFinish(String packagename, int id)
					{
					}

					@Override
					public void notifyUninstallFinish(String packagename, int id)
					{
					}

					@Override
					public void notifyTaskOperation(int operationID, TaskInfo info)
					{
					}
				};
			}

			Download.setDownloadEvent(mDownloadEvent);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Close runs the caller's listener; with force true Close is hidden, so the listener only
	 * matters after Close is revealed on failure or finish.
	 */
	public static void ShowUpgradeMessageBox(final Context c, final CommodityRes res, final boolean force,
			final View.OnClickListener listener)
	{
		try
		{
			UpgradeMessageBox box = new UpgradeMessageBox(c, res, force);
			box.setCloseListener(listener);
			box.show();
		} catch (Exception e)
		{
		}
	}

	public static void setMarketSelfPath(Context context, String path)
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences(MARKETV5, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString(MARKET_SELF_PATH, path);
			// commit writes synchronously, so the path is saved before the caller goes on to
			// install.
			ed.commit();
		} catch (Exception e)
		{
		}
	}

	public static void clearMarketSelfPath(Context context)
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences(MARKETV5, Context.MODE_PRIVATE);

			// Nothing happens when no path was stored; otherwise the file is deleted if present
			// and the key is removed by putting null, so a second call does nothing.
			String path = sp.getString(MARKET_SELF_PATH, null);
			if (path != null)
			{
				File file = new File(path);

				if (file.exists())
				{
					file.delete();
				}

				SharedPreferences.Editor ed = sp.edit();
				ed.putString(MARKET_SELF_PATH, null);
				ed.commit();
			}
		} catch (Exception e)
		{
		}
	}
}
