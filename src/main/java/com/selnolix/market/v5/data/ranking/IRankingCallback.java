package com.selnolix.market.v5.data.ranking;

import com.selnolix.market.data.ICacheCallback;

import java.util.List;

/**
 * Receives a parsed ranking list or an error code. It also gets the icon cache callbacks it
 * inherits.
 */
public interface IRankingCallback extends ICacheCallback {

	/** 
	 * method: data
	 * description: data info
	 * @param data
	 */
	public void data(List<RankingRes> data);
	
	/** 
	 * method: error
	 * description: error msg
	 * @param code
	 */
	public void error(int code, String msg);
	
}
