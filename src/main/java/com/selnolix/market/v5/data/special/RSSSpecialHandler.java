/*
 * Turns a special-topic XML reply into a SpecialRes. startElement maps each tag's local name to a
 * state, characters collects text in buffer, and endElement trims that text and stores it
 * according to the state, then resets the state to 0. Each closing app tag appends the commodity
 * being built, replacing it with the pooled copy when CommodityPool has one that is not a summary.
 * At endDocument the SpecialRes goes to the callback first, then its icon URLs are queued for
 * Cache.
 */
package com.selnolix.market.v5.data.special;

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

public class RSSSpecialHandler extends DefaultHandler {
		
	/**
	 * State codes set by startElement; endElement has no case for RSS_TOTAL or RSS_APP, so text of
	 * total and app tags is discarded.
	 */
	final int RSS_SUCCESS = 1;
	final int RSS_TOTAL = 2;
	final int RSS_SERVER_ADDR= 3;
	final int RSS_SPECIALNAME=4;
	final int RSS_DESCRIPTION=5;
	final int RSS_SPECIAL_PIC_URL=6;
	final int RSS_UPDATEDATE=7;
	final int RSS_APP=8;
	final int RSS_APPID=9;
	final int RSS_APPNAME=10;
	final int RSS_ICONURL=11;
	final int RSS_GRADE=12; 
	String lastElementName  ="";

	private SpecialRes mData;
	private Context mContext;
	private ISpecialCallback mCallback;
	/**
	 * Commodity being filled between an app start tag and its end tag. Child tags seen before any
	 * app find it null, and the resulting NullPointerException is swallowed by that case's catch.
	 */
	private CommodityRes mAppData;
	/**
	 * Prefix for relative image paths; if serveraddr has not appeared before pic or icon,
	 * concatenation yields text starting with "null".
	 */
	private String mServerAddr;
         
	/**
	 * State 0 means the collected text is not stored anywhere.
	 */
	int currentstate=0;
	/**
	 * Created in startDocument, which SAX calls before any other event.
	 */
	private StringBuffer buffer;
  
	public RSSSpecialHandler(Context c, String id, ISpecialCallback callback) {
		mContext = c;
		mCallback = callback;
		
		// The id comes from the caller because nothing in the parsed reply sets it.
		mData = new SpecialRes();
		mData.setID(id);
	}
	
	@Override
	public void startDocument()throws SAXException{
		buffer=new StringBuffer();
	}

	@Override
	public void endDocument()throws SAXException{
		mCallback.data(mData);
		
		// Runs after the callback has the data, queuing the special's and commodities' icons.
		cache(mData);
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		if (localName.equals("result"))
		{
			currentstate=0;
		}
		else if(localName.equals("successful"))
		{
			currentstate=RSS_SUCCESS;
		}
		else if(localName.equals("total"))
		{
			currentstate=RSS_TOTAL;
		}
		else if(localName.equals("serveraddr"))
		{
			currentstate=RSS_SERVER_ADDR;
		}
		else if(localName.equals("name"))
		{
			currentstate=RSS_SPECIALNAME;
		}
		else if(localName.equals("short_desc"))
		{
			currentstate=RSS_DESCRIPTION;
		}
		else if(localName.equals("pic"))
		{
			currentstate=RSS_SPECIAL_PIC_URL;
		}
		else if(localName.equals("update_date"))
		{
			currentstate=RSS_UPDATEDATE;
		}
		else if(localName.equals("app"))
		{
			currentstate=RSS_APP;
			// A fresh object per app tag, so fields of one app never leak into the next.
			mAppData = new CommodityRes();
		}
		else if(localName.equals("appid"))
		{
			currentstate=RSS_APPID;
		}
		else if(localName.equals("appname"))
		{
			currentstate=RSS_APPNAME;
		}
		else if(localName.equals("icon"))
		{
			currentstate=RSS_ICONURL;
		}
		else if(localName.equals("official_grade"))
		{
			currentstate=RSS_GRADE;
		}
		else {
			// Unknown tags reset the state so their text is dropped.
			currentstate=0;
		}
	} 
 
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// The element's whole text loses its outer whitespace; the parser's pieces of it keep theirs.
		buffer.replace(0, buffer.length(), buffer.toString().trim());

