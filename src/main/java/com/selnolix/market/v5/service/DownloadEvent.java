/*
 * Listener for download-service events, given to Download.setDownloadEvent; Download calls each
 * method after its own bookkeeping and swallows anything it throws.
 */
package com.selnolix.market.v5.service;

import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskResult;

public interface DownloadEvent {
	public void notifyUninstallFinish(String pkgName, int taskID);

	public void notifyInstallFinish(String pkgName, int taskID);

	public void notifyTaskOperation(int opt, TaskInfo task);

	public void notifyDownloadStart(TaskInfo task);

	public void notifyError(TaskInfo task, int error, String err);

	public void notifyDownloadFinish(TaskResult taskResult);
}
