package com.selnolix.market.v5.data.category;

import com.selnolix.market.data.ICacheCallback;

/**
 * Receives a category load's result or error, plus the cache callbacks it extends.
 */
public interface ICategoryCallback extends ICacheCallback {
	public void error(int iRet, String description);
	public void data(CategoryRes res);
}
