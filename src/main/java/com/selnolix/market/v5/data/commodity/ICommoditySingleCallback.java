/*
 * Receives one app's detail record, or an error code with its description.
 */
package com.selnolix.market.v5.data.commodity;

import com.selnolix.market.data.ICacheCallback;

public interface ICommoditySingleCallback extends ICacheCallback
{
	void data(CommodityRes res);

	void error(int errcode, String errdes);
}
