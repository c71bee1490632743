/*
 * Holds one CategoryRes per category id in a static TreeMap, with every method synchronized on the
 * class so separate load threads can share it.
 */
package com.selnolix.market.v5.data.category;

import java.util.Map;
import java.util.TreeMap;

public class CategoryPool {
	public static String Category_APP = "1";
	public static String Category_GAME = "2";
	public static String Category_EDU = "3";
	
	private static Map<String, CategoryRes> mPool = new TreeMap<String, CategoryRes>();
	
	public static synchronized void clear(){
		try{
			mPool.clear();
		} catch (Exception e) {
			
		}
	}
	
	public static synchronized void put(String id, CategoryRes c) {
		try{
			// The first entry for an id is kept; a null id makes TreeMap throw, which is
			// swallowed, so nothing is stored.
			if (mPool.get(id) == null)
				mPool.put(id, c);
		} catch (Exception e){
			
		}
	}
	
	public static synchronized CategoryRes get(String id) {
		CategoryRes res = null;
		try{
			res = mPool.get(id);
		} catch (Exception e){
			
		}
		return res;
	}
}
