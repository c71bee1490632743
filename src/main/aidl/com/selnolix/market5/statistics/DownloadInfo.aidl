package com.selnolix.market5.statistics;

parcelable DownloadInfo;
