/*
 * Polls the download service once a second for the task whose ID is the cell's ID, and passes each
 * progress value to the cell from this thread. Polling stops at -1, at 100 or more, after more
 * than 60 zero readings, or on interrupt.
 */
package com.selnolix.market.v5.commodity;

import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.service.Download;

/**
 * 定时器，用于更新单元进度条
 */
public class Timer extends Thread {
    private ICommodityCell mCell;
    private IDownloadService mDownload;
    private boolean bRun = true;
    private final int WAITTIME = 1000;
    private int mTaskID;
    private int mFailCounter = 0;

    /**
     * 构造函数
     * 
     * @param cell
     */
    public Timer(ICommodityCell cell) {
        mCell = cell;
        mDownload = Download.getIDownloadService();
        // The cell ID must parse as an int, or the constructor throws NumberFormatException.
        mTaskID = Integer.parseInt(mCell.getID());
    }

    @Override
    public void run() {
        super.run();
        try {
            while (bRun) {
                if (isInterrupted()) {
                    break;
                }
                float pg = mDownload.getProgress(mTaskID);
                // -1 ends polling without reaching the cell, while 100 is passed to the cell
                // before the loop stops.
                if (pg == -1.0f) {
                    break;
                } else {
                    mCell.refreshProgress(pg);
                }
                if (pg >= 100f) {
                    break;
                }
                // 连接超时
                if (pg == 0.0f) {
                    // The counter is never reset, so the 61st zero reading in total ends polling;
                    // 61 zero readings in a row take about a minute.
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

    @Override
    public void interrupt() {
        super.interrupt();
        // interrupt also breaks a pending sleep; the InterruptedException is caught and run
        // returns.
        bRun = false;
    }
}
