/*
 * Loads a page of hot search keywords on a background thread. The constructor builds the request
 * key from the paging values, and run sends it through Portal.SendNetRequest. On success the
 * returned XML is SAX-parsed by RSSSearchKeyHandler, which delivers results to the callback.
 * Otherwise the callback's error gets Portal's code and description, or -1 with a generic message
 * for parser and I/O failures.
 */
package com.selnolix.market.v5.data.search;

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

public class SearchKeyThread extends Thread {
	private String mKey;
	private Context mContext;
	private ISearchKeyCallback mCallback;
	
	
	public SearchKeyThread(Context c, int pageindex, int perpage, ISearchKeyCallback callback)
	{
		
		mContext = c;
		mCallback = callback;
		
		mKey = buildKeyWord(pageindex, perpage);

	}
	
	private String buildKeyWord(int pageindex, int perpage)
	{
		//接口名称
		String key = null;
		try {
			
			// For page 2 and page size 10 the key is "gethotkeyword?page=2&pagesize=10".
			key = "gethotkeyword?page=" + pageindex + "&pagesize=" + perpage;
			
		} catch (Exception e) {
		}

		return key;
	}
	
	@Override
	public void run() {
		super.run();
		int iRet;

		// Reports a generic error without touching the network when no key could be built.
		if(mKey==null)
		{
			mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
			return;
		}

		xmlData stXmlData =new xmlData();

		try{
			// Zero means the response was stored in stXmlData; any other value goes straight to
			// error with Portal's description.
			iRet=Portal.SendNetRequest(mKey,stXmlData);

			if(iRet==0)
			{ 
				// The XML string is turned back into bytes so SAX can read it from a stream.
				InputStream bais=new ByteArrayInputStream(stXmlData.GetXmlData().getBytes());
				SAXParserFactory factory=SAXParserFactory.newInstance();  
				// Namespace awareness makes the parser fill localName, which the content handlers
				// match tags on.
				factory.setNamespaceAware(true);
				SAXParser parser=factory.newSAXParser();
				XMLReader xmlreader=parser.getXMLReader();

				// From here the handler, not this thread, reports data to the callback.
				xmlreader.setContentHandler(new RSSSearchKeyHandler(mContext, mCallback));

				InputSource is=new InputSource(bais);				
				xmlreader.parse(is);
			}
			else
			{
				// Each of the three checked exceptions is logged and reported as error -1 with the
				// same message; unchecked exceptions are not caught here.
				mCallback.error(iRet, Portal.getErrorDescription(mContext, iRet));
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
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
