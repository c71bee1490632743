package com.selnolix.market.v5.data.ranking;

import android.content.Context;

import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.template.ICommodityTemplate;
import com.selnolix.market.v5.data.commodity.template.IDataCallback;
import com.selnolix.market.v5.data.commodity.template.TemplateImplement;

import java.util.List;

/**
 * Paged ranking source built on the shared commodity template.
 */
public class RankingImplement extends TemplateImplement {

	/* member */
	private CategoryRes mCategoryRes;
	
	/**
	 * constructor
	 */
	public RankingImplement(Context c, String id, int page, int pagesize) {
		
		super(c, id, page, pagesize);
		initCommodityTemplate();
	}
	
	private void initCommodityTemplate() {
		
		/* init member */
		mCommodityTemplate = new ICommodityTemplate() {

			public boolean existData() {
				// mCategoryRes is never assigned here, so these methods depend on it being set
				// before they are used.
				return mCategoryRes.getSize() > 0;
			}

			public CategoryRes getCategoryRes() {
				return mCategoryRes;
			}

			public IDataCallback getCallback() {
				return mTemplateCallback;
			}

			// Returns null for an empty app ID to drop the entry. Otherwise it returns the pooled
			// instance, so each app ID maps to one shared object.
			public CommodityRes elementEnd(CommodityRes data) {
				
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
				mCategoryRes.addAll(data);
				mTemplateCallback.data(mCategoryRes);
			}

			// The ID is not part of the query; only paging is, e.g. "?pagesize=20&page=1".
			public String construction(String id, int page, int pagesize) {
				
				String sb = "";
				sb += "?pagesize=" + pagesize;
				sb += "&page=" + page;
				return sb;
			}
		};
	}
}
