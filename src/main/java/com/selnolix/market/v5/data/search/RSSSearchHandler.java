/*
 * SAX content handler that turns a search result XML response into a fresh list of CommodityRes
 * items. startElement picks a state from the tag, characters collects the text, and endElement
 * stores that text into the current item or into the server address. Each closing app element adds
 * an item, preferring a full, non-summary CommodityPool entry with the same ID over the parsed
 * one. At document end the list goes to the callback, and then its icons are queued for caching.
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

public class RSSSearchHandler extends DefaultHandler {
	
	/* parse state machine */
	String lastElementName      = "";
	final int RSS_SUCCESS       = 1;
	final int RSS_TOTAL         = 2;
	final int RSS_SERVER_ADDR   = 3;
	final int RSS_APP           = 4;
	final int RSS_APPID         = 5;
	final int RSS_NAME          = 6;
	final int RSS_ICONURL       = 7;
	final int RSS_GRADE         = 8;
	
	/**
	 * Reset to 0 after each handled leaf closes, so the text of total, of app and of any enclosing
	 * tag's closing falls to the default case.
	 */
	int currentstate = 0;
	
	/* context */
	private Context mContext;
	
	/* data */
	private CommodityRes mChild;
	private List<CommodityRes> mData;
	private StringBuffer buffer;
	private String mServerAddr;
	private ISearchCallback mCallback;
	
	/**
	 * constructor
	 */
	public RSSSearchHandler(Context c, ISearchCallback callback) {

		mContext = c;
		mCallback = callback;
		// A new list per handler, so each parse reports only its own results.
		mData = new ArrayList<CommodityRes>();
	}
	
	@Override
	public void startDocument() throws SAXException {
		buffer = new StringBuffer();
	}
	
	@Override 
	public void endDocument() throws SAXException {
		
		/* call back data */
		mCallback.data(mData);
		
		/* cache */
		cache(mData);
	}
	
	@Override 
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException { 
		
		if (localName.equals("result"))				  {currentstate = 0;} 
		else if (localName.equals("successful"))      {currentstate = RSS_SUCCESS;} 
	    else if (localName.equals("total"))           {currentstate = RSS_TOTAL;}
	    else if (localName.equals("serveraddr"))      {currentstate = RSS_SERVER_ADDR;}
	    else if (localName.equals("app"))             {currentstate = RSS_APP;mChild = new CommodityRes();}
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
			
		case RSS_APPID:
			try {
				mChild.mAppID = buffer.toString();
			} catch (Exception e) {}
			currentstate = 0;
			break;
			
		case RSS_NAME:
			try {
				mChild.mAppName = buffer.toString();
			} catch (Exception e) {}
			currentstate = 0;
			break;
			
		case RSS_ICONURL:
			try {
				String url = buffer.toString();
				if (url.substring(0, 1).equals("/")) {
					url = url.substring(1);
				}
				mChild.mIconURL = mServerAddr + url;
			} catch (Exception e) {}
			currentstate = 0;
			break;
			
		case RSS_GRADE:
			try {
				// Grade text that does not parse leaves mGrade unchanged.
				mChild.mGrade = Integer.parseInt(buffer.toString());
			} catch (NumberFormatException e) {
			} catch (Exception e) {}
			currentstate = 0;
			break;
		}
		
		// The buffer thus holds only the text since the last end tag.
		buffer.delete(0, buffer.length());
		
		if (localName.equals("app")) {

			CommodityRes res = CommodityPool.get(mChild.mAppID);
			if (res != null) {
				// A summary pool entry is not used; the parsed item is kept and the pool is not
				// updated.
				if (! res.bSummary) {
					mChild = res;
				}
			}

			// Items are added even when their ID is empty or missing.
			mData.add(mChild);
		}
	} 
	
	@Override 
	public void characters(char[] ch, int start, int length) {
	
		String theString = new String(ch,start,length);
		buffer.append(theString);
	}

	/**
	 * method: cache
	 * description: 缓存
	 */
	private void cache(List<CommodityRes> data) {
		
		try {
			
			if (data != null && data.size() > 0) {
				
				List<CacheItem> list = new ArrayList<CacheItem>();
				
				for (CommodityRes res : data) {
					CacheItem item = new CacheItem();
					item.mID = res.mAppID;
					item.mType = CacheType.COMMODITY;
					item.mURL = res.mIconURL;
					list.add(item);
				}
				
				// Queues one COMMODITY cache item per result, keyed by app ID with its icon URL.
				// Nothing is queued for an empty list, and any exception here is swallowed.
				Cache.start(CacheType.COMMODITY, list, mCallback);
			}
		} catch (Exception e) {}
	}
}
