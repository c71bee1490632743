/*
 * Polls IDownloadService once a second for one task's progress and passes it to the cell's
 * refreshProgress. It stops when progress is -1 or at least 100, when more than 60 polls return 0,
 * on interrupt, or on any exception. The service and task ID are captured at construction.
 */
package com.selnolix.market.v5.commodity;

import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.service.Download;

public class ProgressThread extends Thread {
	private final int WAITTIME = 1000;

	private IDownloadService mDownload;
	private int mTaskID;
	private ICommodityCell mCell;
	private boolean bRun = true;
	private int mFailCounter = 0;

	public ProgressThread(ICommodityCell cell) {
		mCell = cell;
		mDownload = Download.getIDownloadService();
		mTaskID = Integer.parseInt(mCell.getID());
	}

	public void run() {
		super.run();
		try {
			while (bRun && !isInterrupted()) {

				float pg = mDownload.getProgress(mTaskID);
				if (pg == -1) {
					break;
				}

				mCell.refreshProgress(pg);
				if (pg >= 100) {
					break;
				} else if (pg == 0) {
					// give up after too many polls without progress
					mFailCounter++;
					if (mFailCounter > 60) {
						break;
					}
				}
				sleep(WAITTIME);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Also clears bRun so the loop ends at its next check; an interrupt during sleep throws and
	 * exits through the catch.
	 */
	public void interrupt() {
		super.interrupt();
		bRun = false;
	}
}
