/*
 * Fetches one page of commodity records on a background thread and reports the outcome through the
 * template's data callback. The constructor has the template build the request key. run then does
 * one of three things: it reports an error if that key is null, returns the held category result
 * if the template says its data already exists, or sends the request through Portal. In the last
 * case it parses the returned XML with RSSCommodityTemplateHandler, which calls back into the same
 * template for each record and at the document end. A nonzero request code, or any parser
 * configuration, SAX or I/O failure, becomes an error call instead.
 */
package com.selnolix.market.v5.data.commodity.template;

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

public class CommodityTemplateThread extends Thread {

	private Context mContext;
	private String mKey;
	private ICommodityTemplate mCallback;

	public CommodityTemplateThread(Context context, String id, int page,
			int pagesize, ICommodityTemplate callback) {
		mContext = context;
		mCallback = callback;
		// Runs on the constructing thread, before start; a null key is only acted on later, in
		// run.
		mKey = mCallback.construction(id, page, pagesize);
		System.out.println("Portal entry = " + mKey);
	}

	@Override
	public void run() {
		super.run();

		if (mKey == null) {
			mCallback.getCallback().error(
					-1,
					mContext.getString(R.string.portal_error_program_exception));
		} else if (mCallback.existData()) {
			mCallback.getCallback().data(mCallback.getCategoryRes());
		} else {

			xmlData stXmlData = new xmlData();

			try {
				// Only a return of 0 counts as success, with the response text left in stXmlData;
				// any other code is reported with Portal's description for it.
				int iRet = Portal.SendNetRequest(mKey, stXmlData);

				if (iRet == 0) {

					InputStream in = new ByteArrayInputStream(stXmlData
							.GetXmlData().getBytes());

					// 将XMLReader实例化
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// Needed by the handler, which matches elements by localName only; without
					// namespace awareness SAX may pass an empty localName.
					factory.setNamespaceAware(true);
					SAXParser parser;
					parser = factory.newSAXParser();
					XMLReader xmlreader = parser.getXMLReader();

					// Refuse external entities in the server response
					try {
						xmlreader.setFeature(
								"http://xml.org/sax/features/external-general-entities",
								false);
						xmlreader.setFeature(
								"http://xml.org/sax/features/external-parameter-entities",
								false);
					} catch (SAXException e) {
						// parser does not support these features
					}

					// 将自定义的RSSCommodityTemplateHandler实例化
					xmlreader
							.setContentHandler(new RSSCommodityTemplateHandler(
									mContext, mCallback));

					// 将InputSource实例化
					InputSource is = new InputSource(in);

					// 开始解析XML文件
					xmlreader.parse(is);

				} else {
					mCallback.getCallback().error(iRet,
							Portal.getErrorDescription(mContext, iRet));
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				mCallback.getCallback().error(-1, mContext.getString(R.string.portal_error_program_exception));
			} catch (SAXException e) {
				e.printStackTrace();
				mCallback.getCallback().error(-1, mContext.getString(R.string.portal_error_program_exception));
			} catch (IOException e) {
				e.printStackTrace();
				mCallback.getCallback().error(-1, mContext.getString(R.string.portal_error_program_exception));
			}
		}
	}
}
