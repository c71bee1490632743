package com.selnolix.market.v5.download;

import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskResult;

/** What the download service tells its client about tasks, downloads and installs. */
interface IDownloadCallback {
    void notifyTaskOperation(int op, in TaskInfo info);
    void notifyInstallFinish(in TaskInfo info);
    void notifyUninstallFinish(String packagename, int id);
    void notifyDownloadStart(in TaskInfo info);
    void notifyError(in TaskInfo info, int errCode, String errDes);
    void notifyDownloadFinish(in TaskResult res);
}
