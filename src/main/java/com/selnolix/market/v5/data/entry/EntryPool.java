/*
 * Keeps four static lists of EntryRes, one for each entry id "0" to "3", shared by every caller in
 * the process. put adds an entry to the list for its id unless that list already holds one with
 * the same mPosition. get returns either one element by list index or the whole list object
 * itself. clear empties the recommend, app and game lists. Unknown ids and thrown exceptions do
 * nothing, or return null.
 */
package com.selnolix.market.v5.data.entry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EntryPool {
	public static String Entry_Recommend = "0";
	public static String Entry_App = "1";
	public static String Entry_Game = "2";
    /**
     * These lists are the shared state: get(String) hands out the same objects, so callers that
     * clear or add to them change the pool directly.
     */
    private static List<EntryRes> mRecommendPool = new ArrayList<EntryRes>();
    private static List<EntryRes> mAppPool = new ArrayList<EntryRes>();
    private static List<EntryRes> mGamePool = new ArrayList<EntryRes>();
    public static String Entry_Edu = "3";
    
    public static void clear(){
    	try{
	    	mRecommendPool.clear();
	    	mAppPool.clear();
	    	mGamePool.clear();
    	}catch(Exception e){
    		
    	}
    }
    
    /**
     * Linear scan using mPosition as the identity of an entry; for a pool holding positions 0 and
     * 3, checking 3 returns true.
     */
    private static boolean checkExist(int pos,List<EntryRes> pool){
    	try{
	    	for(EntryRes res : pool){
	    		if(res.mPosition==pos){
	    			return true;
	    		}
	    	}
	    	return false;
    	}catch(Exception e){
    		
    	}
    	return false;
    }
    
    private static List<EntryRes> mEduPool = new ArrayList<EntryRes>();
    /**
     * The first entry stored for a position wins and later ones with that position are dropped; an
     * id outside "0" to "3" stores nothing.
     */
    public static void put(String entry_id,EntryRes res){
    	try{
    		if(entry_id.equals(Entry_Recommend)){
    			if(!checkExist(res.mPosition,mRecommendPool)){
    				mRecommendPool.add(res);
    			}
    		}
    		else if(entry_id.equals(Entry_App)){
    			if(!checkExist(res.mPosition,mAppPool)){
    				mAppPool.add(res);
    			}
    		}else if(entry_id.equals(Entry_Game)){
    			if(!checkExist(res.mPosition,mGamePool)){
    				mGamePool.add(res);
    			}
    		}else if(entry_id.equals(Entry_Edu)){
    			if(!checkExist(res.mPosition,mEduPool)){
    				mEduPool.add(res);
    			}
    		}
    	}catch(Exception e){
    		
    	}
    }
    
    /**
     * pos is an index into the list, not an mPosition value; an out-of-range index or an unknown
     * id gives null.
     */
    public static EntryRes get(String entry_id,int pos){
    	try{
			if(entry_id.equals(Entry_Recommend)){
				return mRecommendPool.get(pos);
			}
			if(entry_id.equals(Entry_App)){
				return mAppPool.get(pos);
			}
			if(entry_id.equals(Entry_Game)){
				return mGamePool.get(pos);
			}
			if(entry_id.equals(Entry_Edu)){
				return mEduPool.get(pos);
			}
    	}catch(Exception e){
    		
    	}
    	return null;
    }
    
    /**
     * Returns the live pool list, not a copy, or null for an unknown id.
     */
    public static List<EntryRes> get(String entry_id){
    	try{
			if(entry_id.equals(Entry_Recommend)){
				return mRecommendPool;
			}
			if(entry_id.equals(Entry_App)){
				return mAppPool;
			}
			if(entry_id.equals(Entry_Game)){
				return mGamePool;
			}
			if(entry_id.equals(Entry_Edu)){
				return mEduPool;
			}
    	}catch(Exception e){
    		
    	}
    	return null;
    }
}
