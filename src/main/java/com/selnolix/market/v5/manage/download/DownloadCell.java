/*
 * One grid cell for a download task: it shows the app name, size and a status line, and offers a
 * start/pause button and a delete button. Its state comes from the download service by task ID
 * whenever the cell is bound or told that the download started. While a task downloads, a Timer
 * thread polls progress and calls refreshProgress, which posts status text to the UI thread. Each
 * transition stops the old Timer before it may start a new one, so a cell holds one Timer at a
 * time. Events that change the task list ask the hosting DownloadActivity to refresh with this
 * cell's position and button focus.
 */
package com.selnolix.market.v5.manage.download;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskResult;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.messagebox.Tooltip;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.DownloadEvent;
import com.selnolix.market.v5.tools.Format;

public class DownloadCell extends LinearLayout implements DownloadEvent {
	private GridView mParent;
	private TaskInfo mData;
	private Timer mTimer;
	private Activity mActivity;
	private DownloadActivity mDownloadActivity;

	private Context mContext;
	private int mIndex;
	/**
	 * Last known progress in percent, taken from the task's sizes at bind time or from the latest
	 * Timer tick.
	 */
	private float mPercent = 0;

	private ViewHolder mViewHolder = new ViewHolder();

	public DownloadCell(Context context, GridView parent, int index, TaskInfo info) {
		super(context);
		mContext = context;
		mActivity = (Activity) context;
		// The context must be the DownloadActivity; any other context makes this cast throw from
		// the constructor.
		mDownloadActivity = (DownloadActivity) context;
		mParent = parent;
		LayoutInflater.from(context).inflate(R.layout.download_cell, this);
		// Views must be looked up and the buttons wired before rebind runs, since rebind enables
		// both buttons.
		setViewID();
		addEvent();
		rebind(info, index);
	}

	private void setViewID() {

		try {
			mViewHolder.mAppName = (TextView) findViewById(R.id.name);
		} catch (Exception e) {

		}

		try {
			mViewHolder.mSize = (TextView) findViewById(R.id.size);
		} catch (Exception e) {

		}

		try {
			mViewHolder.mStatus = (TextView) findViewById(R.id.status);
		} catch (Exception e) {

		}

	}

	private void setData() {
		try {
			mViewHolder.mAppName.setText(mData.getAppName());
		} catch (Exception e) {

		}

		try {
			mViewHolder.mSize.setText(Format.getSizeString(mData.getFileSize()));
		} catch (Exception e) {

		}

		try {
			// The float cast makes this a float division, so it never throws; example: 512 of 2048
			// bytes gives 25. A zero file size yields NaN or infinity instead.
			mPercent = (float) mData.getDownSize() / mData.getFileSize() * 100;
		} catch (Exception e) {

		}

	}

	private void setState(int state, float speed, float percent) {
		try {

			switch (state) {
			case TaskState.STATE_DOWNLOAD: {
				// Uses the larger of the stored and the passed percent; callers here pass 0, so
				// the stored value shows.
				float pg = mPercent > percent ? mPercent : percent;
				mViewHolder.mStatus.setText(String.format(
						mContext.getString(R.string.manage_state_downloading),
						speed, pg));
				mViewHolder.btnPause.setText(mContext
						.getString(R.string.manage_download_pause));
			}

				break;
			case TaskState.STATE_INSTALL:
				mViewHolder.mStatus.setText(mContext
						.getString(R.string.manage_state_install));
				// While the app installs, neither button can be used.
				mViewHolder.btnDelete.setEnabled(false);
				mViewHolder.btnPause.setEnabled(false);
				mViewHolder.btnPause.setText(mContext
						.getString(R.string.manage_state_install));
				break;

			default:

				// 当百分比大于0时显示下载暂停状态
				if (mPercent > 0) {
					mViewHolder.mStatus.setText(String.format(
							mContext.getString(R.string.manage_state_pause),
							mPercent));
				} else {
					mViewHolder.mStatus.setText(mContext
							.getString(R.string.manage_state_wait));
				}

				mViewHolder.btnPause.setText(mContext
						.getString(R.string.manage_download_start));

				break;
			}
		} catch (Exception e) {

		}
	}

	private void addEvent() {

		final OnFocusChangeListener focusListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {

				try {
					if (focus) {
						// Keeps the grid's selection on the cell whose button has focus.
						mParent.setSelection(mIndex);
						view.setBackgroundResource(R.drawable.manage_download_cell_focus);
					} else {
						view.setBackgroundResource(R.drawable.manage_download_cell_unfocus);
					}
				} catch (Exception e) {

				}

			}
		};

