/*
 * Fetches the detail record for a package name on its own thread and hands it to the callback. run
 * returns a detail record from CommodityPool's package index when one exists. Otherwise it sends
 * the request through Portal and parses the reply with RSSCommodityPackageNameHandler, which calls
 * the callback itself. Portal failures pass on their code with its description, and parser or IO
 * exceptions report -1 with a generic message.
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

public class CommodityPackageNameThread extends Thread
{
	private Context mContext;

	private String mPackageName;

	private String mKey;

	private ICommoditySingleCallback mCallback;

	public CommodityPackageNameThread(Context c, String packagename, ICommoditySingleCallback cb)
	{
		mContext = c;
		mPackageName = packagename;
		mCallback = cb;
		mKey = buildKeyWord(packagename);
	}

	private String buildKeyWord(String packagename)
	{
		String strKey = null;
		try
		{
			strKey = "getappdetailbypkg?pkg_name=" + packagename;
		}
		catch (Exception e)
		{
		}
		return strKey;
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
			CommodityRes res = CommodityPool.getByPackagename(mPackageName);

			// Only a pooled record already marked as detail, with bSummary false, is returned as
			// is; a missing or summary-only record is fetched again.
			if (res == null || res.bSummary)
			{
				xmlData stXmlData = new xmlData();
				try
				{
					int iRet = Portal.SendNetRequest(mKey, stXmlData);
					if (iRet == 0)
					{
						// The reply text becomes bytes in the platform default charset before
						// parsing.
						InputStream in = new ByteArrayInputStream(stXmlData.GetXmlData().getBytes());
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// The handler matches tags by localName, which a reader without namespace
						// support may leave empty.
						factory.setNamespaceAware(true);
						SAXParser parser = factory.newSAXParser();
						XMLReader xmlreader = parser.getXMLReader();
						// do not resolve external entities in server data
						try
						{
							// A reader that rejects either feature throws here; that is ignored
							// and parsing goes on.
							xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						}
						catch (Exception e)
						{
						}
						RSSCommodityPackageNameHandler commoditydetailhandler = new RSSCommodityPackageNameHandler(
								mContext, mPackageName, mCallback);
						xmlreader.setContentHandler(commoditydetailhandler);
						InputSource is = new InputSource(in);
						// Parsing runs synchronously on this thread, and the handler's endDocument
						// delivers the record or an error from here, not from the caller's thread.
						xmlreader.parse(is);
					}
					else
					{
						// A nonzero portal code is passed on with its description, while the
						// exceptions below always report -1.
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
