/*
 * Parses the XML detail response for one commodity into a CommodityRes, using the SAX callbacks as
 * a small state machine. startElement maps each element name to a state code, characters collects
 * the element's text in buffer, and endElement trims that text and stores it in the field the
 * state selects. Between the start and end of a relatedapp element, mRelateData is non-null, and
 * the id, name, icon and grade go into that related record instead. endDocument then reports
 * either an error or the finished record, stores it in CommodityPool and queues its icons for
 * caching. startDocument must run first, because it creates buffer.
 */
package com.selnolix.market.v5.data.commodity;

import android.content.Context;

import com.selnolix.market.data.R;
import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * RSS单个商品详细信息
 */
public class RSSCommoditySingleHandler extends DefaultHandler
{
	private Context mContext;
	private ICommoditySingleCallback mCallback;	// 回调接口
	/**
	 * Created in the constructor and filled across the whole parse, so one handler instance serves
	 * exactly one document.
	 */
	private CommodityRes mData = null;			// 商品信息
	/**
	 * Non-null only while inside a relatedapp element. Its null check is what routes the shared
	 * fields to the main record or to the related record.
	 */
	private CommodityRes mRelateData = null;	// 关联商品信息
	private List<CommodityRes> mRelateDataList; // 关联商品列表
	/**
	 * Holds the text seen since the last end tag. It is cleared at every end tag, not at start
	 * tags.
	 */
	private StringBuffer buffer;
	private String mID;// AppID
	/**
	 * Set from serveraddr and always given a trailing slash. Icon, snapshot and download paths are
	 * joined to whatever value it holds when their elements end.
	 */
	private String mServer;// 地址前缀

	// 构造函数
	public RSSCommoditySingleHandler(Context context, String id,
					ICommoditySingleCallback callback)
	{
		mContext = context;
		mID = id;
		mCallback = callback;
		mData = new CommodityRes();
		mRelateDataList = new ArrayList<CommodityRes>();
	}

	// RSS字符串
	String lastElementName = "";

	final int RSS_SUCCESS = 1;		// 成功RSS，SUCCESS
	final int RSS_SERVERADD = 2;	// 地址前缀，SERVERADD
	final int RSS_ID = 3;			// 应用ID，ID
	final int RSS_NAME = 4;			// 应用名称，NAME
	final int RSS_VERSIONNAME = 5;	// 版本名称，VERSIONNAME
	final int RSS_VERSIONCODE = 6;	// 版本号，VERSIONCODE
	final int RSS_PACKAGENAME = 7;	// 包名称，PACKAGENAME
	final int RSS_ICONURL = 8;		// 图标地址，ICONURL
	final int RSS_IMGSNAPSHOT = 9;	// 截图，IMGSNAPSHOT
	final int RSS_DOWNLOADURL = 10;	// 下载地址，DOWNLOADURL
	final int RSS_DESCRIPTION = 11;	// 描述，DESCRIPTION
	final int RSS_AUTHOR = 12;		// 作者，AUTHOR
	final int RSS_UPDATEDATE = 13;	// 更新时间，UPDATEDATE
	final int RSS_FILESIZE = 14;	// 软件大小，FILESIZE
	final int RSS_GRADE = 15;		// 商品评分，GRADE
	final int RSS_DOWNLOADCOUNT = 16;// 商品下载次数，DOWNLOADCOUNT
	final int RSS_MD5 = 17;			// MD5
	final int RSS_DEVICE = 18;		// 设备
	final int RSS_DEVICEID = 19;	// 设备ID
	final int RSS_RELATE_APP = 20;	// 关联应用
	/**
	 * Reset to 0 after almost every stored field, so text from elements that are not recognised is
	 * never written into a record.
	 */
	int currentstate = 0;			// 当前状态

	/**
	 * 开始解析
	 */
	@Override
	public void startDocument() throws SAXException
	{
		buffer = new StringBuffer();
	}

	/**
	 * 结束解析
	 */
	@Override
	public void endDocument() throws SAXException
	{
		// 判断是否存在返回数据，如果存在返回给回调接口
		if (mData.mAppID == null || mData.mAppID.equals(""))
		{
			// A missing or empty appid is treated as "no such app". The record is not pooled or
			// cached in that case.
			mCallback.error(-1, mContext
							.getString(R.string.portal_error_app_not_exist));
		}
		else
		{
			// bSummary false marks this record as holding full details. Summary parsers check this
			// flag before replacing a pooled entry.
			mData.mRelateList = mRelateDataList;
			mData.bSummary = false;
			mCallback.data(mData);// 回调接口回调数据
			// Putting the full record in the pool under its id lets later lookups by id get the
			// detailed version.
			CommodityPool.put(mData.mAppID, mData);// 存入应用池
			cache(mData);// 加入需要缓存的列表
		}
	}