		try {
			mViewHolder.btnPause = (Button) findViewById(R.id.btnPause);
			mViewHolder.btnPause.setOnFocusChangeListener(focusListener);
			mViewHolder.btnPause.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						IDownloadService ds = Download.getIDownloadService();
						int taskID = mData.getTaskID();

						// Asks the service for the current state rather than relying on the label,
						// so the button toggles between pause and start.
						if (ds.getTaskState(taskID) == TaskState.STATE_DOWNLOAD) {
							pause();
							mViewHolder.mStatus.setText(String.format(mContext
									.getString(R.string.manage_state_pause),
									mPercent));
							mViewHolder.btnPause.setText(mContext
									.getString(R.string.manage_download_start));
						} else {
							// 当正在下载的任务数大于等于最大下载任务数时给出弹出
							if (ds.getDownloadingTaskNum() >= 1) {
								Tooltip.Show(
										mContext,
										mContext.getString(R.string.download_beyond_max_error));
							} else {
								start();
								mViewHolder.btnPause.setText(mContext
										.getString(R.string.manage_download_pause));
							}

						}

					} catch (Exception e) {

					}

				}
			});

		} catch (Exception e) {

		}

		try {
			mViewHolder.btnDelete = (Button) findViewById(R.id.btnDelete);
			mViewHolder.btnDelete.setOnFocusChangeListener(focusListener);
			mViewHolder.btnDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delete();
				}
			});
		} catch (Exception e) {

		}

	}

	public void rebind(TaskInfo res, int index) {
		try {
			mIndex = index;
			mData = res;
			// A recycled cell may come from an installing task whose buttons were disabled, so
			// both are enabled again before the state is read.
			mViewHolder.btnDelete.setEnabled(true);
			mViewHolder.btnPause.setEnabled(true);
			setData();
			checkDownloadState();
		} catch (Exception e) {

		}

	}

	public void checkDownloadState() {
		try {
			IDownloadService ds = Download.getIDownloadService();
			int taskID = mData.getTaskID();
			int status = ds.getTaskState(taskID);

			// Any old Timer is stopped first, so only a downloading task gets a fresh one.
			if (mTimer != null) {
				mTimer.interrupt();
				mTimer = null;
			}

			if (status == TaskState.STATE_DOWNLOAD
					&& mTimer == null) {
				mTimer = new Timer(this);
				mTimer.start();
			}
			// Speed and percent of 0 make the status line use the stored mPercent.
			setState(status, 0, 0);
		} catch (Exception e) {

		}

	}

	public synchronized void start() {
		try {
			UMeng.Click_StartDownloadButton_In_Manage(mContext,
					mData.getPackagename(), mData.getVersionCode());
		} catch (Exception e) {

		}

		try {
			IDownloadService ds = Download.getIDownloadService();

			// 当正在下载的任务数大于等于最大下载任务数时给出弹出
			if (ds.getDownloadingTaskNum() >= 1) {
				Tooltip.Show(mContext,
						mContext.getString(R.string.download_beyond_max_error));
			} else {
				int taskID = mData.getTaskID();
				int state = ds.getTaskState(taskID);

				// Only paused, queued or failed tasks are started, and a new Timer runs only after
				// the service reports TASK_OK.
				if (state == TaskState.STATE_PAUSE
						|| state == TaskState.STATE_QUEUE
						|| state == TaskState.STATE_ERROR) {

					int err = ds.startTask(taskID);
					if (err == TaskState.TASK_OK) {
						mViewHolder.btnPause
								.setText(R.string.manage_download_pause);
						if (mTimer != null) {
							mTimer.interrupt();
							mTimer = null;
						}

						if (mTimer == null) {
							mTimer = new Timer(this);
							mTimer.start();
						}
					}
				}
			}

		} catch (Exception e) {

		}
	}

	public synchronized void pause() {
		try {
			UMeng.Click_PauseDownloadButton_In_Manage(mContext,
					mData.getPackagename(), mData.getVersionCode());
		} catch (Exception e) {

		}

		try {
			IDownloadService ds = Download.getIDownloadService();
			int taskID = mData.getTaskID();
			// The service is told first and the Timer is stopped after; the click handler sets the
			// paused status text.
			ds.stopTask(taskID);
			UMeng.Pause_Download_Task(mContext, mData.getPackagename(),
					mData.getVersionCode());
			if (mTimer != null) {
				mTimer.interrupt();
				mTimer = null;
			}

		} catch (Exception e) {

		}
	}

	public synchronized void delete() {
		try {
			IDownloadService ds = Download.getIDownloadService();
			int taskID = mData.getTaskID();
			// The cell changes nothing itself; the list is refreshed when a delete operation event
			// reaches notifyTaskOperation.
			ds.stopTask(taskID);
			ds.delTask(taskID);
		} catch (Exception e) {

		}

	}

	@Override
	public void notifyDownloadFinish(TaskResult res) {
		try {
			// The Timer is stopped on the calling thread, while the views are changed on the UI
			// thread.
			if (mTimer != null) {
				mTimer.interrupt();
				mTimer = null;
			}

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Takes the cell's own lock, the same one that start, pause and delete hold.
					synchronized (DownloadCell.this) {
						try {
							mViewHolder.mStatus.setText(mContext
									.getString(R.string.manage_state_install));
							mViewHolder.btnDelete.setEnabled(false);
							mViewHolder.btnPause.setEnabled(false);
							mViewHolder.btnPause
									.setText(mContext
											.getString(R.string.manage_state_install));
						} catch (Exception e) {

						}
					}

				}
			});
		} catch (Exception e) {

		}

	}

	@Override
	public void notifyDownloadStart(final TaskInfo info) {
		try {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					synchronized (DownloadCell.this) {

						try {
							// Re-reads the state, which starts the Timer if the service now
							// reports the task as downloading.
							checkDownloadState();
						} catch (Exception ee) {

						}

					}

				}
			});
		} catch (Exception e) {

		}

	}

	@Override
	public void notifyError(TaskInfo info, final int errCode,
			final String errDes) {
		try {
			if (mTimer != null) {
				mTimer.interrupt();
				mTimer = null;
			}

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The service's error text replaces the status, and the button offers
						// start again.
						mViewHolder.mStatus.setText(errDes);
						mViewHolder.btnPause
								.setText(mContext
										.getString(R.string.manage_download_start));
					} catch (Exception ee) {

					}
				}
			});

			// Only the listed install failures rebuild the list; any other error leaves the cell
			// showing its error text.
			switch (errCode) {
			case TaskState.INSTALL_CPU_ABI_INCOMPATIBLE_ERROR:
			case TaskState.INSTALL_OLDER_SDK_ERROR:
			case TaskState.INSTALL_INCONSISTENT_CERTIFICATES_ERROR:
			case TaskState.INSTALL_INVALID_APK_ERROR:
			case TaskState.INSTALL_INSUFFICIENT_STORAGE_ERROR:
				mDownloadActivity.refresh(mIndex, isButtonFocus());
				break;

			default:
				break;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void notifyInstallFinish(String packagename, int id) {

		try {
			if (mTimer != null) {
				mTimer.interrupt();
				mTimer = null;
			}

			// After the install, the list is rebuilt with this cell's position and whether it held
			// focus, so refreshProcess can move the focus.
			mDownloadActivity.refresh(mIndex, isButtonFocus());
		} catch (Exception e) {

		}

	}

	@Override
	public void notifyUninstallFinish(String packagename, int id) {

	}

	@Override
	public void notifyTaskOperation(int op, TaskInfo info) {

		if (op == TaskState.TASK_OP_DELETE) {

			if (mTimer != null) {
				mTimer.interrupt();
				mTimer = null;
			}

			mDownloadActivity.refresh(mIndex, isButtonFocus());

		}
	}

	public TaskInfo getData() {
		return mData;
	}

	public void refreshProgress(final float speed, final float pg) {
		// Written on the Timer thread and read later by setState and by the pause text.
		mPercent = pg;

		try {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						IDownloadService ds = Download.getIDownloadService();
						int taskID = mData.getTaskID();
						int status = ds.getTaskState(taskID);

						// A tick that arrives after a pause or finish is dropped, so it can't
						// overwrite the paused or installing text.
						if (status == TaskState.STATE_DOWNLOAD) {

							// Speed arrives in bytes per tick and is shown divided by 1024;
							// example: 2048 bytes gives 2.
							mViewHolder.mStatus.setText(String.format(
									mContext.getString(R.string.manage_state_downloading), speed/1024, pg));

						}
					} catch (Exception e) {

					}
				}
			});
		} catch (Exception e) {

		}

	}

	/**
	 * The views of one cell, filled by setViewID and addEvent.
	 */
	static class ViewHolder {
		TextView mAppName;
		TextView mSize;
		TextView mStatus;
		Button btnPause;
		Button btnDelete;
	}

	/**
	 * True when either button of this cell has focus; false on any failure.
	 */
	private boolean isButtonFocus() {

		boolean focus = false;
		try {
			if (mViewHolder.btnPause.isFocused()
					|| mViewHolder.btnDelete.isFocused()) {
				focus = true;
			} else {
				focus = false;
			}

		} catch (Exception e) {

		}

		return focus;
	}

}
