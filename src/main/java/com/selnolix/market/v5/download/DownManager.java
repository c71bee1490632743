/*
 * Runs a queue of app-package downloads and installs each finished file. The constructor loads
 * saved tasks from the database into the waiting list, registers two broadcast receivers that
 * share that list and database, and builds a Handler that receives every Downloader's start and
 * result messages. Callers add, start, pause, stop and delete tasks by ID; each started task gets
 * a Downloader thread stored in a map keyed by task ID, and the map's size is capped by the
 * maximum count. When a Downloader reports success or a final failure, the Handler updates the
 * task state, installs the file or reports the error, and calls nextTask to fill the freed slot.
 * Several list changes are made while holding the waiting list's monitor.
 */
package com.selnolix.market.v5.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.download.common.Tank;
import com.selnolix.market.v5.download.common.Utils;
import com.selnolix.market.v5.download.downdb.DownloadedDb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.Lock;

/**
 * 下载任务管理：等待队列、下载线程，下载完成后安装。
 * 任务状态：2 等待，3 暂停，4 下载中，5 文件已完整，6 失败，7 安装中
 */
@SuppressLint("UseSparseArrays")
public class DownManager {
	/**
	 * 回调
	 */
	private IDownloadCallback mCb;
	private Context mContext;
	/**
	 * 下载 完成handler
	 */
	private Handler downHandler;
	/**
	 * 执行下载的队列
	 */
	private WaitingList mTaskList;
	/**
	 * 正在下载的队列
	 */
	private HashMap<Integer, Downloader> mDownloadingMap;
	/**
	 * 下载任务数据库
	 */
	private DownloadedDb mDb = null;
	/**
	 * 能够同时下载的最大的任务数量
	 */
	private int mDownloadingMax = 1;
	/**
	 * Built in the constructor with the same callback, database and waiting list; unregister
	 * removes both.
	 */
	private PackageMntRecvBr packageBr;
	private SilentInstallReceiver mSilentReceiver;

	/**
	 * Must run on a thread with a Looper, because handleDownFinish creates a Handler with the
	 * no-argument constructor, which binds to the current thread's Looper. mCb is still null here,
	 * so the receivers start with no callback until installApp or uninstallApp passes one in.
	 */
	public DownManager(Context context) {
		this.mContext = context;
		mDb = new DownloadedDb(context);
		mTaskList = new WaitingList();
		mDownloadingMap = new HashMap<Integer, Downloader>();
		initQueue();
		initBr();
		handleDownFinish();
	}

	/**
	 * Returns the shared list object itself, the same one used as the monitor in the synchronized
	 * blocks here.
	 */
	public WaitingList getWaitingList() {
		return mTaskList;

	}

