/*
 * Loads the entry list for one entry id on its own thread. If the pool already holds entries for
 * that id, they go straight to the callback and no request is made. Otherwise it sends
 * "getentrypage?type=<id>" through Portal and parses the XML reply with RSSEntryHandler. That
 * handler, not this thread, delivers the data when the document ends. Request failures and parse
 * failures reach the callback's error method instead.
 */
package com.selnolix.market.v5.data.entry;

import android.content.Context;

import com.selnolix.market.data.Portal;
import com.selnolix.market.data.R;
import com.selnolix.passport.service.xmlData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class EntryThread extends Thread{
	private Context 	mContext;
	private IEntryCallback		mCallback;
	private String mEntryID;
	private String mKey;
	
	public EntryThread(Context ctx,String entry_id,IEntryCallback callback){
		mContext = ctx;
		mCallback = callback;
		mEntryID = entry_id;
		// The request key is fixed at construction; for id "2" it is "getentrypage?type=2".
		mKey 	 = buildKeyWord(entry_id);
	}
	
	private String buildKeyWord(String entry_id){
		String temp = null;
		try{
			temp = "getentrypage?type="+entry_id;
		}catch(Exception e){
			
		}
		return temp;
	}
	
	public void run(){
		super.run();
		// With no key, the callback gets code -1 and the generic program-exception message, and no
		// request is sent.
		if(mKey==null){
			mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
			return;			
		}
		
		// A non-empty pool counts as already loaded, so the callback receives the pool list
		// itself.
		List<EntryRes> res = EntryPool.get(mEntryID);
		
		if(res!=null&&res.size()>0){
			mCallback.data(mEntryID,res);
			return;
		}
		xmlData stXmlData = new xmlData();
    	int iRet=0;
		try {
			// Portal fills stXmlData with the reply; 0 means success, and any other code is passed
			// on together with Portal's text for it.
			iRet = Portal.SendNetRequest(mKey, stXmlData);
			if(iRet==0){
    			// getBytes uses the platform default charset to turn the reply back into bytes for
    			// the parser.
    			InputStream xmlStream=new ByteArrayInputStream(stXmlData.GetXmlData().getBytes());
		    	SAXParserFactory factory=SAXParserFactory.newInstance();
		    	// Namespace awareness makes SAX supply localName, which is what the handler
		    	// matches tag names against.
		    	factory.setNamespaceAware(true);
		    	SAXParser parser;
				parser = factory.newSAXParser();
				XMLReader xmlreader=parser.getXMLReader();
				// The handler clears and refills the EntryPool list for this id, then calls
				// mCallback.data from endDocument.
				RSSEntryHandler xmlhandler=new RSSEntryHandler(mContext,mEntryID,mCallback);
			    xmlreader.setContentHandler(xmlhandler);
		    	InputSource is=new InputSource(xmlStream);
		    	xmlreader.parse(is);		    	
			} else {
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
