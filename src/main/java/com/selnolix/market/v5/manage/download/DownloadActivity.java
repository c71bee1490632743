/*
 * Shows the download manager screen: a grid of every unfinished task from the download service, or
 * an empty-state layout naming the section when there are none. Download service events are routed
 * by task ID to whichever visible cell shows that task. Cells call refresh, which posts to a
 * main-thread handler that re-reads the tasks and either updates the grid or swaps the layout. The
 * task list object is shared with the adapter and refilled in place, so notifying the adapter is
 * enough to show the new contents.
 */
package com.selnolix.market.v5.manage.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskResult;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.DownloadEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理中心>下载管理
 */

public class DownloadActivity extends Activity {

	private GridView mGridView;// 数据列表
	/**
	 * Shared with the adapter; getData clears and refills this same list rather than replacing it,
	 * so the adapter sees each reload.
	 */
	List<TaskInfo> mDownloadTask;// 下载列表
	private final int REFRESH_DOWNLOAD_LIST = 1;
	private final String LIST_INDEX = "list_index";
	private final String BUTTON_FOCUS = "button_focus";
	private static List<TaskInfo> testList = null;
	/**
	 * Count of unfinished tasks from the last successful getData.
	 */
	private int mDataSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// isExistData also loads the task list, so initData builds its adapter over data that is
		// already filtered.
		if (isExistData()) {
			setContentView(R.layout.manage_download);
			initData();
		} else {
			setContentView(R.layout.manage_no_content);
			TextView name = (TextView) findViewById(R.id.manage_name);
			name.setText(getString(R.string.manage_download_name));
		}

