/*
 * Adapts the template machinery to load the detail of a single commodity. The constructor seeds a
 * one-entry category with the record found in CommodityPool, if there is one. The anonymous
 * template then reports whether data already exists, builds the request path, replaces each parsed
 * record with its pooled twin, and publishes the category and caches the result when the document
 * ends.
 */
package com.selnolix.market.v5.data.commodity;

import android.content.Context;

import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.CategoryType;
import com.selnolix.market.v5.data.commodity.template.ICommodityTemplate;
import com.selnolix.market.v5.data.commodity.template.IDataCallback;
import com.selnolix.market.v5.data.commodity.template.TemplateImplement;

import java.util.List;

/**
 * 单个商品得到
 */
public class SingleCommodityImplement extends TemplateImplement
{
	/**
	 * This category is private to this instance and is never placed in CategoryPool.
	 */
	private CategoryRes mCategoryRes = new CategoryRes("", CategoryType.Leaf);
	
	// 构造函数
	public SingleCommodityImplement(Context context, String id)
	{
		super(context, id, 1, 1);
		
		// 得到应用池中数据放入此引用中
		mCategoryRes.setTotal(1);
		CommodityRes commodityRes = CommodityPool.get(id);
		if (commodityRes != null)
		{
			mCategoryRes.putCommodity(commodityRes);
		}

		initCommodityTemplate();
	}

	private void initCommodityTemplate()
	{
		mCommodityTemplate = new ICommodityTemplate()
		{
			// 是否存在数据
			public boolean existData()
			{
				// Data counts as present only if the reported size is positive and equals the
				// number of commodities actually held.
				return mCategoryRes.getSize() > 0
						&& mCategoryRes.getSize() == mCategoryRes
										.getCommodity().size();
			}

			// 得到引用数据
			public CategoryRes getCategoryRes()
			{
				return mCategoryRes;
			}

			// 得到回调
			public IDataCallback getCallback()
			{
				return mTemplateCallback;
			}

			// 得到数据并处理
			public CommodityRes elementEnd(CommodityRes commodityRes)
			{
				// A record with an empty id is turned into null. Otherwise the pool's existing
				// instance wins over the newly parsed one.
				if (commodityRes.mAppID.equals(""))
				{
					commodityRes = null;
				}
				else
				{
					CommodityRes resCommodityRes = CommodityPool
									.get(commodityRes.mAppID);
					if (resCommodityRes == null)
					{
						CommodityPool.put(commodityRes.mAppID, commodityRes);
					}
					else
					{
						commodityRes = resCommodityRes;
					}
				}

				return commodityRes;
			}

			// 处理数据
			public void documentEnd(List<CommodityRes> list)
			{
				mCategoryRes.addAll(list);
				mTemplateCallback.data(mCategoryRes);
				SingleCommodityImplement.this.cache(list);
			}

			// 构造请求地址
			public String construction(String id, int page, int pagesize)
			{
				StringBuilder result = new StringBuilder();
				// Only the id goes into the request path; the page and page size are not included.
				result.append("getappdetailsinfo?appid=");
				result.append(id);
				return result.toString();
			}
		};
	}
}
