/*
 * Holds app records for the whole process in two static maps, one keyed by app id and one by
 * package name, which put fills together. put adds a record only when its id is new and returns
 * whether it did, so the first record stored for an id stays. clear empties only the id map, so
 * package-name lookups can still return old records.
 */
package com.selnolix.market.v5.data.commodity;

import java.util.HashMap;
import java.util.Map;

public class CommodityPool
{
	private static Map<String, CommodityRes> mPool = new HashMap<String, CommodityRes>();
	private static Map<String, CommodityRes> mPackagePool = new HashMap<String, CommodityRes>();

	public static void clear()
	{
		try
		{
			mPool.clear();
		}
		catch (Exception e)
		{
		}
	}

	public static boolean put(String id, CommodityRes c)
	{
		boolean bPut = false;

		if (id != null && c != null)
		{
			try
			{
				CommodityRes res = mPool.get(id);
				if (res == null)
				{
					mPool.put(id, c);
					mPackagePool.put(c.mPackageName, c);
					bPut = true;
				}
			}
			catch (Exception e)
			{
			}
		}
		return bPut;
	}

	public static CommodityRes get(String id)
	{
		CommodityRes res = null;

		try
		{
			res = mPool.get(id);
		}
		catch (Exception e)
		{
		}
		return res;
	}

	public static CommodityRes getByPackagename(String packagename)
	{
		CommodityRes res = null;

		try
		{
			res = mPackagePool.get(packagename);
		}
		catch (Exception e)
		{
		}
		return res;
	}
}