		switch (currentstate)
		{
		case RSS_SUCCESS:
			currentstate=0;
			break;
		case RSS_SERVER_ADDR:
		{
			try{
				mServerAddr=buffer.toString();
				
				if( !mServerAddr.substring(mServerAddr.length()-1).equals("/"))
				{
					mServerAddr=mServerAddr+"/";
				}

			}
			catch(Exception e)
			{

			}
			currentstate=0;
			break;
		}
		case RSS_SPECIALNAME:
		{
			try{
				mData.setName(buffer.toString());
			}
			catch(Exception e)
			{
		
			}
			currentstate=0;
			break;
		}
		case RSS_DESCRIPTION:
		{
			try{
				mData.setDescription(buffer.toString());
			}
			catch(Exception e)
			{
		
			}
			currentstate=0;
			break;
		}
		case RSS_SPECIAL_PIC_URL:
		{
			try{
				String url = buffer.toString();
				if (url.substring(0, 1).equals("/"))
				{  
					url= url.substring(1);
				}
				
				mData.setIconURL(mServerAddr+url);
			}
			catch(Exception e)
			{
		
			}
			currentstate=0;
			break;
		}
		case RSS_UPDATEDATE:
		{
			try{
				// Keeps only the text before the first space, dropping anything after it.
				String a[]=buffer.toString().split(" ");		
				mData.setUpdateDate(a[0]);
			}
			catch(Exception e)
			{

			}
			currentstate=0;
			break;
		}
		case RSS_APPID:
		{
			try{
				mAppData.mAppID = buffer.toString();
			}
			catch(Exception e)
			{
		
			}
			currentstate=0;
			break;
		}
		case RSS_APPNAME:
		{
			try{
				mAppData.mAppName = buffer.toString();
			}
			catch(Exception e)
			{
		
			}
			currentstate=0;
			break;
		}
		case RSS_ICONURL:
		{
			try{
				String url = buffer.toString();
				if (url.substring(0, 1).equals("/"))
				{  
					url= url.substring(1);
				}
				
				mAppData.mIconURL = mServerAddr+url;
			}
			catch(Exception e)
			{
		
			}
			currentstate=0;
			break;
		}
		case RSS_GRADE:
		{
			try{
				// Non-numeric grade text leaves mGrade at its previous value.
				mAppData.mGrade = Integer.parseInt(buffer.toString());
			}
			catch(NumberFormatException e) {
				
			}
			catch(Exception e)
			{
		
			}
			currentstate=0;
			break;
		}
		}
		// Clears the text so the next element starts collecting from empty.
		buffer.delete(0, buffer.length());	
        
		// Checked by tag name after the switch, since the state was already reset. Parsed
		// commodities are only looked up in the pool, never added to it; a pooled entry is used
		// only when it holds full, non-summary data.
		if (localName.equals("app"))
        {
			CommodityRes res;        	 
			res = CommodityPool.get(mAppData.mAppID);
			if (res != null && !res.bSummary)
			{
				mAppData = res;
			}

        	mData.putCommodity(mAppData);
        }
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		String theString = new String(ch, start, length);
		// SAX may deliver one element's text in several pieces, so they are appended and only used
		// at endElement.
		buffer.append(theString);
	}
	
	private void cache(SpecialRes data)
	{
		// Returns without queuing anything when no SpecialRes is given.
		if (data == null)
		{
			return;
		}
		
		List<CacheItem> list = new ArrayList<CacheItem>();
		CacheItem item;
		
		// The first item is the special itself with its icon; one COMMODITY item per commodity
		// follows in list order.
		item = new CacheItem();
		item.mID = data.getID();
		item.mType = CacheType.SPECIAL;
		item.mURL = data.getIconURL();
		list.add(item);
		
		for (CommodityRes res : data.getCommodity())
		{			
			item = new CacheItem();
			item.mID = res.mAppID;
			item.mType = CacheType.COMMODITY;
			item.mURL = res.mIconURL;
			
			list.add(item);
		}
		
		// mCallback, being an ICacheCallback, is handed over to receive the cache results.
		Cache.start(CacheType.SPECIAL, list, mCallback);
	}
}
