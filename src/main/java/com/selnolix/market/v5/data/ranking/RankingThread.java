/*
 * Worker thread that answers a ranking request through IRankingCallback, calling it from this
 * thread. run first checks RankingPool. On a miss it sends the request through Portal and lets
 * RSSRankingHandler parse the XML, which appends rows to the pool and calls back at document end.
 * Failures go to error with Portal's code or with -1.
 */
package com.selnolix.market.v5.data.ranking;

import android.content.Context;

import com.selnolix.market.data.Portal;
import com.selnolix.market.data.R;
import com.selnolix.passport.service.xmlData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Fetches one page of a ranking, unless the pool already holds rows of that page for that type.
 */
public class RankingThread extends Thread {

	private Context mContext;
	private String mKey;
	private String mID;
	private int mCurPage;
	private int mPageSize;
	private IRankingCallback mCallback;
	
	public RankingThread(Context c, String id, int page, int pageSize, IRankingCallback cb) {
		
		mContext = c;
		mID = id;
		mCurPage = page;
		mPageSize = pageSize;
		mCallback = cb;
		mKey = buildKeyWord(id, page, pageSize);
	}
	
	private String buildKeyWord(String id, int page, int pageSize) {
		
		String keyWord = null;
		try {
			// For example, type "1", page 2 and size 20 give
			// "getranklist?type=1&page=2&pagesize=20".
			keyWord = "getranklist?type=" + id + "&page=" + page + "&pagesize=" + pageSize;
		} catch (Exception e) {}
		return keyWord;
	}
	
	@Override
	public void run() {
		super.run();
		
		if (mKey == null) {
			mCallback.error(-1, mContext.getString(R.string.portal_error_program_exception));
		} else {
			
			List<RankingRes> res = RankingPool.get(mID);
			
			// Cached data is returned once it holds rows of the asked page; a later page is fetched
			// and added to it.
			if (res != null && res.size() > (mCurPage - 1) * mPageSize) {
				// For page 3 with size 20 the pool needs more than 40 rows; the whole list,
				// earlier pages included, is returned.
				mCallback.data(res);
			} else {
				xmlData stXmlData = new xmlData();
				try {
					int iRet = Portal.SendNetRequest(mKey, stXmlData);
					// A non-zero code means the request failed; 0 means stXmlData holds the
					// response.
					if (iRet != 0) {
						mCallback.error(iRet, Portal.getErrorDescription(mContext, iRet));
					} else {
						// getBytes encodes with the platform default charset.
						InputStream in = new ByteArrayInputStream(stXmlData.GetXmlData().getBytes()); 
						SAXParserFactory factory = SAXParserFactory.newInstance(); 
						// Needed because the handler matches on localName, which SAX may leave
						// empty without namespace processing.
						factory.setNamespaceAware(true);
						SAXParser parser = factory.newSAXParser(); 
						XMLReader xmlreader = parser.getXMLReader();
						/* never resolve external entities */
						xmlreader.setEntityResolver(new EntityResolver() {

							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new StringReader(""));
							}
						});
						xmlreader.setContentHandler(new RSSRankingHandler(mContext, mID, mCallback));
						InputSource is = new InputSource(in);
						// Parses synchronously, so the handler's callbacks fire before this
						// returns; rows added before a parse error stay in the pool.
						xmlreader.parse(is); 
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
	}
}