		initBG();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume so that service events reach this screen's cells.
		initDownloadEvent();
		// 设置Framework当前界面
		try {
			Framework.getFramework().setCurrentActivity(this);
		} catch (Exception e) {

		}
	}

	private void initBG() {
		try {
			LinearLayout bg = (LinearLayout) findViewById(R.id.manage_bg);
			Bitmap bp = BitmapTools.getBitmap(this, R.drawable.frame_bg);
			Drawable drawable = new BitmapDrawable(getResources(), bp);
			bg.setBackgroundDrawable(drawable);
		} catch (Exception e) {
		}
	}

	private void initData() {
		try {
			mGridView = (GridView) findViewById(R.id.manage_grid);
			// The cells' buttons take the remote's focus, not the grid.
			mGridView.setFocusable(false);
			DownloadAdapter adapter = new DownloadAdapter(this, getData(),
					mGridView);
			mGridView.setAdapter(adapter);

		} catch (Exception e) {
		}
	}

	private List<TaskInfo> getData() {
		List<TaskInfo> res = null;
		try {
			IDownloadService ds = Download.getIDownloadService();

			if (null == mDownloadTask) {
				mDownloadTask = new ArrayList<TaskInfo>();
			} else {
				mDownloadTask.clear();
			}

			// Finished tasks are left out. Any throw here, such as a missing service, makes the
			// method return null, which callers treat as no data.
			List<TaskInfo> list = ds.getTasks();
			for (TaskInfo taskInfo : list) {
				if (taskInfo.getState() != TaskState.STATE_DOWNLOAD_FINISH) {
					mDownloadTask.add(taskInfo);
				}
			}
			mDataSize = mDownloadTask.size();
			res = mDownloadTask;
		} catch (Exception e) {
		}

		return res;
	}

	private boolean isExistData() {
		boolean isExist = false;
		try {
			List<TaskInfo> list = getData();
			if (list != null && list.size() > 0) {
				isExist = true;
			} else {
				isExist = false;
			}
		} catch (Exception e) {
		}
		return isExist;
	}

	private void initDownloadEvent() {
		try {
			Download.setDownloadEvent(new DownloadEvent() {

				@Override
				public void notifyUninstallFinish(String packagename, int id) {
					try {
						// at returns null when no visible child shows this task, so this call
						// throws and the catch drops the event; a task gets its current state
						// again when a cell is bound to it.
						DownloadCell cell = at(id);
						cell.notifyUninstallFinish(packagename, id);
					} catch (Exception e) {
					}
				}

				@Override
				public void notifyTaskOperation(int op, TaskInfo info) {
					try {
						DownloadCell cell = at(info.getTaskID());
						cell.notifyTaskOperation(op, info);
					} catch (Exception e) {
					}
				}

				@Override
				public void notifyInstallFinish(String packagename, int id) {
					try {
						DownloadCell cell = at(id);
						cell.notifyInstallFinish(packagename, id);
					} catch (Exception e) {
					}
				}

				@Override
				public void notifyError(TaskInfo info, int errCode,
						String errDes) {
					try {
						DownloadCell cell = at(info.getTaskID());
						cell.notifyError(info, errCode, errDes);
					} catch (Exception e) {
					}
				}

				@Override
				public void notifyDownloadStart(TaskInfo info) {
					try {
						DownloadCell cell = at(info.getTaskID());
						cell.notifyDownloadStart(info);
					} catch (Exception e) {
					}
				}

				@Override
				public void notifyDownloadFinish(TaskResult res) {
					try {
						DownloadCell cell = at(res.getTaskInfo().getTaskID());
						cell.notifyDownloadFinish(res);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Searches only the grid's current child views, not the adapter, comparing each cell's bound
	 * task ID; the first match wins.
	 */
	private DownloadCell at(int id) {
		DownloadCell res = null;
		try {
			for (int i = 0; i < mGridView.getChildCount(); i++) {
				DownloadCell cell = (DownloadCell) mGridView.getChildAt(i);
				TaskInfo info = cell.getData();
				int cellID = info.getTaskID();
				if (cellID == id) {
					res = cell;
					break;
				}
			}
		} catch (Exception e) {
		}

		return res;
	}

	private void refreshProcess(int index, boolean focus) {
		try {
			if (isExistData()) {
				// from the empty layout, the grid comes back first
				if (findViewById(R.id.manage_grid) == null) {
					setContentView(R.layout.manage_download);
					initData();
					initBG();
				}
				// Refills the shared list in place even after isExistData and initData have loaded
				// it, so the adapter below still holds the same list.
				getData();
				DownloadAdapter adapter = (DownloadAdapter) mGridView
						.getAdapter();
				adapter.notifyDataSetChanged();
				// The task that left the list took the focused button with it: once the grid is laid
				// out again, the focus goes to the cell now at its place, or to the last one.
				if (focus) {
					// Example: with three tasks, removing the focused one at index 2 leaves a
					// count of 2, so focus goes to index min(2, 1) = 1.
					final int at = Math.min(index, adapter.getCount() - 1);
					// Posted so it runs after the grid has laid out its new children.
					mGridView.post(new Runnable() {
						public void run() {
							try {
								// getChildAt counts only visible children, so the first visible
								// position is subtracted; a missing child throws and is ignored.
								mGridView.getChildAt(at - mGridView.getFirstVisiblePosition()).requestFocus();
							} catch (Exception e) {
							}
						}
					});
				}

			} else {
				// The last task is gone, so the screen switches to the empty layout, and the
				// background is set again for the new view tree.
				setContentView(R.layout.manage_no_content);
				TextView name = (TextView) findViewById(R.id.manage_name);
				name.setText(getString(R.string.manage_download_name));
				initBG();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Created along with the activity on the main thread, so refreshProcess runs there whichever
	 * thread called refresh.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			try {
				if (msg.what == REFRESH_DOWNLOAD_LIST) {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						int index = bundle.getInt(LIST_INDEX);
						boolean focus = bundle.getBoolean(BUTTON_FOCUS);
						refreshProcess(index, focus);
					}

				}
			} catch (Exception e) {
			}
		};
	};

	/**
	 * Called by cells from service events. index is the caller's list position, and focus says
	 * whether one of its buttons held focus.
	 */
	public void refresh(int index, boolean focus) {
		try {
			Bundle bundle = new Bundle();
			bundle.putInt(LIST_INDEX, index);
			bundle.putBoolean(BUTTON_FOCUS, focus);

			Message msg = new Message();
			msg.what = REFRESH_DOWNLOAD_LIST;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} catch (Exception e) {

		}
	}

	public static void testData() {

		testList = new ArrayList<TaskInfo>();

		// Runs once, building a single queued task with ID 0, name Task0 and size 1024.
		for (int i = 0; i < 1; i++) {
			TaskInfo info = new TaskInfo();
			info.setTaskID(i);
			info.setAppName("Task" + i);
			info.setFileSize((i + 1) * 1024);
			info.setState(TaskState.STATE_QUEUE);
			testList.add(info);
		}
	}

	public static void testRemove(int index) {
		try {
			testList.remove(index);
		} catch (Exception e) {
		}
	}

}
