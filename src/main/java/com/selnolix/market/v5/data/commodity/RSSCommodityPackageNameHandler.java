/*
 * Parses a detail reply looked up by package name and delivers the newest matching app.
 * startElement maps each known tag to a currentstate value, and characters collects text.
 * endElement stores the trimmed text into mData, or, while a relatedapp is open, puts the id,
 * name, icon and grade into mRelateData. Each app element becomes a new record in mDataList, and
 * each relatedapp is merged with CommodityPool into mRelateDataList. endDocument picks the highest
 * version code, attaches the related list, marks the record as detail, reports it, pools it and
 * queues icon caching.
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

public class RSSCommodityPackageNameHandler extends DefaultHandler {

	private List<CommodityRes> mDataList = null;
	private CommodityRes mData = null;
	private CommodityRes mRelateData = null;
	String lastElementName = "";
	/**
	 * The state codes are consecutive ints starting at 1; only their being distinct matters, and
	 * state 0 means text is ignored.
	 */
	final int RSS_SUCCESS = 1;
	final int RSS_SERVERADD = RSS_SUCCESS + 1;
	final int RSS_ID = RSS_SERVERADD+1;
	final int RSS_NAME = RSS_ID + 1;
	final int RSS_VERSIONNAME = RSS_NAME+1;
	final int RSS_VERSIONCODE= RSS_VERSIONNAME+1;
	final int RSS_PACKAGENAME = RSS_VERSIONCODE + 1;
	final int RSS_ICONURL = RSS_PACKAGENAME + 1;
	final int RSS_IMGSNAPSHOT = RSS_ICONURL + 1;
	final int RSS_DOWNLOADURL = RSS_IMGSNAPSHOT + 1;
	final int RSS_DESCRIPTION = RSS_DOWNLOADURL + 1;
	final int RSS_AUTHOR =  RSS_DESCRIPTION+ 1;
	final int RSS_UPDATEDATE = RSS_AUTHOR + 1;
	final int RSS_FILESIZE = RSS_UPDATEDATE + 1;
	final int RSS_GRADE = RSS_FILESIZE + 1;
	final int RSS_DOWNLOADCOUNT = RSS_GRADE + 1;

	final int RSS_MD5 =  RSS_DOWNLOADCOUNT+ 1;
	final int RSS_DEVICE =  RSS_MD5+ 1;
	final int RSS_DEVICEID =  RSS_DEVICE+ 1;
	final int RSS_RELATE_APP =  RSS_DEVICEID+ 1;
	final int RSS_APP =  RSS_RELATE_APP+ 1;

	int currentstate = 0;
	private StringBuffer buffer;

	private Context mContext;
	private ICommoditySingleCallback mCallback;
	private String mServer;
	/**
	 * Related apps from the whole reply collect here and are attached to whichever app endDocument
	 * picks.
	 */
	private List<CommodityRes> mRelateDataList;
	
	public RSSCommodityPackageNameHandler(Context c, String packageName, ICommoditySingleCallback cb)
	{
		mContext=c;
		mCallback=cb;
		mDataList = new ArrayList<CommodityRes>();
		mRelateDataList = new ArrayList<CommodityRes>();
	}
	
	@Override
	public void startDocument() throws SAXException {
		// The buffer is created here, so characters and endElement rely on startDocument running
		// first.
		buffer = new StringBuffer();
	}

	@Override
	public void endDocument() throws SAXException {
		// A reply with no app element reports that the app does not exist.
		if (mDataList.isEmpty())
		{
			mCallback.error(-1, mContext.getString(R.string.portal_error_app_not_exist));
			return;
		}
		//最新的版本
		CommodityRes newest = mDataList.get(0);
		// The strict comparison keeps the earliest app on ties, e.g. version codes 5, 9, 7 give 9;
		// a code that failed to parse stays 0.
		for(CommodityRes info:mDataList)
		{
			if(info.mVersionCode > newest.mVersionCode)
				newest = info;	
		}
		mData = newest;	
		if (mData.mAppID == null || mData.mAppID.equals("")) 
		{
			mCallback.error(-1, mContext.getString(R.string.portal_error_app_not_exist));
		}
		else
		{	
			mData.mRelateList = mRelateDataList;
			mData.bSummary=false;
			// The record is reported before it is pooled and cached, and put keeps any entry
			// already stored under this id.
			mCallback.data(mData);
							
			CommodityPool.put(mData.mAppID, mData);
			cache(mData);
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Unrecognised tags reset the state so their text is dropped.
		if (localName.equals("result"))
			currentstate = 0;
		else if (localName.equals("successful"))
			currentstate = RSS_SUCCESS;
		else if (localName.equals("serveraddr"))
			currentstate = RSS_SERVERADD;
		else if (localName.equals("app"))
		{
			// Each app element starts a fresh record; fields seen before the first one hit a null
			// mData and their catch blocks drop them.
			mData = new CommodityRes();
			currentstate = RSS_APP;
		}
		else if (localName.equals("appid"))
			currentstate = RSS_ID;
		else if (localName.equals("appname"))
		{
			currentstate = RSS_NAME;
		}
		else if (localName.equals("version"))
			currentstate = RSS_VERSIONNAME;
		else if (localName.equals("version_code"))
			currentstate = RSS_VERSIONCODE;
		else if (localName.equals("package"))
		{
			currentstate = RSS_PACKAGENAME;
		}
		else if (localName.equals("icon"))
		{
			currentstate = RSS_ICONURL;
		}
		else if (localName.equals("cutpic"))
			currentstate = RSS_IMGSNAPSHOT;
		else if (localName.equals("description"))
			currentstate = RSS_DESCRIPTION;
		else if (localName.equals("downloadurl"))
			currentstate = RSS_DOWNLOADURL;
		else if (localName.equals("update_date"))
			currentstate = RSS_UPDATEDATE;
		else if (localName.equals("filesize"))
			currentstate = RSS_FILESIZE;
		else if (localName.equals("author"))
			currentstate = RSS_AUTHOR;
		else if (localName.equals("down_count"))
			currentstate = RSS_DOWNLOADCOUNT;
		else if (localName.equals("official_grade"))
			currentstate = RSS_GRADE;
		else if (localName.equals("device"))
			currentstate = RSS_DEVICE;
		else if (localName.equals("id"))
				currentstate = RSS_DEVICEID;
		else if (localName.equals("md5value"))
			currentstate = RSS_MD5;
		else if (localName.equals("relatedapp"))
		{
			// mRelateData stays non-null until this relatedapp ends, which steers id, name, icon
			// and grade to it; the state is left as it was.
			mRelateData = new CommodityRes();
		}
		else
			currentstate = 0;
		
	}

	@Override
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		// The element's whole text loses its outer whitespace; the parser's pieces of it keep theirs.
		buffer.replace(0, buffer.length(), buffer.toString().trim());

		switch (currentstate) {
		case RSS_SUCCESS:
			break;
		case RSS_SERVERADD:
			try {
				mServer = buffer.toString();
				// A server value without a trailing slash gains one so joined paths get one
				// separator; empty text makes substring throw and leaves mServer empty.
				if (!mServer.substring(mServer.length()-1).equals("/"))
				{
					mServer = mServer + "/";
				}
			} catch (Exception e) {

			}
			currentstate = 0;
			break;
		case RSS_APP:
			break;
		case RSS_ID:
			try {
				// Only id, name, icon and grade check mRelateData; every other field always goes
				// to mData, even inside a relatedapp.
				if(mRelateData==null)
					mData.mAppID = buffer.toString();
				else
					mRelateData.mAppID = buffer.toString();
				
			} catch (Exception e) {

			}
			currentstate = 0;
			break;
		case RSS_NAME:
			try {
				if(mRelateData==null)
					mData.mAppName = buffer.toString();
				else
					mRelateData.mAppName = buffer.toString();
			} catch (Exception e) {

			}
			currentstate = 0;
			break;
		case RSS_VERSIONNAME:
			try {
				mData.mVersionName = buffer.toString();
			} catch (Exception e) {

			}
			currentstate = 0;
			break;
		case RSS_VERSIONCODE:
			try {
				// Text that does not parse leaves the code at 0, which loses to any positive code
				// when endDocument picks the newest.
				mData.mVersionCode = Integer.parseInt(buffer.toString());
			} catch (NumberFormatException e) {

			} catch (Exception e) {

			}
			currentstate = 0;
			break;
		case RSS_PACKAGENAME:
			try {
				mData.mPackageName = buffer.toString();
			} catch (Exception e) {

			}
			currentstate = 0;
			break;
		case RSS_ICONURL:
			try {	
				String strIconURL = buffer.toString();
				// A leading slash is dropped before joining, e.g. s/ plus /a.png gives s/a.png.
				// mServer comes from serveraddr, which must come earlier in the reply or the text
				// null is prefixed. Empty text throws at substring, and the field stays unchanged.
				if (strIconURL.substring(0, 1).equals("/"))
					strIconURL = strIconURL.substring(1);
				
				if(mRelateData==null)
					mData.mIconURL = mServer + strIconURL;
				else
					mRelateData.mIconURL = mServer + strIconURL;
			} catch (Exception e) {

			}
			currentstate = 0;
			break;
		case RSS_IMGSNAPSHOT:
		{
			
			try {
				// Each comma-separated path is stripped and prefixed like the icon; an empty piece
				// throws and ends the loop, keeping the paths already added.
				String[] strSnapshotURL = buffer.toString().split(",");
				for (int i = 0; i < strSnapshotURL.length; i++){
					if (strSnapshotURL[i].substring(0, 1).equals("/"))
						strSnapshotURL[i] = strSnapshotURL[i].substring(1);
					mData.mSnapshotURL.add(mServer + strSnapshotURL[i]);
				}
			} catch (Exception e) {

			}
		}
		currentstate = 0;
		break;
		case RSS_DOWNLOADURL:
		try {
			String strDownURL = buffer.toString();
			if (strDownURL.substring(0, 1).equals("/"))
				strDownURL = strDownURL.substring(1);
			mData.mAppURL = mServer + strDownURL;
		} catch (Exception e) {

		}
		currentstate = 0;
		break;
		case RSS_DESCRIPTION:
		{
			try {
				mData.mDescription = buffer.toString();
			} catch (Exception e) {

			}
		}
		currentstate = 0;
		break;
		case RSS_AUTHOR:
		{
			try {
				mData.mAuthor = buffer.toString();
			} catch (Exception e) {

			}
		}
		currentstate = 0;
		break;
		case RSS_UPDATEDATE:
		{
			try {
				mData.mUpdateDate = buffer.toString();
				// getDateNum removes hyphens and parses the remaining digits, giving 0 for
				// anything else.
				mData.mDateNum = getDateNum(mData.mUpdateDate);
			} catch (Exception e) {

			}
		}
		currentstate = 0;
		break;
		case RSS_FILESIZE:
		{
			try {
				mData.mSize = Integer.parseInt(buffer.toString());
			} catch (NumberFormatException e) {

			} catch (Exception e) {

			}
		}
		currentstate = 0;
		break;
		case RSS_GRADE:
		{
			try {
				int nGrade = Integer.parseInt(buffer.toString());
				
				if(mRelateData==null)
					mData.mGrade = nGrade;
				else
					mRelateData.mGrade = nGrade;
			} catch (NumberFormatException e) {

			} catch (Exception e) {

			}
		}
		currentstate = 0;
		break;
		case RSS_DOWNLOADCOUNT:
		{
			try {
				mData.mDownloadNum = Integer.parseInt(buffer.toString());
			} catch (NumberFormatException e) {

			} catch (Exception e) {

			}
		}
		currentstate = 0;
		break;
		case RSS_MD5:
		{
			try {
				mData.mMD5 = buffer.toString();
			} catch (Exception e) {

			}
		}
		currentstate = 0;
		break;
		case RSS_DEVICEID:
		{
			try {
				// The comma-separated device ids go into a set, so repeated ids collapse into one
				// entry.
				String[] strArray = buffer.toString().split(",");
				for (int i = 0; i < strArray.length; i++)
				{
					mData.mDevice.add(strArray[i]);
				}
			} catch (Exception e) {

			}
		}
		currentstate = 0;
		break;
		default:
			break;
		}
		// Because the buffer is cleared at every end tag, at the next end tag it holds all text
		// since this one, including any whitespace before the start tag.
		buffer.delete(0, buffer.length());
		
		if (localName.equals("app"))
		{
			// The record is listed even when its appid is missing; endDocument checks only the one
			// it picks.
			mDataList.add(mData);
		}
		else if (localName.equals("relatedapp"))
		{
			try {
				//做缓存
				CommodityRes res = CommodityPool.get(mRelateData.mAppID);
				
				// There are three cases: a new app is pooled as parsed; a pooled summary takes the
				// parsed name, icon and grade and is used instead; a pooled detail record is used
				// unchanged.
				if(res == null)
				{
					CommodityPool.put(mRelateData.mAppID, mRelateData);
				}
				else if(res.bSummary)
				{
					res.mAppName = mRelateData.mAppName;
					res.mIconURL = mRelateData.mIconURL;
					res.mGrade = mRelateData.mGrade;
					mRelateData = res;
				}
				else
				{
					mRelateData = res;
				}
				
				mRelateDataList.add(mRelateData);
				// Resetting to null sends later fields back to mData.
				mRelateData = null;
			} catch (Exception e) {}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		String theString = new String(ch, start, length);
		
		buffer.append(theString);
	}
	
	public int StringtoInt(String str)
	{
		int iValue = 0;
		try {
			// Returns 0 for text that is not a decimal int, e.g. 12 gives 12 and x gives 0.
			iValue = Integer.parseInt(str);
		} catch (Exception e) {

		}
		return iValue;
	}
	
	private int getDateNum(String strDate)
	{
		int nValue = 0;
		try 
		{
			nValue = Integer.parseInt(strDate.replace("-", ""));
		} 
		catch (Exception e) 
		{

		}	
		return nValue;
	}
	
	private void cache(CommodityRes data)
	{
	  if(data != null){
		  List<CacheItem> listCache = new ArrayList<CacheItem>();
	      CacheItem item;
	      
	      //一级页面
	      item = new CacheItem();
	      // The chosen app's icon comes first, then each related app's icon, all as COMMODITY
	      // items. mRelateList is set in endDocument before the only call here, so the loop never
	      // sees null.
	      item.mID = data.mAppID;
	      item.mType = CacheType.COMMODITY;
	      item.mURL = data.mIconURL;
	      listCache.add(item);
	      
	      //二级页面
	      for(CommodityRes res : data.mRelateList)
	      {
	          item = new CacheItem();
		      item.mID = res.mAppID;
		      item.mType = CacheType.COMMODITY;
		      item.mURL = res.mIconURL;
		      listCache.add(item);
	      }
	      
	      // Cache.start receives the same callback that was given the data.
	      Cache.start(CacheType.COMMODITY, listCache, mCallback);
	      
	    }
	}
}
