/*
 * Runs one upgrade-info request off the calling thread and turns its XML reply into template
 * events. The constructor takes the request string from the template's construction once. run
 * sends it with the file at the given path and feeds a reply with code 0 to a SAX handler built
 * around the same template. Any other code, or any exception, goes to the template's callback as
 * an error. The file at that path is deleted after the attempt, whether it succeeded or failed.
 */
package com.selnolix.market.v5.data.upgrade;

import android.content.Context;

import com.selnolix.market.data.Portal;
import com.selnolix.market.data.R;
import com.selnolix.market.v5.data.commodity.template.ICommodityTemplate;
import com.selnolix.market.v5.data.commodity.template.RSSCommodityTemplateHandler;
import com.selnolix.passport.service.xmlData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class UpgradeThread extends Thread {
	private ICommodityTemplate mCallback = null;
	private Context mContext = null;
	private String mKey = null;
	private String mPath = null;

	public UpgradeThread(Context c, String path, ICommodityTemplate cb) {
		mContext = c;
		mCallback = cb;
		mPath = path;
		// Called with an empty id and zeros for page and size, so run only has to check the result
		// for null.
		mKey = cb.construction("", 0, 0);
	}
	
	public void run() {
		super.run();
		// A null request string is reported as code -1 without any network call, and the file at
		// mPath is not deleted on this branch.
		if(mKey == null) {
			this.mCallback.getCallback().error(-1, this.mContext.getString(R.string.portal_error_program_exception));
		} else {
			xmlData  stXmlData = new xmlData();
			try {
				int iRet = Portal.SendNetRequestWithFile_Market4(mKey, stXmlData, mPath);
				System.out.println("UpgradeThread begin");
				System.out.println("iRet = " + iRet);
				System.out.println(stXmlData.GetXmlData());
				System.out.println("UpgradeThread end");
				
				// Only code 0 is parsed. The reply text becomes bytes in the platform default
				// charset before SAX reads it.
				if(iRet == 0) {
					InputStream inputstream = new ByteArrayInputStream(stXmlData.GetXmlData().getBytes());
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					XMLReader xmlreader = parser.getXMLReader();
					try {
						xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// not every parser supports these features
					}
					RSSCommodityTemplateHandler handler = new RSSCommodityTemplateHandler(mContext, mCallback);
					xmlreader.setContentHandler(handler);
					InputSource is = new InputSource(inputstream);
					xmlreader.parse(is);			
				} else {
					// A nonzero code is passed on unchanged, together with the description Portal
					// gives for it.
					this.mCallback.getCallback().error(iRet, Portal.getErrorDescription(mContext, iRet));				
				}
			} catch (ParserConfigurationException e) {
				this.mCallback.getCallback().error(-1, this.mContext.getString(R.string.portal_error_program_exception));
			} catch (SAXException e) {
				this.mCallback.getCallback().error(-1, this.mContext.getString(R.string.portal_error_program_exception));
			} catch (IOException e) {
				this.mCallback.getCallback().error(-1, this.mContext.getString(R.string.portal_error_program_exception));
			} catch(Exception e) {
				this.mCallback.getCallback().error(-1, this.mContext.getString(R.string.portal_error_program_exception));
			} finally {
				new File(mPath).delete();
			}
		}
	}
}
