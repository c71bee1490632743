/*
 * Receives a fetch's outcome: the filled category result, or an error code with its description.
 */
package com.selnolix.market.v5.data.commodity.template;

import com.selnolix.market.data.ICacheCallback;
import com.selnolix.market.v5.data.category.CategoryRes;

public interface IDataCallback extends ICacheCallback {

	public void data(CategoryRes info);

	public void error(int errorCode, String desc);
}
