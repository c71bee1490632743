/*
 * Holds one search keyword and its index as public mutable fields.
 */
package com.selnolix.market.v5.data.search;

public class SearchKeyItem
{
    public int mIndex;
    public String mKeyWord;
}
