/*
 * Supplies a category's paged app list by filling the inherited template with hooks for one
 * category id. All the hooks share one CategoryRes, taken from CategoryPool or created as a Leaf
 * and registered there. The hooks check whether cached items cover the page, build the request and
 * merge parsed items with CommodityPool. At document end they append the page, report it and cache
 * it.
 */
package com.selnolix.market.v5.data.commodity;

import android.content.Context;

import com.selnolix.market.v5.data.category.CategoryPool;
import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.CategoryType;
import com.selnolix.market.v5.data.commodity.template.ICommodityTemplate;
import com.selnolix.market.v5.data.commodity.template.IDataCallback;
import com.selnolix.market.v5.data.commodity.template.TemplateImplement;

import java.util.List;

public class CommodityImplement extends TemplateImplement
{
	/** 分类资源信息 */
	private CategoryRes mCategoryRes;
	private int curPage;
	private int pageSize;

	public CommodityImplement(Context context, String id, int page, int pagesize)
	{
		super(context, id, page, pagesize);
		curPage=page;
		pageSize=pagesize;
		mCategoryRes = CategoryPool.get(id);
		if(mCategoryRes==null)
		{
			mCategoryRes = new CategoryRes(id, CategoryType.Leaf);
			CategoryPool.put(id, mCategoryRes);
		}
		initCommodityTemplate();
	}
	
	private void initCommodityTemplate()
	{
		mCommodityTemplate = new ICommodityTemplate() {
			
			public boolean existData()
			{
				boolean bData = false;
				
				if (mCategoryRes.getSize() > 0)
				{
					int count = mCategoryRes.getCommodity().size();
					// The page counts as covered when the cached items reach its end, e.g. page 2
					// of size 20 needs 40 items and 39 gives false.
					int request = curPage * pageSize;
					if(request<=count)
						bData=true;
				}
				return bData;
			}
			
			public IDataCallback getCallback()
			{
				return mTemplateCallback;
			}
			
			public String construction(String id, int page, int pagesize)
			{
				return "getappsbysort?sortid=" + id + "&page=" + page + "&pagesize=" + pagesize + "&mallfour=yes";
			}
			
			public CommodityRes elementEnd(CommodityRes res)
			{
				CommodityRes data = null;
				
				// A record already in the pool is kept and only takes the new order number, so
				// every list shares one object per app id.
				data = CommodityPool.get(res.mAppID);
				if(data==null)
				{
					CommodityPool.put(res.mAppID, res);
					data=res;
				}
				else
				{
					data.mOrderNum=res.mOrderNum;
				}
				return data;
			}
			
			public void documentEnd(List<CommodityRes> list)
			{
				// Appending first lets the callback see the new page inside the category.
				mCategoryRes.addAll(list);
				mTemplateCallback.data(mCategoryRes);
				cache(list);
			}
			
			public CategoryRes getCategoryRes()
			{
				return mCategoryRes;
			}
		};
	}
}
