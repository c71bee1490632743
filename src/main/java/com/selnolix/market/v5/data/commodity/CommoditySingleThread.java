/*
 * Fetches one app's detail record by app id on its own thread and hands it to the callback. run
 * returns a pooled record at once when it is already a detail record. Otherwise it sends the
 * request through Portal and lets RSSCommoditySingleHandler, given the id and callback, parse the
 * reply. Portal failures pass on their code, and parser or IO exceptions report -1 with a generic
 * message.
 */
package com.selnolix.market.v5.data.commodity;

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

public class CommoditySingleThread extends Thread
{
	private Context mContext;

	private String mID;

	private String mKey;

	private ICommoditySingleCallback mCallback;

	public CommoditySingleThread(Context c, String id, ICommoditySingleCallback cb)
	{
		mContext = c;
		mID = id;
		mCallback = cb;
		mKey = buildKeyWord(id);
	}

	private String buildKeyWord(String id)
	{
		String strSignature = null;
		try
		{
			strSignature = "getappdetail?appid=" + id;
		}
		catch (Exception e)
		{
		}
		return strSignature;
	}

	@Override
	public void run()
	{
		super.run();
		if (mKey == null)
		{
			mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
		}
		else
		{
			CommodityRes res = CommodityPool.get(mID);
			// A missing record, or one still marked bSummary, is fetched; a detail record goes
			// straight to data without a request.
			if (res == null || res.bSummary)
			{
				xmlData stXmlData = new xmlData();
				try
				{
					int iRet = Portal.SendNetRequest(mKey, stXmlData);
					if (iRet == 0)
					{
						// The reply text becomes bytes in the platform default charset for the
						// parser.
						InputStream in = new ByteArrayInputStream(stXmlData.GetXmlData().getBytes());
						SAXParserFactory factory = SAXParserFactory.newInstance();
						factory.setNamespaceAware(true);
						SAXParser parser = factory.newSAXParser();
						XMLReader xmlreader = parser.getXMLReader();
						// do not resolve external entities in server data
						try
						{
							// Readers that do not support either feature throw; the catch ignores
							// that and parsing continues.
							xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						}
						catch (Exception e)
						{
						}
						RSSCommoditySingleHandler commoditydetailhandler = new RSSCommoditySingleHandler(mContext,
								mID, mCallback);
						xmlreader.setContentHandler(commoditydetailhandler);
						InputSource is = new InputSource(in);
						// parse runs the handler synchronously, so anything it reports happens on
						// this thread.
						xmlreader.parse(is);
					}
					else
					{
						// A nonzero portal code goes to error with its description instead of -1.
						mCallback.error(iRet, Portal.getErrorDescription(mContext, iRet));
					}
				}
				catch (ParserConfigurationException e)
				{
					e.printStackTrace();
					mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
				}
				catch (SAXException e)
				{
					e.printStackTrace();
					mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
				}
				catch (IOException e)
				{
					e.printStackTrace();
					mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
				}
			}
			else
			{
				mCallback.data(res);
			}
		}
	}
}
