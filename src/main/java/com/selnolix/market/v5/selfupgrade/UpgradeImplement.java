/*
 * Fetches the market's own upgrade information through a template whose request string is fixed
 * and ignores the id and paging arguments. obtain starts an UpgradeThread with this template.
 * elementEnd stores each item in CommodityPool unless its app ID is already present. documentEnd
 * appends the list to a leaf category and hands that category to the template callback.
 */
package com.selnolix.market.v5.selfupgrade;

import android.content.Context;

import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.CategoryType;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.template.ICommodityTemplate;
import com.selnolix.market.v5.data.commodity.template.IDataCallback;
import com.selnolix.market.v5.data.commodity.template.TemplateImplement;

import java.util.List;

/**
 * 升级信息获取
 */
public class UpgradeImplement extends TemplateImplement {
    /**
     * Leaf category made from the given id; it collects the parsed items and is the object passed
     * to the data callback.
     */
    private CategoryRes mCategoryRes;

    public UpgradeImplement(Context context, String id, int page, int pagesize) {
        super(context, id, page, pagesize);
        mCategoryRes = new CategoryRes(id, CategoryType.Leaf);
        // Must follow the category creation, since the template's methods read mCategoryRes.
        initCommodityTemplate();
    }

    private void initCommodityTemplate() {
        mCommodityTemplate = new ICommodityTemplate() {

            @Override
            public boolean existData() {
                // Always false: the template reports that it holds no data beforehand.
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
            public CommodityRes elementEnd(CommodityRes data) {
                // An app ID already in the pool keeps its earlier entry; the new object is still
                // returned to the caller unchanged.
                if (CommodityPool.get(data.mAppID) == null) {
                    CommodityPool.put(data.mAppID, data);
                }
                return data;
            }

            @Override
            public void documentEnd(List<CommodityRes> data) {
                // addAll appends, so a second documentEnd on the same instance adds to the items
                // already there.
                mCategoryRes.addAll(data);
                mTemplateCallback.data(mCategoryRes);
            }

            @Override
            public String construction(String id, int page, int pagesize) {
                // The id, page and pagesize arguments are ignored; every call returns the same
                // request string.
                return "getappupgradeinfo?mallfour=yes";

            }

        };
    }

    //获取数据
    @Override
    public void obtain() {
        (new UpgradeThread(mContext, mCommodityTemplate)).start();
    }

}
