/*
 * Parses an XML list of commodity summaries into a category. The constructor looks up the category
 * by id in CategoryPool, or creates and pools a leaf category, so the parse fills the pooled
 * instance. Each app element produces a CommodityRes with an id, name, icon URL and grade. When
 * that element ends, a full record already in CommodityPool takes its place, and the result is
 * added to the category. endDocument reports the category through the callback and queues the
 * icons for caching.
 */
package com.selnolix.market.v5.data.commodity;

import android.content.Context;

import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.category.CategoryPool;
import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.CategoryType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * RSS商品摘要信息
 */
public class RSSCommoditySummaryHandler extends DefaultHandler
{
	private Context mContext;
	private CategoryRes mData;
	private ICommoditySummaryCallback mCallback;
	private CommodityRes mChild;
	private StringBuffer buffer;
	private String mServerAddr;// 地址前缀

	// 构造函数
	public RSSCommoditySummaryHandler(Context context, String id,
					ICommoditySummaryCallback callback)
	{
		mContext = context;
		mCallback = callback;
		// Reusing the pooled category means every caller asking for this id shares the same
		// object.
		mData = CategoryPool.get(id);
		if (mData == null)
		{
			mData = new CategoryRes(id, CategoryType.Leaf);
			CategoryPool.put(id, mData);
		}
	}

	// RSS字符串
	String lastElementName = "";

	final int RSS_SUCCESS = 1;// 成功RSS，SUCCESS
	final int RSS_TOTAL = 2;// 返回总数RSS，TOTAL
	final int RSS_SERVER_ADDR = 3;// 地址前缀
	final int RSS_APP = 4;// RSS应用
	final int RSS_APPID = 5;// 应用id
	final int RSS_NAME = 6;// 应用名称
	final int RSS_ICONURL = 7;// 图标地址
	final int RSS_GRADE = 8;// 商品评分
	int currentstate = 0;// 当前分解字符串状态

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
		mCallback.data(mData);
		cache(mData);
	}

	/**
	 * 开始解析元素
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
					String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("result"))
		{
			currentstate = 0;
		}
		else if (localName.equals("successful"))
		{
			currentstate = RSS_SUCCESS;
		}
		else if (localName.equals("total"))
		{
			currentstate = RSS_TOTAL;
		}
		else if (localName.equals("serveraddr"))// 地址前缀
		{
			currentstate = RSS_SERVER_ADDR;
		}
		else if (localName.equals("app"))
		{
			currentstate = RSS_APP;
			// A new child is started for each app. Its fields are filled by the elements that
			// follow, until the app element closes.
			mChild = new CommodityRes();
		}
		else if (localName.equals("appid"))
		{
			currentstate = RSS_APPID;
		}
		else if (localName.equals("appname"))
		{
			currentstate = RSS_NAME;
		}
		else if (localName.equals("icon"))
		{
			currentstate = RSS_ICONURL;
		}
		else if (localName.equals("official_grade"))
		{
			currentstate = RSS_GRADE;
		}
		else
		{
			currentstate = 0;
		}
	}

	/**
	 * 结束解析元素，将自定义的商品数据入CategoryRes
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
			currentstate = 0;
			break;
		// 应用总数处理
		case RSS_TOTAL:
			try
			{
				// Text that is not an integer leaves the category total unchanged.
				mData.setTotal(Integer.parseInt(buffer.toString()));
			}
			catch (Exception e)
			{

			}
			break;
		case RSS_SERVER_ADDR:
			try
			{
				mServerAddr = buffer.toString();
				// A slash is appended only if the address does not already end with one. Empty
				// text throws on substring(-1), which is caught, leaving the prefix as "".
				if (!mServerAddr.substring(mServerAddr.length() - 1).equals("/"))
				{
					mServerAddr = mServerAddr + "/";
				}
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 应用ID处理
		case RSS_APPID:
			try
			{
				mChild.mAppID = buffer.toString();
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 应用名称
		case RSS_NAME:
			try
			{
				mChild.mAppName = buffer.toString();
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		// 图标地址处理
		case RSS_ICONURL:
			try
			{
				String strTmp = buffer.toString();
				if (strTmp.substring(0, 1).equals("/"))
				{
					strTmp = strTmp.substring(1);
				}
				mChild.mIconURL = mServerAddr + strTmp;
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		case RSS_GRADE:
			try
			{
				mChild.mGrade = Integer.parseInt(buffer.toString());
			}
			catch (NumberFormatException e)
			{
			}
			catch (Exception e)
			{
			}
			currentstate = 0;
			break;
		default:
			break;
		}

		buffer.delete(0, buffer.length());

		// 存入商品类别
		if (localName.equals("app"))
		{
			// A pooled record that is not a summary replaces the parsed child, so the category
			// points at the full details. The parsed summary itself is not added to the pool here.
			CommodityRes res = CommodityPool.get(mChild.mAppID);
			if (res != null && !res.bSummary)
			{
				mChild = res;
			}
			mData.putCommodity(mChild);
		}
	}

	/**
	 * 缓存字符串；首尾空格在元素结束时删除
	 */
	@Override
	public void characters(char[] ch, int start, int length)
	{
		String theString = new String(ch, start, length);
		buffer.append(theString);
	}

	/**
	 * 加入需要缓存的列表
	 */
	private void cache(CategoryRes data)
	{
		// An empty category triggers no caching. Otherwise each commodity's icon URL is queued
		// under its app id.
		if (data != null && data.getSize() > 0)
		{
			List<CacheItem> list = new ArrayList<CacheItem>();

			for (CommodityRes cour : data.getCommodity())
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
