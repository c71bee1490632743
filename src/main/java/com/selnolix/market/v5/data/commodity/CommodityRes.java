package com.selnolix.market.v5.data.commodity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One app record; bSummary true means only list fields are filled, false means detail data has
 * been loaded.
 */
public class CommodityRes
{
	public String mPostCommand;
	/** 标识 */
	public boolean bSummary;

	// Summary Data
	/* 商品ID */
	public String mAppID;
	/* 商品名称 */
	public String mAppName;
	/* 作者 */
	public String mAuthor;
	/* 价格 */
	public int mPrice;
	/* 缩略图URL */
	public String mIconURL;
	/* 大小 */
	public int mSize;
	/* 描述 */
	public String mDescription;
	/* 下载URL */
	public String mAppURL;
	/* 更新日期 */
	public String mUpdateDate;
	/* 包名 */
	public String mPackageName;
	/* 版本名称 */
	public String mVersionName;
	/* 版本代码 */
	public int mVersionCode;
	/* 评价等级 */
	public int mGrade;
	/* 截图URL */
	public List<String> mSnapshotURL;
	/* 支持的设备 */
	public Set<String> mDevice;
	/* 下载次数 */
	public int mDownloadNum;
	/* 数据创建日期 */
	public String mCreateDate;
	/* 显示顺序 */
	public int mOrderNum;
	/* 评论数 */
	public int mCount;

	// Detail Data
	/* 更新方式 */
	public String mUpgradeType;
	/* 相关列表 */
	public List<CommodityRes> mRelateList;

	/* 更新日期编号 */
	public int mDateNum;
	
	public String mMD5;
	public boolean bReal;
	public boolean bThirdParty;

	public CommodityRes()
	{
		// Summary Data
		bSummary = true;
		// String fields start empty rather than null, so checks like mAppID.equals("") and
		// concatenation need no null guard.
		mAppID = "";
		mAuthor = "";
		mIconURL = "";
		mDescription = "";
		mUpdateDate = "";
		mPackageName = "";
		mVersionName = "";
		bReal = true;
		// Detail Data
		mSnapshotURL = new ArrayList<String>(8);
		mDevice = new HashSet<String>(8);
		// others
		mMD5 = "";
		bThirdParty = false;
	}
}
