/*
 * Plain holder for one ranked app's rank, ID, name and icon URL.
 */
package com.selnolix.market.v5.data.ranking;

public class RankingRes {

	public int mRank;
	public String mID;
	public String mName;
	public String mIconURL;
}
