/*
 * Builds the template that drives an app-upgrade query: the request string, where parsed items go,
 * and how the finished list is handed to the callback. The constructor creates a leaf category for
 * the given path and then installs the template. obtain starts an UpgradeThread with that
 * template, so results arrive on that worker thread.
 */
package com.selnolix.market.v5.data.upgrade;

import android.content.Context;

import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.CategoryType;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.template.ICommodityTemplate;
import com.selnolix.market.v5.data.commodity.template.IDataCallback;
import com.selnolix.market.v5.data.commodity.template.TemplateImplement;

import java.util.List;

public class UpgradeImplement extends TemplateImplement {
	
	private CategoryRes mCategoryRes = null;
	
	public UpgradeImplement(Context c, String path, int page, int pagesize) {
		super(c, path, page, pagesize);
		mCategoryRes = new CategoryRes(path, CategoryType.Leaf);
		initCommodityTemplate();
	}
	
	private void initCommodityTemplate() {
		mCommodityTemplate = new ICommodityTemplate() {
			@Override
			public boolean existData() {
				return false;
			}
			@Override
			public CategoryRes getCategoryRes() {
				return mCategoryRes;
			}
			@Override
			public IDataCallback getCallback() {
				return mTemplateCallback;
			}
			@Override
			public CommodityRes elementEnd(CommodityRes cr) {
				// Keeps the first entry stored for an app ID. A later item with the same ID is
				// still returned, but the pool keeps the earlier copy.
				if(CommodityPool.get(cr.mAppID) == null) {
					CommodityPool.put(cr.mAppID, cr);
				}	
				return cr;
			}
			@Override
			public void documentEnd(List<CommodityRes> list) {
				// A null list ends the response without touching the category or calling the
				// callback.
				if(list == null) return;
				mCategoryRes.addAll(list);		
				mCategoryRes.setTotal(list.size());
				mTemplateCallback.data(mCategoryRes);
			}
			@Override
			public String construction(String id, int page, int pagesize) {
				// Ignores id, page and page size, so every call yields the same request string.
				return "getappupgradeinfo?mallfour=yes";
			}	
		};
	}
	
	public void obtain() {
		new UpgradeThread(mContext, mID, mCommodityTemplate).start();
	}
}
