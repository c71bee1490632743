/*
 * Wraps a list of SearchKeyItem whose accessors swallow exceptions: size falls back to 0, and a
 * bad index yields null instead of throwing.
 */
package com.selnolix.market.v5.data.search;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyRes
{
    private List<SearchKeyItem> mKeyData;

    public SearchKeyRes()
    {
        mKeyData = new ArrayList<SearchKeyItem>();
    }

    public int getSize()
    {
        int size;
        try {
            size = mKeyData.size();
        } catch (Exception e) {
            size = 0;
        }

        return size;
    }

    public void clear()
    {
        try {
            mKeyData.clear();
        } catch (Exception e) {
        }
    }

    public void put(SearchKeyItem c)
    {
        try {
            mKeyData.add(c);
        } catch (Exception e) {
        }
    }

    /**
     * An out-of-range index is caught and gives null; for example, get(5) on three items returns
     * null.
     */
    public SearchKeyItem get(int iIndex)
    {
        SearchKeyItem c = null;
        try {
            c = mKeyData.get(iIndex);
        } catch (Exception e) {
        }

        return c;
    }

    /**
     * Returns the live list, so changes made through it alter this object.
     */
    public List<SearchKeyItem> get()
    {
        return mKeyData;
    }
}
