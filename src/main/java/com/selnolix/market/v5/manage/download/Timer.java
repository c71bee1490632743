/*
 * Background thread that polls the download service for one task's progress every second and
 * passes speed and percent to its cell. It ends when the service returns -1, when progress reaches
 * 100, or when it is interrupted, which also clears bRun.
 */
package com.selnolix.market.v5.manage.download;

import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.service.Download;

public class Timer extends Thread {
	private DownloadCell mCell;
	private TaskInfo mTask;
	private IDownloadService mDownload;
	private int mTaskID;
	private boolean bRun = true;
	private long mDownloadSize = 0;

	private final int WAITTIME = 1000;// 更新频率

	public Timer(DownloadCell cell) {
		mCell = cell;
		mTask = cell.getData();
		mDownload = Download.getIDownloadService();
		mTaskID = mTask.getTaskID();
		mDownloadSize = mTask.getDownSize();
	}

	@Override
	public void run() {
		super.run();
		try {

			while (bRun && !isInterrupted()) {

				float pg = mDownload.getProgress(mTaskID);
				if (pg == -1) {
					return;
				}

				// A size of 0 is read again before the delta is taken, so a first tick that goes
				// from 0 to 4096 bytes reports 0 instead of 4096.
				if (mDownloadSize == 0) {
					mDownloadSize = mTask.getDownSize();
				}

				// Speed is how much the task's downloaded size has grown since the last tick, in
				// bytes per WAITTIME.
				mCell.refreshProgress(mTask.getDownSize() - mDownloadSize, pg);
				mDownloadSize = mTask.getDownSize();

				if (pg >= 100) {
					return;
				}

				sleep(WAITTIME);
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void interrupt() {
		super.interrupt();
		bRun = false;
	}
}
