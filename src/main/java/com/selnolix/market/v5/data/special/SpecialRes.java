/*
 * Plain holder for one special topic: its id, name, description, icon URL, update date and list of
 * commodities. Setters store values as given, and the list helpers swallow exceptions, so size
 * falls back to 0, a bad index yields null and a failed add or addAll leaves the list unchanged.
 */
package com.selnolix.market.v5.data.special;

import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.ArrayList;
import java.util.List;

public class SpecialRes
{
    private String mID;
    private String mSpecialName;
    private String mSpecialDescription;
    /**
     * RSSSpecialHandler stores a full URL here, the server address joined with the relative
     * picture path.
     */
    private String mIconURL;
    /**
     * RSSSpecialHandler stores only the text before the first space of the update_date value.
     */
    private String mUpdateDate;
    private List<CommodityRes> mCommodityData;

    /**
     * Only the list is created here; every string field stays null until its setter runs.
     */
    public SpecialRes()
    {
        mCommodityData = new ArrayList<CommodityRes>();
    }

    public void setID(String id)
    {
        mID = id;
    }

    public String getID()
    {
        return mID;
    }

    public void setName(String name)
    {
        mSpecialName = name;
    }

    public String getName()
    {
        return mSpecialName;
    }

    public void setDescription(String des)
    {
        mSpecialDescription = des;
    }

    public String getDescription()
    {
        return mSpecialDescription;
    }

    public void setIconURL(String url)
    {
        mIconURL = url;
    }

    public String getIconURL()
    {
        return mIconURL;
    }

    public void setUpdateDate(String date)
    {
        mUpdateDate = date;
    }

    public String getUpdateDate()
    {
        return mUpdateDate;
    }

    public int getSize()
    {
        int size;
        try {
            // The list is created in the constructor, so this reports its plain size; the catch
            // only matters if the list were missing.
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
     * An index outside the list is caught and null is returned, so get(3) on a three-item list
     * gives null.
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
     * Returns the live list; RSSSpecialHandler's cache walks it directly to build cache items.
     */
    public List<CommodityRes> getCommodity()
    {
        return mCommodityData;
    }

    public void addAll(List<CommodityRes> res)
    {
        try {
            // A null list passed in throws NullPointerException inside addAll, which is swallowed,
            // leaving the list as it was.
            mCommodityData.addAll(res);
        } catch (Exception e) {
        }
    }
}
