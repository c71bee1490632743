package com.selnolix.market.v5.data.search;

import com.selnolix.market.data.ICacheCallback;
import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.List;

/**
 * Receives keyword suggestions along with the matching apps in a single call.
 */
public interface ISearchKeyCallback extends ICacheCallback {

	/**
	 * method: data
	 * description: call back
	 * @param res
	 */
	public void data(SearchKeyRes res, List<CommodityRes> data);
	
	/**
	 * method: error
	 * description: error info
	 * @param code
	 */
	public void error(int code, String msg);
}
