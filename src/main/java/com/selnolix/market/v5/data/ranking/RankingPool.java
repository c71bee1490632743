/*
 * Holds one static, shared list of ranking rows per ranking type, selected by the type strings
 * "0", "1" and "2".
 */
package com.selnolix.market.v5.data.ranking;

import java.util.ArrayList;
import java.util.List;

public class RankingPool {

	/* parameters */
	public static String Rank_Hot = "0";
	public static String Rank_Fast = "1";
	public static String Rank_DownloadNum = "2";
	
	/* data pool */
	private static List<RankingRes> mHotPool = new ArrayList<RankingRes>();
	private static List<RankingRes> mFastPool = new ArrayList<RankingRes>();
	private static List<RankingRes> mDownloadNumPool = new ArrayList<RankingRes>();

	/**
	 * method: clear
	 * description: 清除
	 */
	public static void clear() {

		// Empties the lists in place, so anyone holding a list from get sees it emptied.
		try {
			mHotPool.clear();
			mFastPool.clear();
			mDownloadNumPool.clear();
		} catch (Exception e) {}
	}
	
	/** 
	 * method: get
	 * description: 获取
	 * @param ID
	 * @return
	 */
	public static List<RankingRes> get(String ID) {
		// Returns the live list itself, not a copy; unknown or null IDs end with null.
		try {
			if (ID.equals(Rank_Hot)) {
				return mHotPool;
			} else if (ID.equals(Rank_Fast)) {
				return mFastPool;
			} else if (ID.equals(Rank_DownloadNum)) {
				return mDownloadNumPool;
			}
		} catch (Exception e) {}
		return null;
	}
}
