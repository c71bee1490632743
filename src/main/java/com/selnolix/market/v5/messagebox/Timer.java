/*
 * Background thread that polls the download service once per second for one task's progress and
 * passes each value to the upgrade dialog. It stops at -1, at 100 or above, on interrupt (sleep
 * then throws and the catch ends the run) or on any other exception.
 */
package com.selnolix.market.v5.messagebox;

import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.service.Download;

public class Timer extends Thread
{
	/*
	 * 变量定义区域
	 */
	private UpgradeMessageBox mCell;

	private int mTaskID;
	
	private IDownloadService mDownload;

	private final int WAITTIME = 1000;

	/*
	 * 构造函数
	 */
	public Timer(UpgradeMessageBox cell)
	{
		mCell = cell;
		
		mDownload = Download.getIDownloadService();
		// The dialog's app ID must parse as an int; a null or non-numeric ID makes the constructor
		// throw.
		mTaskID = Integer.parseInt(mCell.getID());
	}

	public void run()
	{
		super.run();

		try
		{
			while (!isInterrupted())
			{
				float pg = mDownload.getProgress(mTaskID);

				if (pg == -1f)
				{
					break;
				} 
				else
				{
					mCell.refreshProgress(pg);

					if (pg >= 100f)
					{
						break;
					}

					sleep(WAITTIME);
				}
			}
		} catch (Exception e)
		{
		}
	}
}
