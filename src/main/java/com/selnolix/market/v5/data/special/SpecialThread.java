/*
 * Loads one special topic on a background thread. The constructor builds the request key from the
 * special id and paging values, and run sends it through Portal.SendNetRequest. A successful XML
 * reply is SAX-parsed by RSSSpecialHandler, which fills a SpecialRes carrying this id and reports
 * it to the callback. Failures go to the callback's error with Portal's code or with -1 and a
 * generic message.
 */
package com.selnolix.market.v5.data.special;

import android.content.Context;

import com.selnolix.market.data.Portal;
import com.selnolix.market.data.R;
import com.selnolix.passport.service.xmlData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SpecialThread extends Thread {
	private String mKey;
	/**
	 * Kept so the handler can stamp the id onto the SpecialRes it builds.
	 */
	private String mID;
	private Context mContext;
	private ISpecialCallback mCallback;
	
	
	public SpecialThread(Context c, String id,  int pageindex, int perpage, ISpecialCallback callback)
	{
		
		mContext = c;
		mID = id;
		mCallback = callback;
		
		mKey = buildKeyWord(id, pageindex, perpage);

	}
	
	private String buildKeyWord(String id, int pageindex, int perpage)
	{
		//接口名称
		String key = null;
		try {
			
			// For id "7", page 1 and page size 20 the key is
			// "getappspecial?specialid=7&page=1&pagesize=20".
			key = "getappspecial?specialid=" + id +  "&page=" + pageindex + "&pagesize=" + perpage;
			
		} catch (Exception e) {
		}

		return key;
	}
	
	@Override
	public void run() {
		super.run();
		int iRet;

		// Without a key, a generic error is reported and no request is made.
		if(mKey==null)
		{
			mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
			return;
		}

		xmlData stXmlData =new xmlData();

		try{
			iRet=Portal.SendNetRequest(mKey,stXmlData);

			// Zero means stXmlData now holds the reply; other codes are reported with Portal's
			// description.
			if(iRet==0)
			{ 
				InputStream bais=new ByteArrayInputStream(stXmlData.GetXmlData().getBytes());
				SAXParserFactory factory=SAXParserFactory.newInstance();  
				// Namespace awareness gives the handler the localName values it matches tags on.
				factory.setNamespaceAware(true);
				SAXParser parser=factory.newSAXParser();
				XMLReader xmlreader=parser.getXMLReader();

				// The handler, not this thread, delivers the SpecialRes to the callback and starts
				// caching.
				xmlreader.setContentHandler(new RSSSpecialHandler(mContext, mID, mCallback));

				InputSource is=new InputSource(bais);				
				xmlreader.parse(is);
			}
			else
			{
				mCallback.error(iRet, Portal.getErrorDescription(mContext, iRet));
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// The three checked exception types are logged and reported the same way, as code -1;
			// unchecked exceptions escape run.
			mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
		} catch (SAXException e) {
			e.printStackTrace();
			mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
		} catch (IOException e) {
			e.printStackTrace();
			mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
		}
	}
}