	/**
	 * 开始解析元素
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
					String qName, Attributes atts) throws SAXException
	{
		// Element names are compared by local name. Any name not listed sets the state to 0, so
		// that element's text is dropped.
		if (localName.equals("result"))
		{
			currentstate = 0;
		}
		else if (localName.equals("successful"))
		{
			currentstate = RSS_SUCCESS;
		}
		else if (localName.equals("serveraddr"))
		{
			currentstate = RSS_SERVERADD;
		}
		else if (localName.equals("appid"))
		{
			currentstate = RSS_ID;
		}
		else if (localName.equals("appname"))
		{
			currentstate = RSS_NAME;
		}
		else if (localName.equals("version"))
		{
			currentstate = RSS_VERSIONNAME;
		}
		else if (localName.equals("version_code"))
		{
			currentstate = RSS_VERSIONCODE;
		}
		else if (localName.equals("package"))
		{
			currentstate = RSS_PACKAGENAME;
		}
		else if (localName.equals("icon"))
		{
			currentstate = RSS_ICONURL;
		}
		else if (localName.equals("cutpic"))
		{
			currentstate = RSS_IMGSNAPSHOT;
		}
		else if (localName.equals("description"))
		{
			currentstate = RSS_DESCRIPTION;
		}
		else if (localName.equals("downloadurl"))
		{
			currentstate = RSS_DOWNLOADURL;
		}
		else if (localName.equals("update_date"))
		{
			currentstate = RSS_UPDATEDATE;
		}
		else if (localName.equals("filesize"))
		{
			currentstate = RSS_FILESIZE;
		}
		else if (localName.equals("author"))
		{
			currentstate = RSS_AUTHOR;
		}
		else if (localName.equals("down_count"))
		{
			currentstate = RSS_DOWNLOADCOUNT;
		}
		else if (localName.equals("official_grade"))
		{
			currentstate = RSS_GRADE;
		}
		else if (localName.equals("device"))
		{
			currentstate = RSS_DEVICE;
		}
		else if (localName.equals("id"))
		{
			currentstate = RSS_DEVICEID;
		}
		else if (localName.equals("md5value"))
		{
			currentstate = RSS_MD5;
		}
		else if (localName.equals("relatedapp"))
		{
			// Opening a related app leaves currentstate alone and only starts a fresh related
			// record. The following child elements fill it.
			mRelateData = new CommodityRes();
		}
		else
		{
			currentstate = 0;
		}
	}

	/**
	 * 结束解析元素
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
					throws SAXException
	{
		// The element's whole text loses its outer whitespace; the parser's pieces of it keep theirs.
		buffer.replace(0, buffer.length(), buffer.toString().trim());
		switch (currentstate)
		{
		case RSS_SUCCESS:
			break;
		case RSS_SERVERADD:
			try
			{
				mServer = buffer.toString();
				if (!mServer.substring(mServer.length() - 1).equals("/"))
				{
					mServer = mServer + "/";
				}
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 应用ID处理
		case RSS_ID:
			try
			{
				// Only the id, name, icon and grade are routed by mRelateData. All other fields
				// always go to the main record.
				if (mRelateData == null)
				{
					mData.mAppID = buffer.toString();
				}
				else
				{
					mRelateData.mAppID = buffer.toString();
				}
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 商品名称处理
		case RSS_NAME:
			try
			{
				if (mRelateData == null)
				{
					mData.mAppName = buffer.toString();
				}
				else
				{
					mRelateData.mAppName = buffer.toString();
				}
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 商品版本名称处理
		case RSS_VERSIONNAME:
			try
			{
				mData.mVersionName = buffer.toString();
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 商品版本号处理
		case RSS_VERSIONCODE:
			try
			{
				// If the text is not an integer, the exception is swallowed and mVersionCode keeps
				// its previous value. The same holds for the size, grade and download count below.
				mData.mVersionCode = Integer.parseInt(buffer.toString());
			}
			catch (NumberFormatException e)
			{
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 商品包名称处理
		case RSS_PACKAGENAME:
			try
			{
				mData.mPackageName = buffer.toString();
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 商品图标地址处理
		case RSS_ICONURL:
			try
			{
				String strTmp = buffer.toString();
				if (strTmp.substring(0, 1).equals("/"))
				{
					strTmp = strTmp.substring(1);
				}

				if (mRelateData == null)
				{
					mData.mIconURL = mServer + strTmp;
				}
				else
				{
					mRelateData.mIconURL = mServer + strTmp;
				}
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 截图处理
		case RSS_IMGSNAPSHOT:
			try
			{
				// Snapshot paths arrive comma-separated, so "a.png,/b.png" adds two URLs. An empty
				// piece throws and stops the loop, but the URLs already added stay in the list.
				String[] strTmp = buffer.toString().split(",");
				for (int i = 0; i < strTmp.length; i++)
				{
					String strSnap = strTmp[i];

					if (strSnap.substring(0, 1).equals("/"))
					{
						strSnap = strSnap.substring(1);
					}

					mData.mSnapshotURL.add(mServer + strSnap);

				}
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 下载地址处理
		case RSS_DOWNLOADURL:
			try
			{
				String strTmp = buffer.toString();

				if (strTmp.substring(0, 1).equals("/"))
				{
					strTmp = strTmp.substring(1);
				}

				mData.mAppURL = mServer + strTmp;
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 描述处理
		case RSS_DESCRIPTION:
			try
			{
				mData.mDescription = buffer.toString();
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 作者处理
		case RSS_AUTHOR:
			try
			{
				mData.mAuthor = buffer.toString();
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 更新时间处理
		case RSS_UPDATEDATE:
			try
			{
				mData.mUpdateDate = buffer.toString();
				// The numeric form of the update date is stored alongside the text.
				mData.mDateNum = getDateNum(mData.mUpdateDate);
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 商品大小处理
		case RSS_FILESIZE:
			try
			{
				mData.mSize = Integer.parseInt(buffer.toString());
			}
			catch (NumberFormatException e)
			{
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 商品评分处理
		case RSS_GRADE:
			try
			{
				int iGrade = Integer.parseInt(buffer.toString());

				if (mRelateData == null)
				{
					mData.mGrade = iGrade;
				}
				else
				{
					mRelateData.mGrade = iGrade;
				}
			}
			catch (NumberFormatException e)
			{
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 商品下载次数处理
		case RSS_DOWNLOADCOUNT:
			try
			{
				mData.mDownloadNum = Integer.parseInt(buffer.toString());
			}
			catch (NumberFormatException e)
			{
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// MD5处理
		case RSS_MD5:
			try
			{
				mData.mMD5 = buffer.toString();
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 设备列表处理
		case RSS_DEVICE:
			break;
		case RSS_DEVICEID:
			try
			{
				// Device ids are comma-separated. Each piece is added exactly as it appears,
				// without trimming.
				String[] strTmp = buffer.toString().split(",");
				for (int i = 0; i < strTmp.length; i++)
				{
					mData.mDevice.add(strTmp[i]);
				}
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		default:
			break;
		}

		// Clearing here means the next element's text starts empty. Whitespace between tags that
		// gets collected is removed by the trim at the top of this method.
		buffer.delete(0, buffer.length());

		// 如果结束解析关联商品元素，将关联商品数据存入列表中
		if (localName.equals("relatedapp"))
		{
			try
			{
				// A related app is de-duplicated against the pool. If it is new, the parsed object
				// itself is pooled. If the pool holds a summary, that pooled object receives the
				// fresh name, icon and grade and is used in its place, so anyone holding it sees
				// the update. If the pool holds full details, the pooled object is used and the
				// parsed values are discarded.
				CommodityRes resCommodityRes = CommodityPool
								.get(mRelateData.mAppID);
				// 如果商品列表中不存在将其存入
				if (resCommodityRes == null)
				{
					CommodityPool.put(mRelateData.mAppID, mRelateData);
				}
				// 如果存在并且是摘要，将对应摘要数据更新提供给关联商品
				else
				{
					if (resCommodityRes.bSummary)
					{
						resCommodityRes.mAppName = mRelateData.mAppName;
						resCommodityRes.mIconURL = mRelateData.mIconURL;
						resCommodityRes.mGrade = mRelateData.mGrade;
						mRelateData = resCommodityRes;
					}
					else
					{
						mRelateData = resCommodityRes;
					}
				}
				mRelateDataList.add(mRelateData);
				// Clearing the related record sends any later fields back to the main record.
				mRelateData = null;
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 缓存字符串删除无用的空格字符
	 */
	@Override
	public void characters(char[] ch, int start, int length)
	{
		String theString = new String(ch, start, length);
		buffer.append(theString);
	}

