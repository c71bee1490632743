package com.selnolix.market5.statistics;

import com.selnolix.market5.statistics.DownloadInfo;

/** The statistics service, as StatisticsService implements it and its clients call it. */
interface IStatistics {
    String printDownloadAccess();
    String printCategoryAccess();
    String printAppAccess();
    String pirntJson();
    void downloadSuccess(in DownloadInfo info);
    void downloadFail(in DownloadInfo info);
    void downloadCancel(in DownloadInfo info);
    void accessCategory(int id, String name);
    void accessApp(int id, String name);
    void clear();
    void setCategoryDoor(boolean door);
    void setAppDoor(boolean door);
    void setDownloadSuccessDoor(boolean door);
    void setDownloadFailDoor(boolean door);
    void setDownloadCancelDoor(boolean door);
    void installSuccess(String pk);
    void installFail(String pk);
}
