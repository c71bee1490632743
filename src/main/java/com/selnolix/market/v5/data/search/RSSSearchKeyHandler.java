/*
 * SAX content handler that reads a response listing search keywords and apps, collecting keywords
 * into a SearchKeyRes and apps into a CommodityRes list. startElement picks a state and creates a
 * fresh item for keyword and app tags, characters collects the text, and endElement stores it.
 * Closing app tags merge each item with CommodityPool, so one object per app ID is shared. At
 * document end both results go to the callback in one call, and then the app icons are queued for
 * caching.
 */
package com.selnolix.market.v5.data.search;

import android.content.Context;

import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSSearchKeyHandler extends DefaultHandler {

	/* parse state machine */
	String lastElementName      = "";
	final int RSS_SUCCESS       = 1;
	final int RSS_SERVER_ADDR   = 2;
	final int RSS_KEYWORD       = 3;
	final int RSS_APP           = 4;
	final int RSS_APPID         = 5;
	final int RSS_NAME          = 6;
	final int RSS_ICONURL       = 7;
	final int RSS_GRADE         = 8;
	
	/**
	 * Reset to 0 after each handled leaf closes, so the closing text of enclosing tags falls to
	 * the default case.
	 */
	int currentstate = 0;
	
	/* context */
	private Context mContext;
	
	/* data */
	private String mServerAddr;
	private SearchKeyItem mKeyData;
	private CommodityRes mAppData;
	private ISearchKeyCallback mCallback;
	private StringBuffer buffer;
	private SearchKeyRes mSearchKeyList;
	private List<CommodityRes> mCommodityList;
	
	/**
	 * constructor
	 */
	public RSSSearchKeyHandler(Context c, ISearchKeyCallback callback) {

		mContext = c;
		mCallback = callback;
		mSearchKeyList = new SearchKeyRes();
		// Both results start empty, so a response with no keyword or app still reports empty
		// collections.
		mCommodityList = new ArrayList<CommodityRes>();
	}
	
	@Override
	public void startDocument() throws SAXException {
		buffer = new StringBuffer();
	}
	
	@Override 
	public void endDocument() throws SAXException {
		
		/* call back data */
		mCallback.data(mSearchKeyList, mCommodityList);
		
		/* cache */
		cache(mCommodityList);
	}
	
	@Override 
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException { 
		
		if (localName.equals("result"))				  {currentstate = 0;} 
		else if (localName.equals("successful"))      {currentstate = RSS_SUCCESS;} 
	    else if (localName.equals("serveraddr"))      {currentstate = RSS_SERVER_ADDR;}
	    else if (localName.equals("keyword"))         {currentstate = RSS_KEYWORD;mKeyData = new SearchKeyItem();}
	    else if (localName.equals("app"))             {currentstate = RSS_APP;mAppData = new CommodityRes();}
	    else if (localName.equals("appid"))           {currentstate = RSS_APPID;}
	    else if (localName.equals("appname"))         {currentstate = RSS_NAME;}
	    else if (localName.equals("icon"))            {currentstate = RSS_ICONURL;}
	    else if (localName.equals("official_grade"))  {currentstate = RSS_GRADE;}
		else                                          {currentstate = 0;}
 	} 
	
	@Override 
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException { 
		// The element's whole text loses its outer whitespace; the parser's pieces of it keep theirs.
		buffer.replace(0, buffer.length(), buffer.toString().trim());
		
		switch (currentstate) {
		default:
			break;
			
		case RSS_SUCCESS:
			currentstate = 0;
			break;
			
		case RSS_SERVER_ADDR:
			try {
				mServerAddr = buffer.toString();
				if (! mServerAddr.substring(mServerAddr.length()-1).equals("/")) {
					mServerAddr += "/";
				}
			} catch (Exception e) {}
			currentstate = 0;
			break;
			
		case RSS_KEYWORD:
			// Each closing keyword sets the item's text and hands the item to mSearchKeyList.put.
			try {

				/* parser key word */
				mKeyData.mKeyWord = buffer.toString();
				
				/* insert data */
				mSearchKeyList.put(mKeyData);
			} catch (Exception e) {}
			currentstate = 0;
			break;
			
		case RSS_APPID:
			try {
				mAppData.mAppID = buffer.toString();
			} catch (Exception e) {}
			currentstate = 0;
			break;
			
		case RSS_NAME:
			try {
				mAppData.mAppName = buffer.toString();
			} catch (Exception e) {}
			currentstate = 0;
			break;
			
		case RSS_ICONURL:
			try {
				String url = buffer.toString();
				if (url.substring(0, 1).equals("/")) {
					url = url.substring(1);
				}
				mAppData.mIconURL = mServerAddr + url;
			} catch (Exception e) {}
			currentstate = 0;
			break;
			
		case RSS_GRADE:
			try {
				// Grade text that does not parse leaves mGrade unchanged.
				mAppData.mGrade = Integer.parseInt(buffer.toString());
			} catch (NumberFormatException e) {
			} catch (Exception e) {}
			currentstate = 0;
			break;
		}
		
		buffer.delete(0, buffer.length());
		
		if (localName.equals("app")) {
			
			try {

				CommodityRes res = CommodityPool.get(mAppData.mAppID);
				// A new ID enters the pool as parsed. A summary entry takes the parsed name, icon
				// and grade and replaces the parsed item, while a full entry is used as it is.
				if (res == null) {
					CommodityPool.put(mAppData.mAppID, mAppData);
				} else {
					if (res.bSummary) {
						res.mAppName = mAppData.mAppName;
						res.mIconURL = mAppData.mIconURL;
						res.mGrade   = mAppData.mGrade;
						mAppData = res;
					} else {
						mAppData = res;
					}
				}
				
				// Any exception while merging skips adding the item.
				mCommodityList.add(mAppData);
			} catch (Exception e) {}
		}
	} 
	
	@Override 
	public void characters(char[] ch, int start, int length) {
	
		String theString = new String(ch,start,length);
		buffer.append(theString);
	}
	
	/**
	 * Parses an integer and returns 0 for null or non-numeric text, so "12" gives 12 and "x" gives
	 * 0.
	 */
	public int StringtoInt(String value) {
		
		int iresult = 0;
		
		try {
			iresult = Integer.parseInt(value);
		} catch (Exception ex) {}
		
		return iresult;
	}

	/**
	 * method: cache
	 * description: 缓存
	 */
	private void cache(List<CommodityRes> data) {
		
		// Unlike the search handler, this passes an empty list to Cache.start too; each item
		// carries the app ID and icon URL.
		if (data != null) {
			
			List<CacheItem> list = new ArrayList<CacheItem>();
			
			for (CommodityRes res : data) {
				CacheItem item = new CacheItem();
				item.mID = res.mAppID;
				item.mType = CacheType.COMMODITY;
				item.mURL = res.mIconURL;
				list.add(item);
			}
			
			Cache.start(CacheType.COMMODITY, list, mCallback);
		}
	}
}
