/*
 * Holds one fetch's parameters and callbacks, starts a CommodityTemplateThread for them, and
 * queues icons of parsed commodities for caching. cache makes one COMMODITY cache item per
 * commodity from its app ID and icon URL, then passes the batch with the data callback to
 * Cache.start; a null or empty list starts nothing. mCommodityTemplate must be set before obtain,
 * because the thread's constructor calls construction on it.
 */
package com.selnolix.market.v5.data.commodity.template;

import android.content.Context;

import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.ArrayList;
import java.util.List;

public class TemplateImplement {

	protected Context mContext;
	protected String mID;
	protected int mPage;
	protected int mPageSize;
	protected ICommodityTemplate mCommodityTemplate;
	protected IDataCallback mTemplateCallback;

	public TemplateImplement(Context context, String id, int page, int pagesize) {
		mContext = context;
		mID = id;
		mPage = page;
		mPageSize = pagesize;
	}

	public void setCommodityTemplateCallback(IDataCallback callback) {
		mTemplateCallback = callback;
	}

	public void cache(List<CommodityRes> commodityList) {
		if (commodityList != null && commodityList.size() > 0) {
			List<CacheItem> list = new ArrayList<CacheItem>();
			CacheItem item;
			for (CommodityRes temp : commodityList) {
				item = new CacheItem();
				item.mID = temp.mAppID;
				item.mType = CacheType.COMMODITY;
				item.mURL = temp.mIconURL;

				list.add(item);
			}
			Cache.start(CacheType.COMMODITY, list, mTemplateCallback);
		}
	}

	public void obtain() {
		new CommodityTemplateThread(mContext, mID, mPage, mPageSize,
				mCommodityTemplate).start();
	}

}
