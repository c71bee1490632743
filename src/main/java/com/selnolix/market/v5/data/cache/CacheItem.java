/*
 * Public-field holder pairing one image's ID, URL, MD5 and cache type.
 */
package com.selnolix.market.v5.data.cache;

public class CacheItem
{
	public String mID;
	public String mURL;
	public String mMD5;
	public CacheType mType;
}
