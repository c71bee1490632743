/*
 * Turns the commodity XML response into CommodityRes records. startElement maps each element name
 * to a state code, and characters appends text to one shared buffer. endElement trims that text,
 * stores it in the field of the current record chosen by the state, and clears the buffer. A
 * record opens at a record or appinfo element; when it closes with a nonempty app ID it goes to
 * the template's elementEnd, and non-null results are collected and handed to documentEnd at the
 * end of the document. The total goes to the template's category result, and the server address
 * becomes the prefix for relative URLs.
 */
package com.selnolix.market.v5.data.commodity.template;

import android.content.Context;

import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSCommodityTemplateHandler extends DefaultHandler {

	private Context mContext;
	private ICommodityTemplate mCallback;
	/**
	 * The record being filled, replaced at each record start; before the first one it is null, and
	 * the field setters' exceptions are swallowed by their catches.
	 */
	private CommodityRes mAppData;
	/**
	 * Records accepted by elementEnd, in document order.
	 */
	private List<CommodityRes> mTempList;
	String lastElementName = "";
	/**
	 * State codes chosen in startElement; state 0 makes endElement drop the element's text.
	 */
	final int RSS_SUCCESS = 1;// 成功
	final int RSS_TOTAL = 2;// 总结果数
	final int RSS_SERVERADD = 3;// 服务器的地址
	final int RSS_ID = 4;// ID
	final int RSS_NAME = 5;// 名称
	final int RSS_AUTHOR = 6;// 作者
	final int RSS_GRADE = 7;// 评分
	final int RSS_IMGSNAPSHOT = 10;// 截图的地址
	final int RSS_PRICE = 11;// 价格
	final int RSS_SIZE = 12;// 大小

	final int RSS_DESCRIPTION = 13;// 描述

	final int RSS_PACKAGENAME = 15;
	final int RSS_VERSIONNAME = 16;
	final int RSS_VERSIONCODE = 17;
	final int RSS_ISREAL = 18;
	final int RSS_COUNT = 19;
	final int RSS_ICONURL = 20;
	final int RSS_DOWNLOADURL = 21;
	final int RSS_FILESIZE = 22;
	final int RSS_CREATEDATE = 23;
	final int RSS_UPDATEDATE = 24;
	final int RSS_DEVICE = 25;
	final int RSS_ORDER = 26;
	final int RSS_CMD = 27;
	final int RSS_PIC = 28;
	final int RSS_DOWNLOADCOUNT = 29;
	final int RSS_DEVICEID = 30;
	final int RSS_MD5 = 31;

	final int RSS_UPGRADE_TYPE = 32;
	final int RSS_POST_COMMAND = 33;

	/**
	 * Text gathered since the last endElement; it is created in startDocument, which the parser
	 * calls before any characters.
	 */
	private StringBuffer buffer;
	/**
	 * Set by each startElement and reset to 0 by the next endElement, so when a container closes
	 * after its last child its own text falls to the default case.
	 */
	int currentstate = 0;

	/**
	 * Read when URL elements end, so serveraddr must come earlier in the document for its prefix
	 * to apply.
	 */
	private String mServer;
	/**
	 * Never assigned after initialization; while false, both record and appinfo open and close a
	 * record, and when true only appinfo does.
	 */
	private boolean isSearch = false;

	public RSSCommodityTemplateHandler(Context context, ICommodityTemplate cb) {
		mContext = context;
		mCallback = cb;
		mTempList = new ArrayList<CommodityRes>();
	}

	public void startDocument() throws SAXException {
		buffer = new StringBuffer();
	}

	/**
	 * Calls documentEnd once per completed parse, even with an empty list.
	 */
	public void endDocument() throws SAXException {
		mCallback.documentEnd(mTempList);
	}

	/**
	 * Matches on localName only; result, unknown elements and the record containers all set state
	 * 0.
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("result"))
			currentstate = 0;
		else if (localName.equals("cmd"))
			currentstate = RSS_CMD;
		else if (localName.equals("successful"))
			currentstate = RSS_SUCCESS;
		else if (localName.equals("total"))
			currentstate = RSS_TOTAL;
		else if (localName.equals("serveraddr"))
			currentstate = RSS_SERVERADD;
		else if (localName.equals("record") || localName.equals("appinfo")) {
			if (isSearch) {
				if (localName.equals("appinfo"))
					mAppData = new CommodityRes();
			} else {
				mAppData = new CommodityRes();
			}
			currentstate = 0;
		} else if (localName.equals("appid"))
			currentstate = RSS_ID;
		else if (localName.equals("appname"))
			currentstate = RSS_NAME;
		else if (localName.equals("point"))
			currentstate = RSS_GRADE;
		else if (localName.equals("count"))
			currentstate = RSS_COUNT;
		else if (localName.equals("version"))
			currentstate = RSS_VERSIONNAME;
		else if (localName.equals("code"))
			currentstate = RSS_VERSIONCODE;
		else if (localName.equals("package"))
			currentstate = RSS_PACKAGENAME;
		else if (localName.equals("titlepic"))
			currentstate = RSS_ICONURL;
		else if (localName.equals("cutpic"))
			currentstate = RSS_IMGSNAPSHOT;
		else if (localName.equals("description"))
			currentstate = RSS_DESCRIPTION;
		else if (localName.equals("downloadurl"))
			currentstate = RSS_DOWNLOADURL;
		else if (localName.equals("filesize"))
			currentstate = RSS_FILESIZE;
		else if (localName.equals("author"))
			currentstate = RSS_AUTHOR;
		else if (localName.equals("price"))
			currentstate = RSS_PRICE;
		else if (localName.equals("create_date"))
			currentstate = RSS_CREATEDATE;
		else if (localName.equals("update_date"))
			currentstate = RSS_UPDATEDATE;
		else if (localName.equals("type"))
			currentstate = RSS_ISREAL;
		else if (localName.equals("device"))
			currentstate = RSS_DEVICE;
		else if (localName.equals("orderid"))
			currentstate = RSS_ORDER;
		else if (localName.equals("pic"))
			currentstate = RSS_PIC;
		else if (localName.equals("downcount"))
			currentstate = RSS_DOWNLOADCOUNT;
		else if (localName.equals("id"))
			currentstate = RSS_DEVICEID;
		else if (localName.equals("md5value"))
			currentstate = RSS_MD5;
		else if (localName.equals("upgrade_type"))
			currentstate = RSS_UPGRADE_TYPE;
		else if (localName.equals("post_command"))
			currentstate = RSS_POST_COMMAND;
		else
			currentstate = 0;
	}

	/**
	 * Runs for every closing tag: the buffered text is stored by state, the buffer is cleared, and
	 * only then is a closing record or appinfo offered to elementEnd.
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// The element's whole text loses its outer whitespace; the parser's pieces of it keep theirs.
		buffer.replace(0, buffer.length(), buffer.toString().trim());
		switch (currentstate) {
		case RSS_SUCCESS:
			currentstate = 0;
			break;
		case RSS_TOTAL:
			// Empty or non-numeric totals become 0 through StringtoInt.
			mCallback.getCategoryRes().setTotal(
					StringtoInt(buffer.toString()));
			currentstate = 0;
			break;
		case RSS_SERVERADD:
			try {
				mServer = buffer.toString();
				// Example: "srv" becomes "srv/", while an address already ending in a slash is
				// kept as is.
				String sub_str = mServer.substring(mServer.length() - 1);
				if (!sub_str.equals("/")) {
					mServer = new StringBuilder(String.valueOf(mServer)).append("/").toString();
				}
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_ID:
			try {
				mAppData.mAppID = buffer.toString();
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_NAME:
			try {
				mAppData.mAppName = buffer.toString();
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_AUTHOR:
			try {
				mAppData.mAuthor = buffer.toString();
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_GRADE:
			try {
				// Only the integer part is kept: "4.7" gives 4; unparsable text leaves the field
				// unchanged.
				mAppData.mGrade = (int) Float.parseFloat(buffer.toString());
			} catch (NumberFormatException ne) {
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_PRICE:
			try {
				// The price is stored in hundredths, rounded: "1.5" becomes 150, and "0.53" 53 where
				// the float product 52.99... would be cut to 52.
				mAppData.mPrice = Math.round(Float
						.parseFloat(buffer.toString()) * 100.0F);
			} catch (NumberFormatException ne) {
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_DESCRIPTION:
			try {
				mAppData.mDescription = buffer.toString();
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_ICONURL:
			try {

				// One leading slash is dropped before joining: with server "srv/", "/img/a.png"
				// gives "srv/img/a.png". Text starting with http in any case has the prefix cut
				// off again, leaving it as received. Empty text throws at substring and leaves
				// mIconURL unset; text under four characters throws at the http check, after
				// mIconURL is already set.
				String strTemp = buffer.toString();
				String str_sub = strTemp.substring(0, 1);
				if (str_sub.equals("/")) {
					strTemp = strTemp.substring(1);
				}

				mAppData.mIconURL = new StringBuilder(String.valueOf(mServer)).append(
						strTemp).toString();
				if (buffer.toString().substring(0, 4).equalsIgnoreCase("http"))
					mAppData.mIconURL = mAppData.mIconURL.substring(mServer
							.length());
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_PACKAGENAME:
			try {
				mAppData.mPackageName = buffer.toString();
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_VERSIONCODE:
			try {
				mAppData.mVersionCode = Integer.parseInt(buffer.toString());
			} catch (NumberFormatException ne) {
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_VERSIONNAME:
			try {
				mAppData.mVersionName = buffer.toString();
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_CREATEDATE:
			try {
				mAppData.mCreateDate = buffer.toString();
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_UPDATEDATE:
			try {
				mAppData.mUpdateDate = buffer.toString();
				// Dashes are removed and the rest parsed, so a date written as year-month-day
				// becomes its digits run together as one integer; text that still isn't an integer
				// gives 0.
				mAppData.mDateNum = getDateNum(mAppData.mUpdateDate);
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_ORDER:
			try {
				mAppData.mOrderNum = Integer.parseInt(buffer.toString());
			} catch (NumberFormatException ne) {
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_PIC:
			try {

				String strTemp = buffer.toString();
				String str_sub = strTemp.substring(0, 1);
				if (str_sub.equals("/")) {
					strTemp = strTemp.substring(1);
				}

				// Each pic element adds one more URL; unlike the icon and download URLs, the
				// prefix is kept even for text starting with http.
				mAppData.mSnapshotURL.add(new StringBuilder(String.valueOf(mServer)).append(
						strTemp).toString());
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_DOWNLOADCOUNT:
			try {
				mAppData.mDownloadNum = Integer.parseInt(buffer.toString());
			} catch (NumberFormatException ne) {
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_DEVICEID:

			try {
				// Each id element adds one device entry; the record's own ID comes from appid
				// instead.
				mAppData.mDevice.add(buffer.toString());
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_ISREAL:
			try {
				// Types 0 and 2 set bReal, and type 5 sets both bThirdParty and bReal. bReal is
				// only ever set to true here, so it keeps a true value from before, while each
				// type element overwrites bThirdParty.
				String type = buffer.toString();
				if (type.equals("0") || type.equals("2"))
					mAppData.bReal = true;
				mAppData.bThirdParty = type.equals("5");
				if (mAppData.bThirdParty == true) {
					mAppData.bReal = true;
				}
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_COUNT:
			try {
				mAppData.mCount = Integer.parseInt(buffer.toString());
			} catch (NumberFormatException ne) {
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_DOWNLOADURL:
			try {
				String strTemp = buffer.toString();
				String str_sub = strTemp.substring(0, 1);
				if (str_sub.equals("/")) {
					strTemp = strTemp.substring(1);
				}

				mAppData.mAppURL = new StringBuilder(String.valueOf(mServer)).append(
						strTemp).toString();
				// Same joining and http rules as the icon URL.
				if (buffer.toString().substring(0, 4).equalsIgnoreCase("http"))
					mAppData.mAppURL = mAppData.mAppURL.substring(mServer
							.length());
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_FILESIZE:
			try {
				mAppData.mSize = Integer.parseInt(buffer.toString());
			} catch (NumberFormatException ne) {
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_MD5:
			try {
				mAppData.mMD5 = buffer.toString();
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		// cmd and cutpic text is read into the buffer but not stored.
		case RSS_CMD:
			currentstate = 0;
			break;
		case RSS_IMGSNAPSHOT:
			currentstate = 0;
			break;
		case RSS_UPGRADE_TYPE:
			try {
				mAppData.mUpgradeType = buffer.toString();
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		case RSS_POST_COMMAND:
			try {
				mAppData.mPostCommand = buffer.toString();
			} catch (Exception e) {
			}
			currentstate = 0;
			break;
		default:
			break;

		}
		// Needed because characters only appends; without this, one element's text would run into
		// the next.
		buffer.delete(0, buffer.length());

		// Only a record with a nonempty app ID is offered; elementEnd may swap in another instance
		// or return null, and only non-null results are kept.
		if ((localName.equals("record") || localName.equals("appinfo")))

			if ((!isSearch || !localName.equals("record"))
					&& !mAppData.mAppID.equals("") && mAppData.mAppID != null) {

				CommodityRes res = mCallback.elementEnd(mAppData);
				if (res != null) {
					mTempList.add(res);
				}
			}
	}

	/**
	 * SAX may split one element's text over several calls, so the pieces are joined here and read
	 * at endElement.
	 */
	public void characters(char[] ch, int start, int length) {
		String theString = new String(ch, start, length);
		buffer.append(theString);
	}

	/**
	 * Returns 0 for null, empty or non-integer text, for example "12a" or "3.5".
	 */
	public int StringtoInt(String str) {
		int value = 0;
		try {
			value = Integer.parseInt(str);
		} catch (Exception ignore) {

		}
		return value;
	}

	/**
	 * Returns 0 when the dash-free text is not an int, such as with other separators or a value
	 * past Integer.MAX_VALUE.
	 */
	private int getDateNum(String str) {
		int nDate = 0;

		try {
			nDate = Integer.parseInt(str.replace("-", ""));

		} catch (Exception e) {
		}

		return nDate;
	}
}
