package com.selnolix.market.v5.data.search;

import com.selnolix.market.data.ICacheCallback;
import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.List;

/**
 * Receives search results or an error. It also gets the icon cache callbacks it inherits.
 */
public interface ISearchCallback extends ICacheCallback {

	/**
	 * method: data
	 * description: data interface
	 * @param data
	 */
	public void data(List<CommodityRes> data);
	
	/**
	 * method: error
	 * description: error interface
	 * @param code
	 * @param msg
	 */
	public void error(int code,String msg);
}
