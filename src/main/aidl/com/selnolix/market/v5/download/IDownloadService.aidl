package com.selnolix.market.v5.download;

import com.selnolix.market.v5.download.IDownloadCallback;
import com.selnolix.market.v5.download.MyDownInfo;
import com.selnolix.market.v5.download.TaskInfo;

/** The download service, as DownBinder implements it. */
interface IDownloadService {
    int addTask(in TaskInfo tinfo);
    void delTask(int taskid);
    int startTask(int taskid);
    void stopTask(int taskid);
    float getProgress(int taskid);
    int getTaskState(int taskid);
    void setCallback(IDownloadCallback cb);
    List<TaskInfo> getTasks();
    void installApp(String appName, String appPath, boolean isGN);
    void uninstallApp(String PackageName);
    List<MyDownInfo> getMyDownInfos();
    int getDownloadingTaskNum();
    void setDownloadingTaskMax(int max);
    TaskInfo getTaskInfoByID(int taskID);
    void setTotalSpeed(int totalSpeed);
    int getTotalSpeed();
}
