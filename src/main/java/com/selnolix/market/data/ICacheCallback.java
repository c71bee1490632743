/*
 * Cache callback that receives png strings tagged with a CacheType and reports interruption.
 */
package com.selnolix.market.data;

import com.selnolix.market.v5.data.cache.CacheType;

public abstract interface ICacheCallback {

	public abstract void png(CacheType type, String png);

	public abstract boolean interrupted();
}
