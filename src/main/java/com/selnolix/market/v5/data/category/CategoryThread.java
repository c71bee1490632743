package com.selnolix.market.v5.data.category;

import android.content.Context;

import com.selnolix.market.data.Portal;
import com.selnolix.market.data.R;
import com.selnolix.passport.service.xmlData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Loads one page of a category, answering from the pool when it already has children of that page.
 */
public class CategoryThread extends Thread {
	private Context mContext;
	private ICategoryCallback mCallback;
	private String mID;
	private String mKey;
	private int mCurPage;
	private int mPageSize;
	
	public CategoryThread(Context c, String id, int page, int pageSize, ICategoryCallback cb) {
		mContext = c;
		mID = id;
		mCurPage = page;
		mPageSize = pageSize;
		mCallback = cb;
		// A null key makes run report a program error instead of sending a request.
		mKey = buildKeyWord(id, page, pageSize);
	}
	
	private String buildKeyWord(String id, int page, int pageSize){
		String s = null;
		try{
			// getsort?typeid=xx&page=xx&pagesize=xxxx
			s = "getsort?typeid=" + id + "&page=" + page + "&pagesize=" + pageSize; 
		}catch(Exception e){
			
		}
		return s;
	}
	
	@Override
	public void run() {
		super.run();
		
		if (mKey == null) {
			mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
			return;
		}
		
		CategoryRes res = CategoryPool.get(mID);
		// A pooled category is answered straight away once it holds children of the asked page;
		// a later page is fetched and added to it.
		if (res != null && res.getSize() > (mCurPage - 1) * mPageSize) {
			mCallback.data(res);
			return;
		}

		// Initialize structure data.
		xmlData stXmlData = new xmlData();
		try {
			// Send the network request.
			int iRet = Portal.SendNetRequest(mKey, stXmlData);

			if (iRet == 0) {
				// Uses the platform default charset to turn the reply back into bytes.
				InputStream in = new ByteArrayInputStream(stXmlData.GetXmlData().getBytes());
				// Get an XML parser factory.
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);

				// Get a SAX parser from the factory.
				SAXParser parser = factory.newSAXParser();

				// Get the XML reader of the SAX parser.
				XMLReader xmlreader = parser.getXMLReader();
				// Never resolve external entities.
				xmlreader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						// Any external entity is replaced by empty input, so the parser never
						// reads files or the network.
						return new InputSource(new StringReader(""));
					}
				});
				// Use a contentHandler for event-driven parsing.
				xmlreader.setContentHandler(new RSSCategoryHandler(mContext, mID, mCallback));

				// Parse the data with an input source.
				InputSource is = new InputSource(in);
				xmlreader.parse(is);
			} else
				mCallback.error(iRet, Portal.getErrorDescription(mContext, iRet));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
