package com.selnolix.market.v5.data.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of hot keywords that never throws: a failed access gives 0, null or no effect.
 */
public class SearchKeyRes
{
    private List<SearchKeyItem> mCommodityData;

    public SearchKeyRes()
    {
        mCommodityData = new ArrayList<SearchKeyItem>();
    }

    public int getSize()
    {
        int size;
        try {
            size = mCommodityData.size();
        } catch (Exception e) {
            size = 0;
        }

        return size;
    }

    public void clear()
    {
        try {
            mCommodityData.clear();
        } catch (Exception e) {
        }
    }

    public void put(SearchKeyItem c)
    {
        try {
            mCommodityData.add(c);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the index is out of range, not an exception.
     */
    public SearchKeyItem get(int iIndex)
    {
        SearchKeyItem c = null;
        try {
            c = mCommodityData.get(iIndex);
        } catch (Exception e) {
        }

        return c;
    }

    /**
     * Returns the live list, so changes made by the caller show up here.
     */
    public List<SearchKeyItem> get()
    {
        return mCommodityData;
    }
}
