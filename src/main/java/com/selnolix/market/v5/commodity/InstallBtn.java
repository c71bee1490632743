/*
 * Shows and drives one commodity's install and download lifecycle as a button. It sets its label
 * from whether the app is installed and from the download task's state, and a click runs the app,
 * pauses, resumes or enqueues a download through the IDownloadService returned by Download.
 * initStatus must run before clicks or notifications, because most methods read mCommodity. While
 * a download runs, a ProgressThread kept in mProgresser polls progress and calls refreshProgress;
 * restartTimer and interruptTimer own that thread. Download events registered in init are posted
 * to the UI thread through runOnUiThread, so the Context must be an Activity or the cast throws.
 */
package com.selnolix.market.v5.commodity;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolix.market.data.Query;
import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.upload.IDownloadCallback;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskResult;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.messagebox.Tooltip;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.DownloadEvent;
import com.selnolix.market.v5.tools.ApkCheck;

import java.io.File;

public class InstallBtn extends FrameLayout implements View.OnClickListener, ICommodityCell, DownloadEvent {
	private final String TAG = InstallBtn.class.getSimpleName();

	/**
	 * Labels loaded from string resources in init; setStatus shows one of these, a formatted price
	 * or a percentage.
	 */
	protected String RUN;
	protected String FREE;
	protected String PAUSE;
	protected String START;
	protected String INSTALL;
	protected String INSTALLING;
	protected String WAIT;
	protected String MAX_SIZE;
	/**
	 * Progress poller for the current download, null when none runs; interruptTimer drops it so
	 * startTimer builds a new thread, since a Java thread cannot be started twice.
	 */
	protected ProgressThread mProgresser = null;
	/**
	 * Sentinel that getDownloadState returns when no service is bound; onClick treats it like a
	 * finished download and tries to launch the app.
	 */
	protected final int IDownloadServiceNull = -1000;

	private CommodityRes mCommodity;
	private Context mContext;
	private FrameLayout mRoot;
	private TextView mStatus;
	private ProgressBar mProgress;

	public InstallBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public InstallBtn(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		setFocusable(true);
		setClickable(true);
		setBackgroundResource(R.drawable.commdity_install_button_selector);
		setOnClickListener(this);

		RUN = mContext.getString(R.string.commodity_detail_run);
		FREE = mContext.getString(R.string.commodity_detail_free);
		PAUSE = mContext.getString(R.string.commodity_detail_pause);
		START = mContext.getString(R.string.commodity_detail_start);
		INSTALL = mContext.getString(R.string.commodity_detail_install);
		INSTALLING = mContext.getString(R.string.commodity_detail_installing);
		WAIT = mContext.getString(R.string.commodity_cell_wait);
		MAX_SIZE = mContext.getString(R.string.commodity_cell_max_size);

		// Inflated without a parent and then added, so the findViewById calls below search this
		// button's own subtree.
		mRoot = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.install_btn_layout, null);
		addView(mRoot);

		mStatus = (TextView) findViewById(R.id.status);
		mProgress = (ProgressBar) findViewById(R.id.progress);

