/*
 * Fetches one page of a category's app summaries on its own thread. run first checks CategoryPool
 * and returns the pooled category, without a request, when it already holds enough items for the
 * page. Otherwise it requests that page and page size through Portal and parses the reply with
 * RSSCommoditySummaryHandler, given the id and callback. Portal codes and parser or IO exceptions
 * go to error.
 */
package com.selnolix.market.v5.data.commodity;

import android.content.Context;

import com.selnolix.market.data.Portal;
import com.selnolix.market.data.R;
import com.selnolix.market.v5.data.category.CategoryPool;
import com.selnolix.market.v5.data.category.CategoryRes;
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

public class CommoditySummaryThread extends Thread
{
	private Context mContext;

	private String mID;

	private int mCurPage;

	private int mPageSize;

	private String mKey;

	private ICommoditySummaryCallback mCallback;

	public CommoditySummaryThread(Context c, String id, int page, int pageSize, ICommoditySummaryCallback cb)
	{
		mContext = c;
		mID = id;
		mCurPage = page;
		mPageSize = pageSize;
		mCallback = cb;
		mKey = buildKeyWord(id, page, pageSize);
	}

	private String buildKeyWord(String id, int page, int pageSize)
	{
		String strSignature = null;
		try
		{
			strSignature = "getappsbysort?sortid=" + id + "&page=" + page + "&pagesize=" + pageSize;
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
			CategoryRes res = CategoryPool.get(mID);
			// The cache covers the page only when it holds at least page times pageSize items,
			// e.g. page 3 of size 10 needs 30; with 25 the request goes out.
			if (res != null && res.getSize() > 0)
			{
				int size = res.getCommodity().size();
				int request = mCurPage * mPageSize;
				if (request <= size)
				{
					mCallback.data(res);
					// Returning here keeps a cached page from also triggering the network request
					// below.
					return;
				}
			}

			xmlData stXmlData = new xmlData();
			try
			{
				int iRet = Portal.SendNetRequest(mKey, stXmlData);
				if (iRet == 0)
				{
					// The reply text becomes bytes in the platform default charset before it
					// reaches the parser.
					InputStream in = new ByteArrayInputStream(stXmlData.GetXmlData().getBytes());
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					XMLReader xmlreader = parser.getXMLReader();
					// do not resolve external entities in server data
					try
					{
						// A reader that does not support either feature throws here, and the catch
						// lets parsing continue without it.
						xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					}
					catch (Exception e)
					{
					}
					RSSCommoditySummaryHandler commoditybriefhandler = new RSSCommoditySummaryHandler(mContext,
							mID, mCallback);
					xmlreader.setContentHandler(commoditybriefhandler);
					InputSource is = new InputSource(in);
					// parse drives the handler synchronously on this thread, so whatever it
					// reports arrives here.
					xmlreader.parse(is);
				}
				else
				{
					// A nonzero portal code is reported with its own description; the catches
					// below use -1.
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
	}
}
