/*
 * Runs one keyword search on a background thread. The constructor turns keyword and paging into a
 * request key, and run sends it with Portal.SendNetRequest. On success it SAX-parses the XML reply
 * with RSSSearchHandler, which passes results to the ISearchCallback. Network failures report
 * Portal's code and description, and parser or I/O exceptions report -1 with a generic message.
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

public class SearchThread extends Thread {
	private String mKey;
	private Context mContext;
	private ISearchCallback mCallback;
	
	
	public SearchThread(Context c, String keyword, int pageindex, int perpage, ISearchCallback callback)
	{
		
		mContext = c;
		mCallback = callback;
		
		mKey = buildKeyWord(keyword, pageindex, perpage);

	}
	
	private String buildKeyWord(String keyword, int pageindex, int perpage)
	{
		//接口名称
		String key = null;
		try {
			
			// The keyword is concatenated as given: "chess", page 1, size 20 gives
			// "search?input=chess&page=1&pagesize=20", and a null keyword becomes the text "null".
			key = "search?input=" + keyword + "&page=" + pageindex + "&pagesize=" + perpage;
			
		} catch (Exception e) {
		}

		return key;
	}
	
	@Override
	public void run() {
		super.run();
		int iRet;

		// A null key triggers a generic error and skips the request.
		if(mKey==null)
		{
			mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
			return;
		}

		xmlData stXmlData =new xmlData();

		try{
			iRet=Portal.SendNetRequest(mKey,stXmlData);

			// Only a zero return means stXmlData holds a response to parse.
			if(iRet==0)
			{ 
				InputStream bais=new ByteArrayInputStream(stXmlData.GetXmlData().getBytes());
				SAXParserFactory factory=SAXParserFactory.newInstance();  
				// Namespace awareness lets SAX supply localName for the handler's tag matching.
				factory.setNamespaceAware(true);
				SAXParser parser=factory.newSAXParser();
				XMLReader xmlreader=parser.getXMLReader();

				// The handler delivers the parsed results to mCallback; this thread itself only
				// reports failures.
				xmlreader.setContentHandler(new RSSSearchHandler(mContext, mCallback));

				InputSource is=new InputSource(bais);				
				xmlreader.parse(is);
			}
			else
			{
				mCallback.error(iRet, Portal.getErrorDescription(mContext, iRet));
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// ParserConfigurationException, SAXException and IOException all map to code -1 with
			// the same message; runtime exceptions propagate out of run.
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