		// Registers this button as the receiver of the notify* callbacks further down.
		Download.setDownloadEvent(this);
	}

	/**
	 * The market's own package is hidden; otherwise the idle label is set first and then replaced
	 * if a task is active.
	 */
	protected void initStatus(CommodityRes commodity) {
		mCommodity = commodity;

		// the market itself gets no install button
		if (mCommodity.mPackageName.equals("com.selnolix.market.main")) {
			setVisibility(View.INVISIBLE);
		} else {
			setAppExistState();
			initAppDownloadState();
		}
	}

	/**
	 * Idle label: RUN when installed, otherwise the price or FREE; the price is in hundredths, so
	 * mPrice 299 is formatted as 2.99. Any exception is swallowed and the label stays as it was.
	 */
	private void setAppExistState() {
		boolean exist = isApkExist();
		try {
			mProgress.setVisibility(View.INVISIBLE);
			if (exist) {
				setStatus(RUN);
			} else {
				if (mCommodity.mPrice > 0) {
					setStatus(String.format(mContext.getString(R.string.commodity_detail_price_content),
							mCommodity.mPrice / 100f));
				} else {
					setStatus(FREE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only active task states replace the idle label; a running download restarts the poller,
	 * which then writes percentages, while finished or unknown states keep the idle label.
	 */
	protected void initAppDownloadState() {
		int downloadState = getDownloadState(mCommodity.mAppID);
		LogForDownloadState(downloadState);
		if (isApkExist()) {
			setStatus(RUN);
		} else {
			if (downloadState == TaskState.STATE_DOWNLOAD) {
				restartTimer();
			} else if (downloadState == TaskState.STATE_QUEUE || downloadState == TaskState.STATE_ERROR) {
				setStatus(WAIT);
			} else if (downloadState == TaskState.STATE_PAUSE) {
				setStatus(PAUSE);
			}
		}
	}

	/** 获取下载状态 */
	private int getDownloadState(String id) {
		// Starts at the sentinel; with a service it becomes 0 and then the task state, so a
		// RemoteException returns 0. mAppID must be numeric or parseInt throws
		// NumberFormatException.
		int downloadState = IDownloadServiceNull;
		int ID = Integer.parseInt(id);
		boolean mIsDebug = true;

		if (Download.getIDownloadService() != null) {
			downloadState = 0;
			try {
				downloadState = Download.getIDownloadService().getTaskState(ID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (mIsDebug) {
				LogForDownloadState(downloadState);
			}
		} else {
			if (mIsDebug) {
				LogForDownloadState(IDownloadServiceNull);
			}
		}
		return downloadState;
	}

	/** log for download state */
	private void LogForDownloadState(int state) {
		if (state == TaskState.STATE_DOWNLOAD) {
			Log.d(TAG, "current download state --> TaskState.STATE_DOWNLOAD");
		} else if (state == TaskState.STATE_DOWNLOAD_FINISH) {
			Log.d(TAG, "current download state --> TaskState.STATE_DOWNLOAD_FINISH");
		} else if (state == TaskState.STATE_ERROR) {
			Log.d(TAG, "current download state --> TaskState.STATE_ERROR");
		} else if (state == TaskState.STATE_PAUSE) {
			Log.d(TAG, "current download state --> TaskState.STATE_PAUSE");
		} else if (state == TaskState.STATE_QUEUE) {
			Log.d(TAG, "current download state --> TaskState.STATE_QUEUE");
		} else if (state == TaskState.STATE_UNKNOWN) {
			Log.d(TAG, "current download state --> TaskState.STATE_UNKNOWN");
		} else if (state == TaskState.STATE_UNKNOWN) {
			Log.d(TAG, "current download state --> TaskState.STATE_UNKNOWN");
		} else if (state == IDownloadServiceNull) {
			Log.d(TAG, "current download state --> IDownloadServiceNull");
		} else {
			Log.d(TAG, state + "");
		}

	}

	protected boolean isApkExist() {
		return ApkCheck.isExist(mContext, mCommodity.mPackageName);
	}

	@Override
	public void onClick(View v) {
		// An installed app is launched at once, without asking the download service.
		if (isApkExist()) {
			run();
		} else {
			int ds = getDownloadState(mCommodity.mAppID);
			LogForDownloadState(ds);

			// Downloading pauses; queued, paused or errored tasks restart; a finished task or an
			// unbound service tries to launch the app; state 7 does nothing.
			if (ds == TaskState.STATE_DOWNLOAD) {
				pause();
			} else if (ds == TaskState.STATE_QUEUE || ds == TaskState.STATE_PAUSE || ds == TaskState.STATE_ERROR) {
				start();
			} else if (ds == TaskState.STATE_DOWNLOAD_FINISH || IDownloadServiceNull == ds) {
				// Resets the label to the idle text before trying to launch.
				setAppExistState();
				run();
			} else if (ds == TaskState.STATE_INSTALL) {
			} else {
				download();
			}

		}
	}

	private void setStatus(String string) {
		mStatus.setText(string);
	}

	/**
	 * Maps a task state onto the UI: downloading resets the bar to 0 and restarts polling, other
	 * states stop polling, and an error falls back to the idle label.
	 */
	private void setDownloadState(int state) {
		try {
			switch (state) {
			case TaskState.STATE_DOWNLOAD: {
				refreshProgress(0);
				restartTimer();
			}
				break;
			case TaskState.STATE_QUEUE: {
				interruptTimer();
				setStatus(WAIT);
			}
				break;
			case TaskState.STATE_PAUSE: {
				interruptTimer();
				setStatus(PAUSE);
			}
				break;
			case TaskState.STATE_ERROR: {
				interruptTimer();
				setAppExistState();
			}
				break;

			default:
				interruptTimer();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void download() {
		Log.i(TAG, "download start!!!");
		// The callback only logs its result; the download task is added to the service below
		// whatever that result is.
		Query.download(mContext, mCommodity.mAppID, new IDownloadCallback() {

			@Override
			public void data(int res, String errDes) {
				Log.i(TAG, "res == " + res + " errDes == " + errDes);
			}
		});
		if (mCommodity != null) {
			UMeng.Click_InstallButton_In_AppDescription(mContext, this.mCommodity.mPackageName,
					this.mCommodity.mVersionCode);
		}
		IDownloadService ds = Download.getIDownloadService();
		int taskID = Integer.parseInt(mCommodity.mAppID);
		// The task key is the numeric app ID, the same key later passed to getTaskState, startTask
		// and stopTask.
		TaskInfo info = new TaskInfo();
		info.setAppName(mCommodity.mAppName);
		info.setTaskID(taskID);
		info.setTaskUrl(mCommodity.mAppURL);
		info.setFileSize(mCommodity.mSize);
		info.setPrice(mCommodity.mPrice);
		info.setPackagename(mCommodity.mPackageName);
		info.setMarketSelf(false);
		info.setMD5(mCommodity.mMD5);
		info.setThirdParty(mCommodity.bThirdParty);
		info.setUpdate(false);
		info.setVersionCode(mCommodity.mVersionCode);
		info.setPostCommand(mCommodity.mPostCommand);
		info.setVersionName(mCommodity.mVersionName);

		try {
			int code = ds.addTask(info);
			if (code == TaskState.TASK_OK) {
				// Only one download runs at a time: the task starts now only when none is
				// downloading, and && skips startTask otherwise, leaving it labeled WAIT.
				if (ds.getDownloadingTaskNum() < 1 && ds.startTask(taskID) == TaskState.TASK_OK) {
					setDownloadState(TaskState.STATE_DOWNLOAD);
					Log.i(TAG, "===== download task ok =====");
				} else {
					setDownloadState(TaskState.STATE_QUEUE);

				}
			} else if (code == TaskState.TASK_DOWNLOAD_FILE_EXIST_ERROR) {
				// already downloaded: install the existing file
				File file = new File(info.getDownFile());
				if (file.exists()) {
					interruptTimer();
					setStatus(INSTALL);
					// Posts a runnable that shows 100 and then INSTALLING, replacing the INSTALL
					// label set just above.
					refreshProgress(100);
					ds.installApp(info.getPackagename(), info.getDownFile(), info.isMarketSelf());
				}
			} else if (code == TaskState.TASK_EXIST_ERROR) {
				Log.i(TAG, "===== download exist error =====");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		if (mCommodity != null) {
			ApkCheck.run(mContext.getApplicationContext(), mCommodity.mPackageName);

			UMeng.Click_RunButton_In_AppDescription(mContext, this.mCommodity.mPackageName, this.mCommodity.mVersionCode);
		}
	}

	@Override
	public void buy() {
		Log.i(TAG, "===== buy =====");
	}

	@Override
	public void pause() {
		Log.i(TAG, "===== pause =====");
		try {
			IDownloadService ds = Download.getIDownloadService();
			int taskID = Integer.parseInt(mCommodity.mAppID);
			// Stops only a task that is actually downloading, so a queued or finished task keeps
			// its label.
			if (ds.getTaskState(taskID) == TaskState.STATE_DOWNLOAD) {
				ds.stopTask(taskID);
				setDownloadState(TaskState.STATE_PAUSE);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resume() {
		Log.i(TAG, "===== resume =====");

		try {
			IDownloadService ds = Download.getIDownloadService();
			// Same one-download limit as download(): while another task downloads, only the
			// MAX_SIZE tooltip is shown.
			if (ds.getDownloadingTaskNum() >= 1) {
				Tooltip.Show(mContext, MAX_SIZE);
			} else {
				int taskID = Integer.parseInt(mCommodity.mAppID);
				int state = ds.getTaskState(taskID);
				if (state == TaskState.STATE_PAUSE || state == TaskState.STATE_QUEUE || state == TaskState.STATE_ERROR) {
					// The poller is restarted only when the service accepts the start; otherwise
					// the label is left unchanged.
					if (ds.startTask(taskID) == TaskState.TASK_OK) {
						restartTimer();
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void start() {
		Log.i(TAG, "===== start =====");
		// Starting is handled entirely by resume, including the one-download limit.
		resume();

	}

	@Override
	public void delete() {
		try {
			IDownloadService ds = Download.getIDownloadService();
			int taskID = Integer.parseInt(mCommodity.mAppID);
			ds.delTask(taskID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getID() {
		return mCommodity.mAppID;
	}

	@Override
	public void refreshProgress(final float pg) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					mProgress.setVisibility(View.VISIBLE);
					mProgress.setProgress((int) pg);
					setStatus((int) pg + "%");
					Log.i(TAG, "===== refresh progress ===== " + pg + "%");
					if (pg >= 100) {
						setStatus(INSTALLING);
					}
				} catch (Exception e) {
				}

			}
		});

	}

	public void destroy() {
	}

	/**
	 * Reuses a live poller; restartTimer always interrupts first, so each restart builds a fresh
	 * thread.
	 */
	protected void startTimer() {
		try {
			if (mProgresser == null) {
				mProgresser = new ProgressThread(this);
			}
			if (!mProgresser.isAlive()) {
				mProgresser.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Interrupting also clears ProgressThread's run flag; dropping the reference lets startTimer
	 * create a new one.
	 */
	protected void interruptTimer() {
		try {
			if (mProgresser != null) {
				mProgresser.interrupt();
				mProgresser = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void restartTimer() {
		interruptTimer();
		startTimer();
	}

	@Override
	public void notifyDownloadFinish(final TaskResult res) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synchronized (this) {
					try {
						// A finish for this task shows INSTALLING and stops polling; a finish for
						// any other task ID makes this button call stopTask on that ID.
						if (res.getTaskInfo().getTaskID() == Integer.parseInt(getID())) {
							setStatus(INSTALLING);
							mProgress.setProgress(100);
							interruptTimer();
							Log.i(TAG, mCommodity.mAppName + "===== download finish notify =====");
						} else {
							IDownloadService ds = Download.getIDownloadService();
							ds.stopTask(res.getTaskInfo().getTaskID());
							Log.d(TAG, res.getTaskInfo().getAppName() + "===== download finish notify =====");
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyDownloadStart(final TaskInfo info) {
		Log.i(TAG, "===== download start notify =====");

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synchronized (InstallBtn.this) {
					try {
						if (info.getTaskID() == Integer.parseInt(getID())) {
							setDownloadState(TaskState.STATE_DOWNLOAD);
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyError(final TaskInfo info, final int errCode, final String errDes) {
		Log.i(TAG, " ===== download error notify =====");
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synchronized (this) {
					try {
						if (info.getTaskID() == Integer.parseInt(getID())) {
							// The listed codes map to ERROR, which brings back the idle label; any
							// other code shows WAIT.
							switch (errCode) {
							case -404:
							case -403:
							case -104:
							case -103:
							case -102:
							case -101:
							case -100:
							case -61:
							case -52:
							case -51:
							case -50:
								setDownloadState(TaskState.STATE_ERROR);
								break;
							default:
								setDownloadState(TaskState.STATE_QUEUE);
							}

						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyInstallFinish(final String packagename, int id) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (InstallBtn.this) {
						// Installing this package switches the label to RUN through
						// setAppExistState and stops polling; other packages are only logged.
						if (packagename.equals(mCommodity.mPackageName)) {
							setAppExistState();
							interruptTimer();
							Log.i(TAG, mCommodity.mAppName + "===== install finish notify =====");

						} else {
							Log.i(TAG, packagename + "===== install finish notify =====");
						}
					}
				} catch (Exception e) {
				}
			}
		});

	}

	@Override
	public void notifyUninstallFinish(final String packagename, int id) {
		Log.i(TAG, "===== uninstall finish notify =====");
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (InstallBtn.this) {
						// Uninstalling this package sets the label back to the price or FREE.
						if (packagename.equals(mCommodity.mPackageName)) {
							setAppExistState();
						}
					}
				} catch (Exception e) {
				}
			}
		});

	}

	@Override
	public void notifyTaskOperation(int op, TaskInfo info) {
		Log.i(TAG, "===== task operation notify ===== " + op);
	}

}
