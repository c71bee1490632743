/*
 * Holds a search keyword together with the list of matching commodities. The list helpers swallow
 * exceptions, so size falls back to 0, a bad index gives null and a failed add leaves the list as
 * it was.
 */
package com.selnolix.market.v5.data.search;

import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.ArrayList;
import java.util.List;

public class SearchRes
{
    /**
     * Stays null until setKeyWord is called.
     */
    private String mKeyWord;
    private List<CommodityRes> mCommodityData;

    public SearchRes()
    {
        mCommodityData = new ArrayList<CommodityRes>();
    }

    public void setKeyWord(String key)
    {
        mKeyWord = key;
    }

    public String getKeyWord()
    {
        return mKeyWord;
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

    public void putCommodity(CommodityRes c)
    {
        try {
            mCommodityData.add(c);
        } catch (Exception e) {
        }
    }

    /**
     * An index outside the list is caught and returns null rather than throwing.
     */
    public CommodityRes getCommodity(int iIndex)
    {
        CommodityRes c = null;
        try {
            c = mCommodityData.get(iIndex);
        } catch (Exception e) {
        }

        return c;
    }

    /**
     * Returns the live list, not a copy, so edits through it change this object.
     */
    public List<CommodityRes> getCommodity()
    {
        return mCommodityData;
    }

    public void addAll(List<CommodityRes> res)
    {
        try {
            // A null argument makes ArrayList.addAll throw NullPointerException, which is
            // swallowed, leaving the list unchanged.
            mCommodityData.addAll(res);
        } catch (Exception e) {
        }
    }
}