	/**
	 * 字符串转化为int
	 */
	public int StringtoInt(String strTmp)
	{
		// Returns 0 for null or non-numeric input instead of throwing.
		int iResult = 0;
		try
		{
			iResult = Integer.parseInt(strTmp);
		}
		catch (Exception e)
		{
			iResult = 0;
		}
		return iResult;
	}

	/**
	 * 更新日期转换为数字
	 */
	private int getDateNum(String strDateTime)
	{
		int iResult = 0;
		try
		{
			// Dashes are removed and the remaining digits are read as one number, so "12-34"
			// becomes 1234. Non-numeric text, or a value too large for an int, yields 0.
			iResult = Integer.parseInt(strDateTime.replace("-", ""));
		}
		catch (Exception e)
		{
			iResult = 0;
		}
		return iResult;
	}

	/**
	 * 加入需要缓存的列表
	 */
	private void cache(CommodityRes data)
	{
		if (data != null)
		{
			// The first item is the main record's icon, followed by one item per related app, each
			// keyed by its app id. The callback is passed through to Cache.start.
			List<CacheItem> list = new ArrayList<CacheItem>();

			CacheItem item = new CacheItem();
			item.mID = data.mAppID;
			item.mType = CacheType.COMMODITY;
			item.mURL = data.mIconURL;
			list.add(item);

			for (CommodityRes cour : data.mRelateList)
			{
				CacheItem temp = new CacheItem();
				temp.mID = cour.mAppID;
				temp.mType = CacheType.COMMODITY;
				temp.mURL = cour.mIconURL;
				list.add(temp);
			}

			Cache.start(CacheType.COMMODITY, list, mCallback);
		}
	}
}
