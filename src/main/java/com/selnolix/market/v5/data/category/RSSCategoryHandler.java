/*
 * Builds a category's children from a result document with SAX. The pooled CategoryRes for the id
 * is reused, or a Trunk one is created and pooled. Each sort element adds a Leaf child carrying
 * its numid, name and icon URL. startElement picks a state from the local name, characters gathers
 * text, and endElement stores the trimmed text by that state and empties the buffer. At the end
 * the callback receives the category, and then icon caching starts for its children.
 */
package com.selnolix.market.v5.data.category;

import android.content.Context;

import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSCategoryHandler extends DefaultHandler {
	private CategoryRes mData;
	private CategoryRes mChild;
	private StringBuffer buffer;
	private ICategoryCallback mCallback;
	private Context mContext;
	private String mServerAddr;

	String lastElementName = "";

	final int RSS_SUCCESS = 1;
	final int RSS_TOTAL = 2;
	final int RSS_SERVER_ADDR = 3;
	final int RSS_SORT = 4;
	final int RSS_NUMID = 5;
	final int RSS_NAME = 6;
	final int RSS_ICONURL = 7;

	/**
	 * RSS_* code of the element just opened; endElement uses it to decide where the text goes, and
	 * 0 discards it.
	 */
	int currentstate = 0;

	public RSSCategoryHandler(Context c, String id, ICategoryCallback cb) {
		mContext = c;
		mCallback = cb;

		mData = CategoryPool.get(id);
		if (mData == null) {
			mData = new CategoryRes(id, CategoryType.Trunk);
			// Pooled at once so later pages find this object and add their children to it.
			CategoryPool.put(id, mData);
		}
	}

	// Called at the beginning of parsing the document
	public void startDocument() throws SAXException {
		buffer = new StringBuffer();
	}

	// Called at the end of parsing the document
	public void endDocument() throws SAXException {
		
		mCallback.data(mData);
		
		cache(mData);
	}

	// Start an element:
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        if (localName.equals("result")) {
        	currentstate = 0;
        } else if (localName.equals("successful")) {
        	currentstate = RSS_SUCCESS;
        } else if (localName.equals("total")) {
        	currentstate = RSS_TOTAL;
        } else if (localName.equals("serveraddr")) {
        	currentstate = RSS_SERVER_ADDR;
        } else if (localName.equals("sort")) {
        	currentstate = RSS_SORT;
        	// Following numid, name and icon elements fill this child until its sort closes; its
        	// id stays empty until numid is read.
        	mChild = new CategoryRes("", CategoryType.Leaf);
        } else if (localName.equals("numid")) {
        	currentstate = RSS_NUMID;
        } else if (localName.equals("name")) {
        	currentstate = RSS_NAME;
        } else if (localName.equals("icon")) {
        	currentstate = RSS_ICONURL;
        } else {
        	currentstate = 0;
        }
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// The element's whole text loses its outer whitespace; the parser's pieces of it keep theirs.
		buffer.replace(0, buffer.length(), buffer.toString().trim());

		switch (currentstate) {
		case RSS_SUCCESS: {
			currentstate = 0;
			break;
		}

		case RSS_TOTAL: {
			try {
				mData.setTotal(Integer.parseInt(buffer.toString()));
			} catch (Exception e) {
				
			}
			break;
		}

		case RSS_SERVER_ADDR: {
			try {
				mServerAddr = buffer.toString();
				String tail = mServerAddr.substring(mServerAddr.length() - 1);
				if (!tail.equals("/")) {
					mServerAddr = mServerAddr + "/";
				}
			} catch (Exception e) {
				
			}
		    currentstate = 0;
		    break;
		}

		case RSS_NUMID: {
			try {
				mChild.setID(buffer.toString());
			} catch (Exception e){
				
			}
			currentstate = 0;
			break;
		}

		case RSS_NAME: {
			try {
				mChild.setName(buffer.toString());
			} catch (Exception e) {
				
			}
			currentstate = 0;
			break;
		}

		case RSS_ICONURL: {
			try {
			    String url = buffer.toString();
			    if (url.substring(0, 1).equals("/")) {
				    url = url.substring(1);
				}
			    mChild.setIconURL(mServerAddr + url);
			} catch (Exception e) {
				
			}
			currentstate = 0;
			break;
		}
		default:
			break;
		}

		buffer.delete(0, buffer.length());

		// At the end of <sort> the node is done, add it to the parent
		if (localName.equals("sort")) {
			mData.putCategory(mChild);
		}
	}

	/**
	 * A parser may deliver one element's text in several calls, so the pieces are appended until
	 * endElement.
	 */
	public void characters(char ch[], int start, int length) {
		String theString = new String(ch, start, length);
		buffer.append(theString);
	}
	
	private void cache(CategoryRes data) {
		if (data == null || data.getSize() <= 0)
			return;
		
		// Cache page data
		List<CacheItem> list = new ArrayList<CacheItem>();
		// Covers every child held by the pooled category, including children from earlier pages,
		// not only this document's.
		for (CategoryRes res : data.getCategory()) {
			CacheItem item = new CacheItem();
			item.mID = res.getID();
			item.mType = CacheType.CATEGORY;
			item.mURL = res.getIconURL();
			list.add(item);
		}
		Cache.start(CacheType.CATEGORY, list, mCallback);
	}
}
