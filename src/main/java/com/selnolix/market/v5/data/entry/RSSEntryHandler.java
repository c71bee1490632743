/*
 * Turns the XML reply of an entry page into EntryRes objects with SAX. startElement records in
 * currentstate which field tag is open, characters gathers text, and endElement trims that text
 * and stores it in the current EntryRes. Each closing adver adds the entry to the EntryPool list
 * for the id; for normal and partner apps it also creates or fills a CommodityPool record. At the
 * end of the document one entry is kept per position. The list is refilled in place, handed to the
 * callback, and its icons are queued with Cache.
 */
package com.selnolix.market.v5.data.entry;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSEntryHandler extends DefaultHandler {
 //	 <result>
 //		 <successful>true</successful>
 //		 <serveraddr>http://203.0.113.10:8082/</serveraddr>
// 	 	-<adver>
//			<pos_no>0</pos_no>
//			<name>天天动听</name>
//			<pic>/downloadPages/inc/upload/2013/7/9/11244289339620130709144941.png</pic>
//			<type>0</type>
//			<type_link>527079f49a0d9e3c3de204ff</type_link>
//			<desc></desc>
//			<picMd5>0382c1200d6df2ef022412d65f8f8dbd</picMd5>
//			<package>cn.kuwo.player</package>
//			<version>3.0.3</version>
//			<version_code>30003</version_code>
//			<downloadurl>/downloadPages/inc/upload/2013/7/2/1047403311420130702105341.apk</downloadurl>
//			<filesize>7037319</filesize>
//			<md5value>744F046362E778101CB27CCCD25AE5E8</md5value>
//			<order_no>1</order_no>
//		</adver>	
 //	 </result>
	    final int RSS_SUCCESS = 1;
	    /**
	     * These constants name the field whose text is being read; currentstate 0 means the text
	     * is dropped at the closing tag.
	     */
	    final int RSS_SERVER_ADDR = 2;
	    final int RSS_POSITION = 3;
	    final int RSS_NAME=4;
	    final int RSS_PIC=5;
	    final int RSS_TYPE=6;
	    final int RSS_IDENTIFICATION=7;
	    final int RSS_DESCRIPTION=8;
	    final int RSS_MD5=9;
	    final int RSS_PACKAGENAME=10;
	    final int RSS_VERSIONNAME=11;
	    final int RSS_VERSIONCODE=12;
	    final int RSS_APP_URL=13;
	    final int RSS_FILE_SIZE=14;
	    final int RSS_APP_MD5=15;
	    final int RSS_ORDER=16;
	    
	    String lastElementName="";
	    int currentstate=0;
	    private Context mContext;
	    private String mEntryID;
	    private List<EntryRes> mData;
	    /**
	     * Collects the text of the current element and is emptied after every closing tag.
	     */
	    private StringBuffer buffer;
	    private EntryRes mRes;
	    private IEntryCallback mCallback;
	    /**
	     * Base address from serveraddr, ending in "/", that is put in front of pic and downloadurl
	     * paths, so serveraddr must come before the adver elements that use it.
	     */
	    private String mServerAddr;
	    
	    public RSSEntryHandler(Context context,String entry_id,IEntryCallback callback){
	    	mContext = context;
	    	mEntryID = entry_id;
	    	mCallback = callback;
	    	// mData is the live pool list, so this empties EntryPool for the id before parsing.
	    	// Later entries are added to it directly, without put's position check.
	    	mData = EntryPool.get(entry_id);
	    	if(mData!=null&&mData.size()>0)
	    		mData.clear();
	    }
	       
	    @Override
	    public void startDocument() throws SAXException {
	        buffer=new StringBuffer();
	    }
	    @Override
	    public void endDocument() throws SAXException {
	        try {
	        	// checkData gives one entry per position, or null if it fails, in which case the
	        	// list stays as parsed.
	        	List<EntryRes> data = checkData(mData);
	        	if(data!=null){
	        		// Refilled in place rather than replaced, so the pool keeps the same list
	        		// object.
	        		mData.clear();
	        		mData.addAll(data);
	        	}
	        	mCallback.data(mEntryID,mData);
	        	cache(mEntryID,mData);
	        } catch (Exception e) {
	        }
	    }
	    @Override
	    public void startElement(String namespaceURI, String localName,
	            String qName, Attributes atts) throws SAXException {
	        // adver only starts a new EntryRes; any tag not listed here sets the state to 0, so
	        // its text is dropped.
	        if (localName.equals("result")) {
	            currentstate = 0;
	        } else if (localName.equals("successful")) {
	            currentstate = RSS_SUCCESS;
	        } else if (localName.equals("serveraddr")) {
	            currentstate = RSS_SERVER_ADDR;
	        }else if(localName.equals("adver")){
				mRes = new EntryRes();	
	        }else if(localName.equals("pos_no")){
				currentstate = RSS_POSITION;	
	        }else if(localName.equals("name")){
				currentstate = RSS_NAME;	
	        }else if(localName.equals("pic")){
				currentstate = RSS_PIC;	
	        }else if(localName.equals("type")){
				currentstate = RSS_TYPE;	
	        }else if(localName.equals("type_link")){
				currentstate = RSS_IDENTIFICATION;	
	        }else if(localName.equals("desc")){
				currentstate = RSS_DESCRIPTION;	
	        }else if(localName.equals("picMd5")){
				currentstate = RSS_MD5;	
	        }else if(localName.equals("package")){
				currentstate = RSS_PACKAGENAME;	
	        }else if(localName.equals("version")){
				currentstate = RSS_VERSIONNAME;	
	        }else if(localName.equals("version_code")){
				currentstate = RSS_VERSIONCODE;	
	        }else if(localName.equals("downloadurl")){
				currentstate = RSS_APP_URL;	
	        }else if(localName.equals("filesize")){
				currentstate = RSS_FILE_SIZE;	
	        }else if(localName.equals("md5value")){
				currentstate = RSS_APP_MD5;	
	        }else if(localName.equals("order_no")){
				currentstate = RSS_ORDER;	
	        }else {
	            currentstate = 0;
	        }
	    }
	    @Override
	    public void endElement(String namespaceURI, String localName, String qName)
	            throws SAXException {
	    	// The element's whole text loses its outer whitespace; the parser's pieces of it keep theirs.
	    	buffer.replace(0, buffer.length(), buffer.toString().trim());
	    	// Every case resets the state to 0. A number that fails to parse leaves the field at
	    	// its default, e.g. mPosition 0 or mOrder -1.
	    	switch(currentstate){
		    	case RSS_SUCCESS:
		    		currentstate = 0;
		    		break;
		    	case RSS_SERVER_ADDR:
		    		try{
		    			mServerAddr = buffer.toString();
		    			// A value "S" becomes "S/". Empty text makes substring throw, which leaves
		    			// mServerAddr as the empty string.
		    			if(!mServerAddr.substring(mServerAddr.length()-1).equals("/")){
		    				mServerAddr += "/";
		    			}
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_POSITION:
		    		try{
		    			mRes.mPosition = Integer.parseInt(buffer.toString());
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_NAME:
		    		try{
		    			mRes.mName = buffer.toString();
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_PIC:
		    		try{
		    			String pic = buffer.toString();
		    			// The leading slash is dropped, so server "S/" and pic "/x.png" join as
		    			// "S/x.png"; empty text throws and leaves mIconURL unset.
		    			if(pic.substring(0,1).equals("/")){
		    				pic = pic.substring(1);
		    			}
		    			mRes.mIconURL = mServerAddr+pic;
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_TYPE:
		    		try{
		    			// Any text other than "0" to "9" leaves mType null, so the commodity step
		    			// below is skipped for that entry.
		    			String temp = buffer.toString();
		    			//0普通应用,1合作应用,2专题,3分类/区块X，4全部应用分类,5全部游戏分类,6全部教育分类,7排行榜,8url链接
		    			if(temp.equals("0"))
		    				mRes.mType = EntryType.NORMAL_APP;
		    			else if(temp.equals("1"))
		    				mRes.mType = EntryType.PARTNER_APP;
		    			else if(temp.equals("2"))
		    				mRes.mType = EntryType.SPECIAL;
		    			else if(temp.equals("3"))
		    				mRes.mType = EntryType.SORT;
		    			else if(temp.equals("4"))
		    				mRes.mType = EntryType.APP_ALL_SORT;
		    			else if(temp.equals("5"))
		    				mRes.mType = EntryType.GAME_ALL_SORT;
		    			else if(temp.equals("6"))
		    				mRes.mType = EntryType.EDU_ALL_SORT;
		    			else if(temp.equals("7"))
		    				mRes.mType = EntryType.RANKING;
		    			else if(temp.equals("8"))
		    				mRes.mType = EntryType.URL;
		    			//9专题轮播海报
		    			else if(temp.equals("9"))
		    				mRes.mType = EntryType.POSTER;
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_IDENTIFICATION:
		    		try{
		    			mRes.mIdentification = buffer.toString();
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_DESCRIPTION:
		    		try{
		    			mRes.mDescription = buffer.toString();
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_MD5:
		    		try{
		    			mRes.mIconMD5 = buffer.toString();
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_PACKAGENAME:
		    		try{
		    			mRes.mPackageName = buffer.toString();
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_VERSIONNAME:
		    		try{
		    			mRes.mVersionName = buffer.toString();
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_VERSIONCODE:
		    		try{
		    			mRes.mVersionCode = Integer.parseInt(buffer.toString());
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_APP_URL:
		    		try{
		    			String temp = buffer.toString();
		    			if(temp.substring(0,1).equals("/")){
		    				temp = temp.substring(1);
		    			}
		    			mRes.mAppURL =mServerAddr+temp;
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_FILE_SIZE:
		    		try{
		    			mRes.mFileSize = Long.parseLong(buffer.toString());
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_APP_MD5:
		    		try{
		    			mRes.mAppMD5 = buffer.toString();
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
		    	case RSS_ORDER:
		    		try{
		    			mRes.mOrder = Integer.parseInt(buffer.toString());
		    		}catch(Exception e){
		    			
		    		}
		    		currentstate = 0;
		    		break;
	    	}
	        // Emptied so the next field starts fresh; whitespace between tags that collects here
	        // is removed by the trim at the next closing tag.
	        buffer.delete(0, buffer.length());
	        if(localName .equals("adver")){
	        	// App entries are keyed in CommodityPool by type_link. A missing record is built
	        	// from this entry; a summary record only gets its empty or zero fields filled in;
	        	// any other record is stored again as it is.
	        	if(mRes.mType==EntryType.NORMAL_APP||mRes.mType==EntryType.PARTNER_APP){
	        		CommodityRes comm;
	        		try{
	        			comm = CommodityPool.get(mRes.mIdentification);
	        			if(comm==null){
	        				comm = new CommodityRes();
	        				comm.mAppID = mRes.mIdentification;
	        				comm.mAppName = mRes.mName;
	        				comm.mPackageName = mRes.mPackageName;
	        				comm.mVersionName = mRes.mVersionName;
	        				comm.mVersionCode = mRes.mVersionCode;
	        				comm.mAppURL = mRes.mAppURL;
	        				comm.mMD5 = mRes.mAppMD5;
	        				// The cast to int keeps only the low 32 bits, so a filesize above
	        				// Integer.MAX_VALUE comes out wrong, often negative.
	        				comm.mSize = (int)mRes.mFileSize;
	        			}else if(comm.bSummary){
	        				if(comm.mAppName==null||comm.mAppName.equals("")){
	        					comm.mAppName = mRes.mName;
	        				}
	        				if(comm.mPackageName==null||comm.mPackageName.equals("")){
	        					comm.mPackageName = mRes.mPackageName;
	            			}
	        				if(comm.mVersionName==null||comm.mVersionName.equals("")){
	        					comm.mVersionName = mRes.mVersionName;
	            			}
	        				if(comm.mVersionCode==0){
	        					comm.mVersionCode = mRes.mVersionCode;
	            			}
	        				if(comm.mAppURL==null||comm.mAppURL.equals("")){
	        					comm.mAppURL = mRes.mAppURL;
	            			}
	        				if(comm.mMD5==null||comm.mMD5.equals("")){
	        					comm.mMD5 = mRes.mAppMD5;
	            			}
	        				if(comm.mSize==0){
	        					comm.mSize = (int)mRes.mFileSize;
	            			}
	        			}
	        			CommodityPool.put(mRes.mIdentification, comm);
	        		}catch(Exception e){
	        			
	        		}
	        	}
	        	// Every adver is added whatever its type, even when the commodity step threw.
	        	mData.add(mRes);
	        };                             
	    }
	    @Override
	    public void characters(char[] ch, int start, int length) {
	        String theString = new String(ch, start, length);
	        buffer.append(theString);
	    }
	    /**
	     * Queues one icon per entry with id "<entry_id>_<position>", e.g. "2_5". An unknown entry
	     * id falls back to ENTRY_RECOMMEND, and an empty list queues nothing.
	     */
	    private void cache(String entry_id,List<EntryRes> data){
	    	if(data==null||data.size()<=0)
	    		return;

	    	CacheType type=CacheType.ENTRY_RECOMMEND;
	    	if(entry_id.equals(EntryPool.Entry_Recommend)){
		    	type=CacheType.ENTRY_RECOMMEND;
	    	}else if(entry_id.equals(EntryPool.Entry_App)){
	    		type=CacheType.ENTRY_APP;
	    	}else if(entry_id.equals(EntryPool.Entry_Game)){
	    		type=CacheType.ENTRY_GAME;
	    	}else if(entry_id .equals(EntryPool.Entry_Edu)){
	    		type=CacheType.ENTRY_EDU;
	    	}
	    	List<CacheItem> list = new ArrayList<CacheItem>();
	    	for(EntryRes res:data){
	    		CacheItem item = new CacheItem();
	    		item.mID = entry_id+"_"+res.mPosition;
	    		item.mType = type;
	    		item.mURL = res.mIconURL;
	    		item.mMD5 = res.mIconMD5;
	    		list.add(item);
	    	}
	    	Cache.start(type, list, mCallback);
	    }
	    /**
	     * Ascending mPosition; Collections.sort is stable, so entries that share a position keep
	     * their parse order.
	     */
	    private void sortbyPosition(List<EntryRes> res){
	    	try{
	    		Collections.sort(res,new Comparator<EntryRes>(){
					@Override
					public int compare(EntryRes r1, EntryRes r2) {
						return r1.mPosition>r2.mPosition?1:r1.mPosition<r2.mPosition?-1:0;
					}
	    			
	    		});
	    	}catch(Exception e){
	    		
	    	}
	    }
	    /**
	     * Ascending mOrder; entries without an order_no keep -1 and sort first.
	     */
	    private void sortbyOrder(List<EntryRes> res){
	    	try{
	    		Collections.sort(res,new Comparator<EntryRes>(){
					@Override
					public int compare(EntryRes r1, EntryRes r2) {
						return r1.mOrder>r2.mOrder?1:r1.mOrder<r2.mOrder?-1:0;
					}
	    			
	    		});
	    	}catch(Exception e){
	    		
	    	}
	    }
	    /**
	     * getPackageInfo throws when the package is not installed, and that exception gives false
	     * here, as does a null package name.
	     */
	    private boolean isExist(Context context,String packagename){
	    	try{
	    		PackageInfo info = context.getPackageManager().getPackageInfo(packagename, 0);
	    		if(info!=null){
	    			return true;
	    		}
	    	}catch(Exception e){

	    	}
	    	return false;
	    }
	    /**
	     * Groups entries by mPosition and picks one per group with checkPositionData; e.g.
	     * positions 0, 0, 1 give two entries. The returned list follows the HashMap's iteration
	     * order, not the sort above.
	     */
	    private List<EntryRes> checkData(List<EntryRes> data){
	    	
	    	try{
	    		sortbyPosition(data);
	    		Map<Integer,List<EntryRes>> positionMap = new HashMap<Integer,List<EntryRes>>();
	    		for(EntryRes res : data){
	    			List<EntryRes> posData = positionMap.get(res.mPosition);
	    			if(posData==null){
	    				posData = new ArrayList<EntryRes>();
	    				positionMap.put(res.mPosition, posData);
	    			}
	    			posData.add(res);
	    		}
	    		Iterator<Map.Entry<Integer, List<EntryRes>>> iterator = positionMap.entrySet().iterator();
	    		if(iterator!=null){
	    			EntryRes res;
	    			List<EntryRes> last = new ArrayList<EntryRes>();
	    			while(iterator.hasNext()) {
	    				Map.Entry<Integer, List<EntryRes>> entry = iterator.next();
	    				res = checkPositionData(entry.getValue());
	    				last.add(res);
	    			}
	    			return last;
	    		}	    		
	    	}catch(Exception e){
	    		
	    	}
	    	return null;
	    }
	    /**
	     * A lone entry is returned as it is. Otherwise, by ascending mOrder, the first entry that
	     * is not an app, or is an app whose package is not installed, wins. If all are installed
	     * apps, the last one wins; e.g. installed apps with orders 1 and 2 give the order-2 entry.
	     * An exception gives null.
	     */
	    private EntryRes checkPositionData(List<EntryRes> data){
	    	EntryRes res = null;
	    	try{
		    	if(data.size()==1){
		    		res = data.get(0);
		    		return res;
		    	}
		    	sortbyOrder(data);
		    	for(int i=0;i<data.size();i++){
	    			res = data.get(i);
	    			if(res.mType==EntryType.NORMAL_APP||res.mType==EntryType.PARTNER_APP){
	    				if(isExist(mContext,res.mPackageName)){
	    					continue;
	    				}else{
	    					return res;
	    				}
	    			}else{
	    				return res;
	    			}
	    		} 
	    		res = data.get(data.size()-1);
	    	}catch(Exception e){
	    		res = null;
	    	}
	    	return res;
	    }
}
