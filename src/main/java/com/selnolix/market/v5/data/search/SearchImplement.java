/*
 * Runs a paged keyword search through the TemplateImplement machinery by installing a
 * search-specific ICommodityTemplate. The constructor passes the keyword (as id) and paging values
 * to the superclass, creates one empty leaf CategoryRes and then installs the template. The
 * template builds the request key, merges each parsed commodity with the shared CommodityPool, and
 * at document end appends the batch to the CategoryRes, hands it to mTemplateCallback and calls
 * cache.
 */
package com.selnolix.market.v5.data.search;

import android.content.Context;

import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.CategoryType;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.template.ICommodityTemplate;
import com.selnolix.market.v5.data.commodity.template.IDataCallback;
import com.selnolix.market.v5.data.commodity.template.TemplateImplement;

import java.net.URLEncoder;
import java.util.List;

public class SearchImplement extends TemplateImplement
{
    private CategoryRes mCategoryRes;

    /**
     * 
     * 构造函数，初始化应用数据
     * 
     * @param id
     *            指定详情ID
     * @param pageindex
     *            包含的页面
     * @param perpage
     *            每页应用的数量
     * 
     */
    public SearchImplement(Context c, String id, int pageindex, int perpage)
    {
        super(c, id, pageindex, perpage);

        // One CategoryRes lives for the whole object, and documentEnd appends to it, so results
        // from later documents pile up behind earlier ones.
        mCategoryRes = new CategoryRes("", CategoryType.Leaf);

        initCommodityTemplate();
    }

    private void initCommodityTemplate()
    {
        // Assigns the inherited mCommodityTemplate field that the superclass works through.
        mCommodityTemplate = new ICommodityTemplate()
        {
            @Override
            public boolean existData()
            {
                // Always reports that no data is already held.
                return false;
            }

            @Override
            public CategoryRes getCategoryRes()
            {
                return mCategoryRes;
            }

            @Override
            public IDataCallback getCallback()
            {
                return mTemplateCallback;
            }

            @Override
            public CommodityRes elementEnd(CommodityRes data)
            {
                // The first commodity seen for an app ID is kept in the pool, and later parses of
                // that ID return the pooled object, so every list shares one instance per app.
                CommodityRes res = CommodityPool.get(data.mAppID);
                if (res == null) {
                    CommodityPool.put(data.mAppID, data);
                } else {
                    data = res;
                }

                return data;
            }

            @Override
            public void documentEnd(List<CommodityRes> data)
            {
                // addAll appends rather than replaces, so the callback receives every result
                // gathered so far.
                mCategoryRes.addAll(data);
                mTemplateCallback.data(mCategoryRes);

                cache(data);
            }

            @Override
            public String construction(String id, int pageindex, int perpage)
            {
                String key = null;
                try {
                    // The keyword is URL-encoded as UTF-8 first, so "a b" becomes "a+b"; for
                    // keyword "chess", page 1 and page size 20 the key is
                    // "getsearchresults?keyword=chess&pagesize=20&page=1&mallfour=yes". If
                    // anything throws, such as encode on a null id, the method returns null.
                    id = URLEncoder.encode(id, "UTF-8");

                    String perPageStr = "&pagesize=" + perpage;
                    String pageIndexStr = "&page=" + pageindex;

                    key = "getsearchresults?keyword=" + id + perPageStr + pageIndexStr + "&mallfour=yes";
                } catch (Exception e) {
                }

                return key;
            }
        };
    }

}
