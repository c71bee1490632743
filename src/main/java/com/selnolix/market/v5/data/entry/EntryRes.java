package com.selnolix.market.v5.data.entry;

/**
 * One parsed adver element from the entry page response; fields stay at their defaults when a tag
 * is missing or fails to parse.
 */
public class EntryRes {

	//位置
	public int	 		mPosition; 
	//名称
	public String		mName;
	//海报地址
	public String 		mIconURL;
	//下载地址
	public String		mAppURL;
	//类型
	public EntryType	mType;
	//对应值
	public String		mIdentification;
	//描述
	public String		mDescription;
	//海报MD5
	public String		mIconMD5;
	//包名
	public String		mPackageName;
	//版本号字符串
	public String		mVersionName;
	//版本号
	public int			mVersionCode;
	//应用大小
	public long			mFileSize;
	//应用MD5
	public String		mAppMD5;
	//应用排序
	public int			mOrder=-1;
	
}
