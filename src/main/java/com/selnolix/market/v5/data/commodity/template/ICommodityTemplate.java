/*
 * Hooks a commodity fetch calls: building the request key, checking for held data, supplying the
 * result and callback, and filtering each parsed record before the finished list arrives.
 */
package com.selnolix.market.v5.data.commodity.template;

import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.List;

public interface ICommodityTemplate {
	public String construction(String id, int page, int pagesize);
	public boolean existData();
	public CategoryRes getCategoryRes();
	public IDataCallback getCallback();
	public CommodityRes elementEnd(CommodityRes node);
	public void documentEnd(List<CommodityRes> list);
}
