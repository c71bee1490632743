/*
 * Receives a category record holding fetched app summaries, or an error code with description.
 */
package com.selnolix.market.v5.data.commodity;

import com.selnolix.market.data.ICacheCallback;
import com.selnolix.market.v5.data.category.CategoryRes;

public interface ICommoditySummaryCallback extends ICacheCallback
{
	void data(CategoryRes res);

	void error(int errcode, String errdes);
}
