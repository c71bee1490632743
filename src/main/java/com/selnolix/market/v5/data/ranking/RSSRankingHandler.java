/*
 * SAX content handler that turns a ranking XML response into RankingRes rows and appends them to
 * the pool list of one ranking type. startElement picks a state from the tag name, characters
 * collects the text, and endElement stores that text into the current row or into the server
 * address. At document end the whole pool list is sorted by rank and passed to the callback, and
 * then its icons are queued for caching.
 */
package com.selnolix.market.v5.data.ranking;

import android.content.Context;

import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSRankingHandler extends DefaultHandler {
	
	/* parser state machine */
	String lastElementName     = "";
	final int RSS_SUCCESS      = 1;
	final int RSS_TOTAL        = 2;
	final int RSS_SERVER_ADDR  = 3;
	final int RSS_APP          = 4;
	final int RSS_RANKINGID    = 5;
	final int RSS_APPID        = 6;
	final int RSS_NAME         = 7;
	final int RSS_ICONURL      = 8;
	
	/**
	 * Reset to 0 after each handled leaf closes, so the text of total, of app and of any enclosing
	 * tag's closing falls to the default case.
	 */
	int currentstate=0;
	
	/* context */
	private Context mContext;
	
	/* data */
	private RankingRes mChild;
	private String mServerAddr;
	private IRankingCallback mCallback;
	private List<RankingRes> mData;
	private StringBuffer buffer;
	
	/**
	 * constructor
	 */
	public RSSRankingHandler(Context c, String ID, IRankingCallback cb) {
	
		mContext = c;
		mCallback = cb;
		// This is the pool's own list, so rows from this parse join the rows from earlier pages of
		// the same type.
		mData = RankingPool.get(ID);
	}
	
	@Override
	public void startDocument() throws SAXException {
		buffer = new StringBuffer();
	}
	
	@Override
	public void endDocument() throws SAXException {
		
		/* 排序 */
		sort(mData);
		
		/* 回调数据 */
		mCallback.data(mData);
		
		/* cache */
		cache(mData);
	}
	
	@Override 
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException { 
			
		if (localName.equals("result"))				 {currentstate = 0;} 
		else if (localName.equals("successful"))     {currentstate = RSS_SUCCESS;} 
	    else if (localName.equals("total"))          {currentstate = RSS_TOTAL;}
	    else if (localName.equals("serveraddr"))     {currentstate = RSS_SERVER_ADDR;}
	    else if (localName.equals("app"))            {currentstate = RSS_APP;mChild = new RankingRes();}
	    else if (localName.equals("rankid"))         {currentstate = RSS_RANKINGID;}
	    else if (localName.equals("appid"))          {currentstate = RSS_APPID;}
	    else if (localName.equals("appname"))        {currentstate = RSS_NAME;}
	    else if (localName.equals("icon"))           {currentstate = RSS_ICONURL;}
		else                                         {currentstate = 0;}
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
			
		case RSS_RANKINGID:
			try {
				// Text that does not parse leaves mRank at 0, which sorts before any positive
				// rank.
				mChild.mRank = Integer.parseInt(buffer.toString());
			} catch (Exception e) {}
			currentstate = 0;
			break;
			
		case RSS_APPID:
			try {
				mChild.mID = buffer.toString();
			} catch (Exception e) {}
			currentstate = 0;
			break;
			
		case RSS_NAME:
			try {
				mChild.mName = buffer.toString();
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
		}
		
		// Clearing on each close leaves the buffer with only the text since the last end tag.
		buffer.delete(0, buffer.length());
		
		if (localName.equals("app")) {
			if (mChild.mID != null && ! mChild.mID.equals("")) {
				mData.add(mChild);
			}
		}
	} 
	
	@Override 
	public void characters(char[] ch, int start, int length) {
	
		String theString = new String(ch,start,length);
		buffer.append(theString);
	}
	
	/**
	 * Queues one COMMODITY cache item per row, keyed by ID with its icon URL. It covers the whole
	 * pool list rather than only this page, and nothing is queued when the list is empty.
	 */
	private void cache(List<RankingRes> data) {
		
		if (data != null && data.size() > 0) {
			
			List<CacheItem> list = new ArrayList<CacheItem>();
			
			for (RankingRes res : data) {
				CacheItem item = new CacheItem();
				item.mID = res.mID;
				item.mType = CacheType.COMMODITY;
				item.mURL = res.mIconURL;
				list.add(item);
			}
			
			Cache.start(CacheType.COMMODITY, list, mCallback);
		}
	}
	
	private void sort(List<RankingRes> res) {
		
		try {
			
			Collections.sort(res, new Comparator<RankingRes>() {

				public int compare(RankingRes lhs, RankingRes rhs) {
					// Sorts by ascending rank, so 3, 1, 2 become 1, 2, 3; the shared pool list is
					// reordered in place.
					return (lhs.mRank > rhs.mRank) ? 1: (lhs.mRank < rhs.mRank) ? -1: 0;
				}
	        });
		} catch (Exception e) {}
	}
}
