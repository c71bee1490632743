/*
 * Configures the inherited commodity template for one ranking page. It builds the request path,
 * deduplicates parsed items through CommodityPool, and appends each finished page to a single leaf
 * CategoryRes that the callback receives.
 */
package com.selnolix.market.v5.data.ranking;

import android.content.Context;

import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.CategoryType;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.template.ICommodityTemplate;
import com.selnolix.market.v5.data.commodity.template.IDataCallback;
import com.selnolix.market.v5.data.commodity.template.TemplateImplement;

import java.util.List;

public class RankingImplement extends TemplateImplement {

	/* member */
	private CategoryRes mCategoryRes;
	
	/**
	 * constructor
	 */
	public RankingImplement(Context c, String id, int page, int pagesize) {
		
		super(c, id, page, pagesize);
		// Created before the template, so the template's methods always find a category.
		mCategoryRes = new CategoryRes(id, CategoryType.Leaf);
		initCommodityTemplate();
	}
	
	private void initCommodityTemplate() {
		
		/* init member */
		mCommodityTemplate = new ICommodityTemplate() {

			public boolean existData() {
				return mCategoryRes.getSize() > 0;
			}

			public CategoryRes getCategoryRes() {
				return mCategoryRes;
			}

			public IDataCallback getCallback() {
				return mTemplateCallback;
			}

			public CommodityRes elementEnd(CommodityRes data) {
				
				// Items with an empty app ID come back as null. Others resolve to the pooled
				// instance, so the first object seen for an ID is shared by later parses.
				if (data.mAppID.equals("")) {
					data = null;
				} else {
					CommodityRes res = CommodityPool.get(data.mAppID);
					if (res == null) {
						CommodityPool.put(data.mAppID, data);
					} else {
						data = res;
					}
				}
				return data;
			}

			public void documentEnd(List<CommodityRes> data) {
				// Pages accumulate in the one category, and the callback gets the whole category
				// each time.
				mCategoryRes.addAll(data);
				mTemplateCallback.data(mCategoryRes);
			}

			// e.g. "getranklist?type=0&pagesize=20&page=1&mallfour=yes".
			public String construction(String id, int page, int pagesize) {
				
				String sb = "getranklist?type=" + id;
				sb += "&pagesize=" + pagesize;
				sb += "&page=" + page + "&mallfour=yes";
				return sb;
			}
		};
	}
}
