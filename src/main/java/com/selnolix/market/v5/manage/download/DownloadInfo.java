package com.selnolix.market.v5.manage.download;

/**
 * Plain holder of task fields; sizes in bytes, mID -1 until assigned.
 */
public class DownloadInfo {

	public int mID = -1;// 任务ID
	public String mName = "";// 任务名称，用来显示
	public String mDate = "";// 日期
	public String mPackage;// 包名
	public int mVersionCode;
	public String mPath = "";// 文件存储路径
	public int mStatus = 0;// 任务状态
	public long mDownloadedSize = 0;// 已下载大小
	public long mSize = 0;// 总的文件大小
	public float mSpeed = 0;// 下载速度
}