	/**
	 * Each stored task whose file on disk already matches its MD5 has its record and file dropped.
	 * Every other task goes into the waiting list with whatever state the database returned. Any
	 * exception leaves the list as it was.
	 */
	private void initQueue() {
		try {
			List<TaskInfo> list = mDb.getTaskInfos();
			Tank.Debug("mWaitingList is list is " + list);
			List<TaskInfo> waitingList = new ArrayList<TaskInfo>();
			for (TaskInfo info : list) {
				String filepath = info.getDownFile();
				// apk的MD5值已一致，则删除文件，并在数据库中删除该任务
				if (info.getMD5().equalsIgnoreCase(Utils.getMD5(filepath))) {
					mDb.removeTaskInfobyID(info.getTaskID());
					File deledFile = new File(filepath);
					deledFile.delete();
				} else {
					waitingList.add(info);
				}
			}
			if (waitingList != null) {
				synchronized (mTaskList) {
					mTaskList.setList(waitingList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions from construction or registration are ignored, so a receiver field may stay null;
	 * installApp and uninstallApp would then throw inside their own try and do nothing.
	 */
	private void initBr() {
		try {
			packageBr = new PackageMntRecvBr(mCb, mDb, mTaskList);
			packageBr.registerAction(mContext);
			mSilentReceiver = new SilentInstallReceiver(mCb, mDb, mTaskList);
			mSilentReceiver.registerAction(mContext);
		} catch (Exception e) {
		}
	}

	/**
	 * If the first unregister throws, the second is skipped.
	 */
	public void unregister() {
		try {
			mContext.unregisterReceiver(packageBr);
			mContext.unregisterReceiver(mSilentReceiver);
		} catch (Exception e) {

		}
	}

	@SuppressLint("HandlerLeak")
	private void handleDownFinish() {
		// Each message carries the task ID under the Bundle key "TaskID". The what field is
		// TASK_START, a negative error code, or any other value, which is taken as success.
		// Messages for IDs no longer in the waiting list, or that arrive after releaseAllTask has
		// set mDb to null, are ignored.
		downHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					Bundle b = msg.getData();
					if (b != null) {
						int taskID = b.getInt("TaskID");
						final TaskInfo taskInfo = mTaskList
								.findTaskInfo(taskID);
						// This per-task lock is handed to a retry Downloader, the same way
						// startTask does.
						Lock lock = mTaskList.getLock(taskID);

						if (taskInfo != null && mDb != null) {
							// 1: 开始下载
							if (msg.what == TaskState.TASK_START) {
								if (mCb != null) {
									mCb.notifyDownloadStart(taskInfo);
								}

							} else if (msg.what < 0) {
								// interrupted, back to waiting
								if (msg.what == TaskState.DOWNLOAD_INTERRUPTED_ERROR) {
									// Only the state goes back to waiting; no callback, retry or
									// next task follows.
									taskInfo.setState(TaskState.STATE_QUEUE);
								}
								// fail,try again
								else if (downloadTryAgain(msg.what)
										&& taskInfo.getTryNum() > 0) {
									// The try count acts as a one-shot flag: a first -503 with a
									// count above zero restarts once, and a second -503 falls to
									// the failure branch because the count is now 0.
									taskInfo.setTryNum(0);// 重试过一次,不再重试
									// The new Downloader replaces the map entry for this ID, so
									// the slot count is unchanged.
									Downloader downloader = new Downloader(
											taskInfo, downHandler, mContext,
											lock);
									mDownloadingMap.put(taskInfo.getTaskID(),
											downloader);
									taskInfo.setState(TaskState.STATE_DOWNLOAD);
									downloader.start();
								}
								// fail and remove
								else {
									// Final failure: the slot is freed and the task marked 6.
									// Codes chosen by removeByError also drop the task from the
									// list and database; any other code leaves it listed in state
									// 6, which nextTask skips.
									mDownloadingMap
											.remove(taskInfo.getTaskID());
									taskInfo.setState(TaskState.STATE_ERROR);
									if (removeByError(msg.what)) {
										synchronized (mTaskList) {
											try {
												mTaskList.remove(taskInfo);
											} catch (Exception e) {
											}
										}
										mDb.removeTaskInfobyID(taskInfo
												.getTaskID());
									}
									// The description is null if getString throws; it goes to the
									// callback and to UMeng.Download_Fail as is.
									String errDes = getErrorDescription(msg.what);
									if (mCb != null) {
										mCb.notifyError(taskInfo, msg.what, errDes);
									}
									Statistics.downloadFail(mContext, taskInfo);

									UMeng.Download_Fail(mContext, errDes,
											taskInfo.getPackagename(), taskInfo.getVersionCode());
									
									// -53: DNS错误，无网络时不开启下一个任务
									if (msg.what != TaskState.DOWNLOAD_DNS_ERROR
											|| checkNetwork()) {
										nextTask();
									}

								}
							}
							// for downloadok
							else {
								// The result carries the success code and an empty description for
								// the finish callback.
								final TaskResult taskResult = new TaskResult();
								taskResult.setTaskInfo(taskInfo);
								taskResult.setErrorCode(TaskState.DOWNLOAD_SUCCESS);
								taskResult.setErrorDes("");
								synchronized (mTaskList) {
									try {
										mDownloadingMap.remove(taskInfo
												.getTaskID());
										// State 7 blocks startTask, stopTask and pauseCurTask from
										// touching the task while it installs.
										taskInfo.setState(TaskState.STATE_INSTALL);
									} catch (Exception e) {
									}
								}
								try {
									// installApp catches its own exceptions, so the finish
									// callback and nextTask still run after a failed install
									// start. If the finish callback throws, nextTask is skipped.
									installApp(taskInfo.getPackagename(),
											taskInfo.getDownFile(),
											taskInfo.isMarketSelf());
									if (mCb != null) {
										mCb.notifyDownloadFinish(taskResult);
									}
									nextTask();
								} catch (RemoteException e) {
								} catch (Exception e) {
								}
							}
						}

					}

				} catch (Exception e2) {

				}

			}
		};
	}

	/**
	 * 判断该错误码是否可以重试下载
	 */
	private boolean downloadTryAgain(int errorCode) {

		// Returns true for HTTP statuses 201–206, 300–305, 400–415 except 403 and 404, and
		// 500–505, all passed negated, plus the listed network and server codes. Every other code,
		// -403 and -404 included, ends the task on the first failure.
		switch (errorCode) {
		case -505:
		case -504:
		case -503:
		case -502:
		case -501:
		case -500:
		case -415:
		case -414:
		case -413:
		case -412:
		case -411:
		case -410:
		case -409:
		case -408:
		case -407:
		case -406:
		case -405:
		case -402:
		case -401:
		case -400:
		case -305:
		case -304:
		case -303:
		case -302:
		case -301:
		case -300:
		case -206:
		case -205:
		case -204:
		case -203:
		case -202:
		case -201:
		case TaskState.DOWNLOAD_UNKNOWN_ERROR:
		case TaskState.DOWNLOAD_FETCH_FILE_SIZE_ERROR:
		case TaskState.DOWNLOAD_FILE_SIZE_ERROR:
		case TaskState.DOWNLOAD_SERVER_RESPONSE_ERROR:
		case TaskState.DOWNLOAD_FETCH_DATA_ERROR:
		case TaskState.DOWNLOAD_NET_INTERRUPTED_ERROR:
		case TaskState.DOWNLOAD_TASK_NOT_EXIST_ERROR:
		case TaskState.DOWNLOAD_DNS_ERROR: {
			return true;
		}

		default: {
			return false;
		}
		}
	}

	/**
	 * 判断出错后是否将任务从队列和数据库中删除
	 */
	private boolean removeByError(int errorCode) {

		// Only -403, -404 and the MD5, bad URL, no-space and file-not-found codes remove the task.
		// The retryable group and every other code keep it listed in the error state.
		switch (errorCode) {
		case -404:
		case -403:
		case TaskState.DOWNLOAD_MD5_ERROR:
		case TaskState.DOWNLOAD_BAD_URL_ERROR:
		case TaskState.DOWNLOAD_NO_SPACE_ERROR:
		case TaskState.DOWNLOAD_FILE_NOT_FOUND_ERROR: {
			return true;
		}
		case -505:
		case -504:
		case -503:
		case -502:
		case -501:
		case -500:
		case -415:
		case -414:
		case -413:
		case -412:
		case -411:
		case -410:
		case -409:
		case -408:
		case -407:
		case -406:
		case -405:
		case -402:
		case -401:
		case -400:
		case -305:
		case -304:
		case -303:
		case -302:
		case -301:
		case -300:
		case -206:
		case -205:
		case -204:
		case -203:
		case -202:
		case -201:
		case TaskState.DOWNLOAD_UNKNOWN_ERROR:
		case TaskState.DOWNLOAD_FETCH_FILE_SIZE_ERROR:
		case TaskState.DOWNLOAD_FILE_SIZE_ERROR:
		case TaskState.DOWNLOAD_SERVER_RESPONSE_ERROR:
		case TaskState.DOWNLOAD_FETCH_DATA_ERROR:
		case TaskState.DOWNLOAD_NET_INTERRUPTED_ERROR:
		case TaskState.DOWNLOAD_TASK_NOT_EXIST_ERROR:
		case TaskState.DOWNLOAD_DNS_ERROR: {
			return false;
		}

		default: {
			return false;
		}
		}

	}

	/**
	 * Returns TASK_EXIST_ERROR if the ID is already listed. A new task is put in state 2 with its
	 * file path set, added to the list and, unless it is the market's own package, saved in the
	 * database. If a file already at that path matches the MD5, the task is marked 5 and
	 * TASK_DOWNLOAD_FILE_EXIST_ERROR is returned without the add callback; the task stays listed
	 * either way. Nothing is started here.
	 */
	public int addTask(final TaskInfo task) {
		try {
			synchronized (mTaskList) {
				if (mTaskList.findTaskInfo(task.getTaskID()) != null) {
					return TaskState.TASK_EXIST_ERROR;
				}

				// The file sits beside the app's files directory: for a files directory of
				// .../files and task ID 12, the path is .../download/12.apk.
				String downPath = mContext.getApplicationContext().getFilesDir()
						.getParent()
						+ "/download/"
						+ task.getTaskID()
						+ ".apk";
				task.setState(TaskState.STATE_QUEUE);
				task.setDownFile(downPath);
				Tank.Debug("info.downfile=" + task.getDownFile());
				mTaskList.add(task);
				if (!task.isMarketSelf() && mDb != null) {
					mDb.addTaskInfo(task);
				}
				File apk = new File(downPath);
				if (apk.exists()
						&& task.getMD5().equalsIgnoreCase(
								Utils.getMD5(downPath))) {
					task.setState(TaskState.STATE_DOWNLOAD_FINISH);
					return TaskState.TASK_DOWNLOAD_FILE_EXIST_ERROR;
				}
			}
			// 先添加任务 然后回调通知（50: 已添加）
			if (mCb != null) {
				mCb.notifyTaskOperation(TaskState.TASK_OP_ADD, task);
			}
			return TaskState.TASK_OK;
		} catch (Exception e) {
			return TaskState.TASK_COMMON_ERROR;
		}
	}

	/**
	 * A missing ID returns TASK_NOT_EXIST_ERROR. Any exception, including one from a null mDb
	 * after releaseAllTask, gives TASK_COMMON_ERROR.
	 */
	public int delTask(int taskID) throws RemoteException {
		try {
			TaskInfo info = mTaskList.findTaskInfo(taskID);
			if (info == null) {
				return TaskState.TASK_NOT_EXIST_ERROR;
			}
			// Cases 3 and 4 fall through on purpose: a paused or running download is stopped and
			// then removed like a waiting, complete or failed one. State 7 (installing) skips
			// removal yet still sends the "deleted" callback and returns 0.
			switch (info.getState()) {
			case TaskState.STATE_PAUSE:
			case TaskState.STATE_DOWNLOAD:
				stopTask(taskID);
			case TaskState.STATE_QUEUE:
			case TaskState.STATE_DOWNLOAD_FINISH:
			case TaskState.STATE_ERROR:
				// 从mTaskList中删除
				mTaskList.remove(info);
				// 从数据库中删除
				mDb.removeTaskInfobyID(taskID);
				// 删除应用文件
				String filePath = info.getDownFile();
				File tempfile = new File(filePath);
				if (tempfile.exists()) {
					tempfile.delete();
				}
				// 删除应用断点续传的文件
				File partFile = new File(filePath + ".temp");
				if (partFile.exists()) {
					partFile.delete();
				}
				default:
					break;
			}
			// 52: 已删除
			if (mCb != null) {
				mCb.notifyTaskOperation(TaskState.TASK_OP_DELETE, info);
			}
			return TaskState.TASK_OK;
		} catch (Exception e) {
			return TaskState.TASK_COMMON_ERROR;
		}

	}

	/**
	 * Finds the Downloader only for a task still in the waiting list; a task already removed from
	 * the list yields null even if its thread is still mapped.
	 */
	private Downloader getDownloader(int taskID) {
		try {
			TaskInfo info = mTaskList.findTaskInfo(taskID);
			if (info == null) {
				return null;
			}

			return mDownloadingMap.get(info.getTaskID());
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 开启下载任务 检查任务是否存在，检查MD5值，MD5值正确则标记为文件已完整，MD5值错误则开始下载
	 */
	public int startTask(int taskID) throws RemoteException {
		// Checks run in this order: missing task, installing, complete file, free slot, already
		// running. Because the MD5 check comes before the slot check, a complete file is reported
		// as TASK_DOWNLOAD_FILE_EXIST_ERROR even when every slot is busy, and nextTask relies on
		// that code to install it.
		try {
			TaskInfo info = mTaskList.findTaskInfo(taskID);
			Lock lock = mTaskList.getLock(taskID);
			if (info == null) {
				return TaskState.TASK_NOT_EXIST_ERROR;
			}
			if (info.getState() == TaskState.STATE_INSTALL) {
				return TaskState.TASK_INSTALL_ERROR;
			}
			// 检查MD5值
			String filepathString = info.getDownFile();
			if (info.getMD5().equalsIgnoreCase(Utils.getMD5(filepathString))) {
				info.setState(TaskState.STATE_DOWNLOAD_FINISH);
				return TaskState.TASK_DOWNLOAD_FILE_EXIST_ERROR;
			}
			// 检查正在下载的数量
			if (getDownloadingTaskNum() >= mDownloadingMax) {
				// With the default maximum of 1 and one Downloader in the map, 1 >= 1 so the call
				// returns here. After releaseAllTask sets the maximum to 0, every start that gets
				// this far returns here.
				return TaskState.TASK_BEYOND_MAX_ERROR;
			}

			// Reached only when a slot is free. A paused task still holds its Downloader and gets
			// TASK_STARTED_ERROR; resuming goes through pauseCurTask.
			if (mDownloadingMap.containsKey(info.getTaskID())) {
				// 任务已经在下载
				return TaskState.TASK_STARTED_ERROR;
			}

			// The map entry and state 4 are set before start(), so the thread's first message
			// finds the task already counted.
			Downloader downloader = new Downloader(info, downHandler,
					mContext, lock);
			mDownloadingMap.put(info.getTaskID(), downloader);
			info.setState(TaskState.STATE_DOWNLOAD);
			downloader.start();
			return TaskState.TASK_OK;
		} catch (Exception e) {
			return TaskState.TASK_COMMON_ERROR;
		}

	}

	/**
	 * Puts the task back to state 2 even when no Downloader is mapped, and in that case sends no
	 * callback. A task in state 7 is left untouched.
	 */
	public void stopTask(int taskID) {
		try {
			TaskInfo info = mTaskList.findTaskInfo(taskID);
			if (info == null) {
				return;
			}
			if (info.getState() == TaskState.STATE_INSTALL)
				return;
			info.setState(TaskState.STATE_QUEUE);

			Downloader downloader = mDownloadingMap.get(info.getTaskID());
			if (downloader == null) {
				return;
			}
			downloader.stopDownload();

			// Removing the entry frees a slot, but nextTask is not called here.
			mDownloadingMap.remove(info.getTaskID());
			// 51: 已停止
			if (mCb != null) {
				mCb.notifyTaskOperation(TaskState.TASK_OP_STOP, info);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 当前仅仅提供暂停和开启两个功能
	 */
	public int pauseCurTask(int taskID, boolean pause) {
		// true pauses the mapped Downloader and sets state 3; false restarts it and sets 4. Both
		// keep the map entry, so a paused task still uses a slot. Any exception is ignored and
		// TASK_OK is returned.
		try {
			TaskInfo info = mTaskList.findTaskInfo(taskID);
			if (info == null) {
				return TaskState.TASK_NOT_EXIST_ERROR;
			}
			if (info.getState() == TaskState.STATE_INSTALL) {
				return TaskState.TASK_INSTALL_ERROR;
			}
			Downloader downloader = mDownloadingMap.get(info.getTaskID());
			if (downloader == null) {
				return TaskState.TASK_NOT_EXIST_ERROR;
			} else {
				if (pause) {
					downloader.pauseDownload();
					info.setState(TaskState.STATE_PAUSE);
				} else {
					downloader.restartDownload();
					info.setState(TaskState.STATE_DOWNLOAD);
				}
			}

		} catch (Exception e) {
		}
		return TaskState.TASK_OK;

	}

	/**
	 * Returns 0 when the task is unlisted or has no Downloader, so a waiting task and a task at
	 * the very start read the same.
	 */
	public float getProgress(int taskID) {
		try {
			Downloader downloader = getDownloader(taskID);
			if (downloader != null) {
				return downloader.getDownProgress(taskID);
			} else {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the task's own state, or STATE_UNKNOWN when the ID is not listed or the lookup
	 * throws.
	 */
	public int getTaskState(int taskID) {
		try {
			// 1: 队列不存在
			if (mTaskList == null) {
				return TaskState.STATE_UNQUEUE;
			}
			TaskInfo task = mTaskList.findTaskInfo(taskID);
			if (task != null) {
				return task.getState();
			}
		} catch (Exception e) {
		}
		// 8: 其它状态
		return TaskState.STATE_UNKNOWN;
	}

	/**
	 * Later notifications use this callback; the receivers only get it on the next installApp or
	 * uninstallApp.
	 */
	public void setCallback(IDownloadCallback cb) {
		mCb = cb;
	}

	/**
	 * nextTask walks this list by index.
	 */
	public List<TaskInfo> getTasks() {
		return mTaskList.getList();
	}

	/**
	 * Picks one of three Launcher paths: the market's own package uses install; for others, an
	 * installed system app goes to installSilentTV and any other app, installed or not, to
	 * installSilent. Both receivers are first given the current callback.
	 */
	public void installApp(String packagename, String downFile, boolean isSelf) {
		try {
			packageBr.setCallback(mCb);
			mSilentReceiver.setCallback(mCb);
			if (isSelf) {
				Launcher.install(downFile, mContext);
			} else {

				if (isExist(mContext, packagename)) {
					if (isSystemApp(mContext, packagename)) {
						Launcher.installSilentTV(downFile, mContext);
					} else {
						Launcher.installSilent(downFile, mContext);
					}
				} else {
					Launcher.installSilent(downFile, mContext);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void uninstallApp(String packageName) {
		try {
			packageBr.setCallback(mCb);
			mSilentReceiver.setCallback(mCb);
			Launcher.uninstall(mContext, packageName);
		} catch (Exception e) {
		}

	}

	/**
	 * Returns null if the query throws, including when mDb is null after releaseAllTask.
	 */
	public List<MyDownInfo> getMyDownInfos() {
		try {
			return mDb.getMyDownInfos();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Counts every mapped Downloader, paused ones included; this is what the slot limit is
	 * compared against.
	 */
	public int getDownloadingTaskNum() {
		try {
			return mDownloadingMap.size();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * No bound check: 0 or a negative value makes every start that reaches the slot check return
	 * TASK_BEYOND_MAX_ERROR.
	 */
	public void setDownloadingTaskMax(int max) {
		mDownloadingMax = max;
	}

	public TaskInfo getTaskInfoByID(int taskID) {
		try {
			return mTaskList.findTaskInfo(taskID);

		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Closes and drops the database first, which makes the Handler ignore later messages, then
	 * asks every Downloader to stop and sets the maximum to 0 so no new download can start. The
	 * waiting list itself is kept.
	 */
	public void releaseAllTask() {
		try {
			if (mDb != null) {
				mDb.closeDB();
				mDb = null;
			}
			Set<Entry<Integer, Downloader>> downArray = mDownloadingMap
					.entrySet();
			Iterator<Entry<Integer, Downloader>> it = downArray.iterator();
			if (it != null) {
				while (it.hasNext()) {
					final Entry<Integer, Downloader> entry = it.next();
					final Downloader delThread = entry.getValue();
					delThread.stopDownload();
				}

			}
			mDownloadingMax = 0;
			mDownloadingMap.clear();
		} catch (Exception e) {

		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs the same release when the object is garbage collected.
		releaseAllTask();
		super.finalize();
	}

	/**
	 * 设置下载速度（未实现）
	 * 
	 * @param maxSpeed
	 */
	public void setTotalSpeed(int maxSpeed) {
	}

	/**
	 * 获取总下载速度（未实现，始终返回-1）
	 * 
	 * @return
	 */
	public int getTotalSpeed() {
		return -1;
	}

	/**
	 * Maps an error code to a localized string, the negated HTTP statuses to their matching
	 * resources and any unlisted code to the unknown-error text. Returns null only if getString
	 * throws.
	 */
	private String getErrorDescription(int errorCode) {
		String des = null;
		try {
			switch (errorCode) {
			case TaskState.TASK_COMMON_ERROR:
				des = mContext.getString(R.string.download_common_error);
				break;
			case TaskState.DOWNLOAD_CREATE_FILE_ERROR:
				des = mContext.getString(R.string.download_create_file_error);
				break;
			case TaskState.TASK_EXIST_ERROR:
				des = mContext.getString(R.string.download_exist_error);
				break;
			case TaskState.TASK_NOT_EXIST_ERROR:
				des = mContext.getString(R.string.download_not_exist_error);
				break;
			case TaskState.TASK_BEYOND_MAX_ERROR:
				des = mContext.getString(R.string.download_beyond_max_error);
				break;
			case TaskState.TASK_STARTED_ERROR:
				des = mContext.getString(R.string.download_started_error);
				break;
			case TaskState.DOWNLOAD_TASK_NOT_EXIST_ERROR:
				des = mContext.getString(R.string.download_task_not_exist_error);
				break;
			case TaskState.DOWNLOAD_NET_INTERRUPTED_ERROR:
				des = mContext
						.getString(R.string.download_net_interrupte_error);
				break;
			case TaskState.DOWNLOAD_FETCH_DATA_ERROR:// 数据获取异常
				des = mContext.getString(R.string.download_fetch_data_error);
				break;
			case TaskState.DOWNLOAD_SERVER_RESPONSE_ERROR:// 服务器异常
				des = mContext
						.getString(R.string.download_server_response_error);
				break;
			case TaskState.DOWNLOAD_FILE_SIZE_ERROR:// 下载文件大小异常
				des = mContext.getString(R.string.download_file_size_error);
				break;
			case TaskState.DOWNLOAD_FETCH_FILE_SIZE_ERROR:// 数据获取长度太短，数据获取异常
				des = mContext
						.getString(R.string.download_fetch_file_size_error);
				break;
			case TaskState.DOWNLOAD_MD5_ERROR:// MD5值异常
				des = mContext.getString(R.string.download_md5_error);
				break;
			case TaskState.DOWNLOAD_INTERRUPTED_ERROR:
				des = mContext.getString(R.string.download_interrupte_error);
				break;
			// http错误
			case -201:
				// 201 Created
				des = mContext.getString(R.string.download_HTTP_CREATED);
				break;
			case -202:
				// 202 Accepted
				des = mContext.getString(R.string.download_HTTP_ACCEPTED);
				break;
			case -203:
				// 203 Non-Authoritative Information
				des = mContext
						.getString(R.string.download_HTTP_NOT_AUTHORITATIVE);
				break;
			case -204:
				// 204 No Content
				des = mContext.getString(R.string.download_HTTP_NO_CONTENT);
				break;
			case -205:
				// 205 Reset Content
				des = mContext.getString(R.string.download_HTTP_RESET);
				break;
			case -206:
				// 206 Partial Content
				des = mContext.getString(R.string.download_HTTP_PARTIAL);
				break;
			case -300:
				// 300 Multiple Choices
				des = mContext.getString(R.string.download_HTTP_MULT_CHOICE);
				break;
			case -301:
				// 301 Moved Permanently
				des = mContext.getString(R.string.download_HTTP_MOVED_PERM);
				break;
			case -302:
				// 302 Moved Temporarily
				des = mContext.getString(R.string.download_HTTP_MOVED_TEMP);
				break;
			case -303:
				// 303 See Other
				des = mContext.getString(R.string.download_HTTP_SEE_OTHER);
				break;
			case -304:
				// 304 Not Modified
				des = mContext.getString(R.string.download_HTTP_NOT_MODIFIED);
				break;
			case -305:
				// 305 Use Proxy
				des = mContext.getString(R.string.download_HTTP_USE_PROXY);
				break;
			case -400:
				// 400 Bad Request
				des = mContext.getString(R.string.download_HTTP_BAD_REQUEST);
				break;
			case -401:
				// 401 Unauthorized
				des = mContext.getString(R.string.download_HTTP_UNAUTHORIZED);
				break;
			case -402:
				// 402 Payment Required
				des = mContext
						.getString(R.string.download_HTTP_PAYMENT_REQUIRED);
				break;
			case -403:
				// 403 Forbidden
				des = mContext.getString(R.string.download_HTTP_FORBIDDEN);
				break;
			case -404:
				// 404 Not Found
				des = mContext.getString(R.string.download_HTTP_NOT_FOUND);
				break;
			case -405:
				// 405 Method Not Allowed
				des = mContext.getString(R.string.download_HTTP_BAD_METHOD);
				break;
			case -406:
				// 406 Not Acceptable
				des = mContext
						.getString(R.string.download_HTTP_NOT_ACCEPTABLE);
				break;
			case -407:
				// 407 Proxy Authentication Required
				des = mContext.getString(R.string.download_HTTP_PROXY_AUTH);
				break;
			case -408:
				// 408 Request Timeout
				des = mContext
						.getString(R.string.download_HTTP_CLIENT_TIMEOUT);
				break;
			case -409:
				// 409 Conflict
				des = mContext.getString(R.string.download_HTTP_CONFLICT);
				break;
			case -410:
				// 410 Gone
				des = mContext.getString(R.string.download_HTTP_GONE);
				break;
			case -411:
				// 411 Length Required
				des = mContext
						.getString(R.string.download_HTTP_LENGTH_REQUIRED);
				break;
			case -412:
				// 412 Precondition Failed
				des = mContext.getString(R.string.download_HTTP_PRECON_FAILED);
				break;
			case -413:
				// 413 Request Entity Too Large
				des = mContext
						.getString(R.string.download_HTTP_ENTITY_TOO_LARGE);
				break;
			case -414:
				// 414 Request-URI Too Long
				des = mContext.getString(R.string.download_HTTP_REQ_TOO_LONG);
				break;
			case -415:
				// 415 Unsupported Media Type
				des = mContext
						.getString(R.string.download_HTTP_UNSUPPORTED_TYPE);
				break;
			case -500:
				// 500 Internal Error
				des = mContext.getString(R.string.download_HTTP_INTERNAL_ERROR);
				break;
			case -501:
				// 501 Not Implemented
				des = mContext
						.getString(R.string.download_HTTP_NOT_IMPLEMENTED);
				break;
			case -502:
				// 502 Bad Gateway
				des = mContext.getString(R.string.download_HTTP_BAD_GATEWAY);
				break;
			case -503:
				// 503 Service Unavailable
				des = mContext.getString(R.string.download_HTTP_UNAVAILABLE);
				break;
			case -504:
				// 504 Gateway Timeout
				des = mContext
						.getString(R.string.download_HTTP_GATEWAY_TIMEOUT);
				break;
			case -505:
				// 505 HTTP Version Not Supported
				des = mContext.getString(R.string.download_HTTP_VERSION);
				break;
			case TaskState.DOWNLOAD_DNS_ERROR:
				des = mContext.getString(R.string.download_dns_error);
				break;
			case TaskState.DOWNLOAD_BAD_URL_ERROR:
				des = mContext.getString(R.string.download_bad_url_error);
				break;
			case TaskState.DOWNLOAD_NO_SPACE_ERROR:
				des = mContext.getString(R.string.download_no_space_error);
				break;
			case TaskState.DOWNLOAD_FILE_NOT_FOUND_ERROR:
				des = mContext
						.getString(R.string.download_file_not_found_error);
				break;
			// 安装错误
			case TaskState.INSTALL_INSUFFICIENT_STORAGE_ERROR:
				des = mContext
						.getString(R.string.install_insufficient_storage);
				break;
			case TaskState.INSTALL_INVALID_APK_ERROR:
				des = mContext.getString(R.string.install_invalid_apk);
				break;
			case TaskState.INSTALL_INCONSISTENT_CERTIFICATES_ERROR:
				des = mContext
						.getString(R.string.install_inconsistent_certificates);
				break;
			case TaskState.INSTALL_OLDER_SDK_ERROR:
				des = mContext.getString(R.string.install_older_sdk);
				break;
			case TaskState.INSTALL_CPU_ABI_INCOMPATIBLE_ERROR:
				des = mContext
						.getString(R.string.install_cpu_abi_incompatible);
				break;
			default:
				des = mContext.getString(R.string.download_unknow_error);
				break;
			}
		} catch (Exception e) {
		}
		return des;
	}

	/**
	 * 开启下一个任务，文件已完整的任务延时后直接安装
	 */
	public void nextTask() {
		// Walks the list in order, skips states 4 and 6, and calls startTask on each other task
		// until the slots are full. With a maximum of 1 and tasks [A state 6, B state 2, C state
		// 2], A is skipped, B starts, the count reaches 1 and the loop stops before C. An empty
		// list only triggers System.gc(); a null list throws and the catch ends the call.
		try {
			List<TaskInfo> tasks = this.getTasks();
			if (tasks != null && tasks.size() == 0)
				System.gc();
			else
				for (int i = 0; i < tasks.size(); i++) {
					TaskInfo task = tasks.get(i);
					if (task.getState() != TaskState.STATE_DOWNLOAD
							&& task.getState() != TaskState.STATE_ERROR) {
						// A task whose file already matches stays in state 5 for 2000 ms, is then
						// set to 7 and installed on its own thread. It takes no slot, so the walk
						// continues.
						if (startTask(task.getTaskID()) == TaskState.TASK_DOWNLOAD_FILE_EXIST_ERROR) {
							final TaskInfo temp = task;
							new Thread() {
								@Override
								public void run() {
									super.run();
									try {
										sleep(2000);
										temp.setState(TaskState.STATE_INSTALL);
										installApp(temp.getPackagename(),
												temp.getDownFile(),
												temp.isMarketSelf());
									} catch (Exception e) {
									}
								}
							}.start();
						}
						// Checked after each attempt, so tasks that fail to start for other
						// reasons, such as state 7 or TASK_STARTED_ERROR, do not stop the walk.
						if (getDownloadingTaskNum() >= mDownloadingMax) {
							break;
						}
					}
				}
		} catch (Exception e) {

		}
	}

	/**
	 * True only when an active network exists and reports connected; any failure counts as
	 * offline.
	 */
	private boolean checkNetwork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if ((networkInfo != null) && networkInfo.isConnected()) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * getPackageInfo throws for a package that is not installed, and the catch turns that into
	 * false.
	 */
	private boolean isExist(Context context, String packageName) {
		boolean flag = false;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * True when the installed app's flags include FLAG_EXTERNAL_STORAGE; false if the package is
	 * not installed.
	 */
	public static boolean isInstallSD(Context context, String packageName) {
		boolean flag = false;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Tests FLAG_SYSTEM on the installed app; a missing package gives false, and installApp only
	 * calls this after isExist.
	 */
	public static boolean isSystemApp(Context context, String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

}
