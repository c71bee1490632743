/*
 * Receives either a parsed SpecialRes or an error code and message, and inherits the cache
 * callbacks.
 */
package com.selnolix.market.v5.data.special;

import com.selnolix.market.data.ICacheCallback;

public interface ISpecialCallback extends ICacheCallback
{		
	void data(SpecialRes data);
	
    void error(int iErrorID, String szError);
}
