/*
 * Prepares and reads an on-disk image cache laid out as CACHE_PATH/<type>/<id>.png, where the
 * folder name is the type's toString. start makes the root and all seven type folders, drops items
 * without an ID or URL, deletes entry images whose MD5 no longer matches, and passes the remaining
 * items with the callback to a new CacheThread. getBitmapFromCache and isExist read the same paths
 * and delete unusable files, but only after CacheThread.isInsideFolder confirms the file lies
 * inside its type folder. All members are static, so there is no instance state.
 */
package com.selnolix.market.v5.data.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.selnolix.market.data.ICacheCallback;
import com.selnolix.market.v5.bitmap.BitmapTools;

import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class Cache
{
	/**
	 * Fixed absolute root for every cache file; chmod opens its folders to other users for reading
	 * and listing.
	 */
	@SuppressLint("SdCardPath")
	public static final String CACHE_PATH = "/data/data/cache/MarketV5";

	////////////////////////////////////////////////////////////////////////////////////
	// 开始缓存
	////////////////////////////////////////////////////////////////////////////////////
	public static void start(CacheType type, List<CacheItem> itemList,
			ICacheCallback callback)
	{
		// Every type's folder is ensured on each call, whatever type is passed, before any item is
		// checked.
		initCachePath(CacheType.ENTRY_RECOMMEND);
		initCachePath(CacheType.ENTRY_APP);
		initCachePath(CacheType.ENTRY_GAME);
		initCachePath(CacheType.ENTRY_EDU);
		initCachePath(CacheType.CATEGORY);
		initCachePath(CacheType.COMMODITY);
		initCachePath(CacheType.SPECIAL);

		// Filtering also deletes entry images with a wrong MD5; an empty result starts no thread.
		List<CacheItem> newList = checkCacheItem(itemList);

		if (newList.size() > 0) initCacheThread(newList, callback);
	}

	private static void initCachePath(CacheType type)
	{
		try
		{
			File f = new File(CACHE_PATH);

			// mkdir creates one level only, so the root is made before the type folder below;
			// chmod runs only on a newly created folder.
			if (f.exists() == false)
			{
				f.mkdir();

				chmod(CACHE_PATH);
			}

			String cacheDir = CACHE_PATH + "/" + type.toString();

			File cache = new File(cacheDir);
			if (cache.exists() == false)
			{
				cache.mkdir();

				chmod(cacheDir);
			}
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 修改目录权限
	public static void chmod(String filePath)
	{
		try
		{
			File file = new File(filePath); // 将路径转换为File类型

			if (file.exists())
			{ // 判断路径是否存在
				// ownerOnly false grants execute and read to all users, so others can list and
				// open files, while write stays with the owner only.
				file.setExecutable(true, false);
				file.setReadable(true, false);
				file.setWritable(true, true);
			}
		} catch (Exception e)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 读入缓存图片
	////////////////////////////////////////////////////////////////////////////////////
	public static Bitmap getBitmapFromCache(CacheType type, String id)
	{
		try
		{
			String cachePath = CACHE_PATH + "/" + type.toString() + "/" + id
					+ ".png";

			Bitmap cacheBitmap = BitmapTools.getBitmap(cachePath);

			// A file that cannot be decoded is deleted so that the next cache run downloads it
			// again; a file outside the type's folder (an ID such as "../x") is never deleted.
			if (cacheBitmap == null && CacheThread.isInsideFolder(CACHE_PATH + "/" + type.toString(), new File(cachePath)))
			{
				File cache = new File(cachePath);
				cache.delete();
			}

			return cacheBitmap;

		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Reached only when an error was printed above, so errors and a missing or undecodable
		// file all give null to the caller.
		return null;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 获取入口展示ID
	////////////////////////////////////////////////////////////////////////////////////
	public static String getEntryID(String id, int entryType)
	{
		// Joins with an underscore, so "123" and 2 give "123_2"; a null id becomes "null_2".
		return id + "_" + entryType;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 本地文件是否存在
	////////////////////////////////////////////////////////////////////////////////////
	public static boolean isExist( CacheType type, String id)
	{
        try
        {
            String cachePath = CACHE_PATH + "/" + type.toString() + "/" + id + ".png" ;

            File cache = new File( cachePath ) ;

            // An empty file counts as missing and is removed, if it lies in the type's folder.
            if( cache.exists() && cache.length() > 0 ) return true ;

            if( CacheThread.isInsideFolder( CACHE_PATH + "/" + type.toString(), cache ) ) cache.delete() ;
        }catch (Exception e)
        {
            // Any error is printed and the file is reported as missing.
            e.printStackTrace() ;
        }

        return false ;
    }

	////////////////////////////////////////////////////////////////////////////////////
	// 字节转字符串
	////////////////////////////////////////////////////////////////////////////////////
	private static String byteArrayToHex(byte[] byteArray)
	{
		try
		{
			// 首先初始化一个字符数组，用来存放每个16进制字符
			char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'A', 'B', 'C', 'D', 'E', 'F' };
			// new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））
			char[] resultCharArray = new char[byteArray.length * 2];
			// 遍历字节数组，通过位运算（位运算效率高），转换成字符放到字符数组中去
			int index = 0;

			for (byte b : byteArray)
			{
				// b is sign-extended to int before the shift, and & 0xf keeps only the high
				// nibble, so (byte)0xA7 gives 'A' then '7'.
				resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
				resultCharArray[index++] = hexDigits[b & 0xf];
			}

			// Uppercase hex, two chars per byte, high nibble first; a 16-byte MD5 digest gives 32
			// chars.
			return new String(resultCharArray);
		} catch (Exception e)
		{
			return null;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 获取文件的md5码
	////////////////////////////////////////////////////////////////////////////////////
	private static String getMD5(String inputFile)
	{
		DigestInputStream dis = null;
		FileInputStream fis = null;

		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(inputFile);
			dis = new DigestInputStream(fis, md);

			byte[] buffer = new byte[64 * 1024];
			// DigestInputStream feeds every byte it reads into md, so the empty loop only drains
			// the file in 64 KiB chunks until read returns -1.
			while (dis.read(buffer) > 0)
				;

			byte[] resultByteArray = dis.getMessageDigest().digest();
			return byteArrayToHex(resultByteArray);
		} catch (Exception e)
		{
		} finally
		{
			try
			{
				if (dis != null) dis.close();
				if (fis != null) fis.close();
			} catch (Exception e)
			{
			}
		}

		// Any failure, such as a missing file, returns null.
		return null;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 校验文件MD5码
	////////////////////////////////////////////////////////////////////////////////////
	private static void checkMD5( CacheItem item )
	{
		try
		{
		    // Only the four ENTRY_ types are verified; items of other types pass on without a hash
		    // check.
		    if( item.mType == CacheType.ENTRY_RECOMMEND || item.mType == CacheType.ENTRY_APP
                    || item.mType == CacheType.ENTRY_GAME || item.mType == CacheType.ENTRY_EDU)
            {
                String cachePath = CACHE_PATH + "/" + item.mType.toString() + "/" + item.mID + ".png";

                File cache = new File( cachePath );

                // Only a file in the type's folder is checked: the ID comes from server data.
                if( cache.exists() && cache.length() > 0 && CacheThread.isInsideFolder( CACHE_PATH + "/" + item.mType.toString(), cache ) )
                {
                    String md5 = getMD5( cachePath ) ;

                    // Case is ignored because byteArrayToHex yields uppercase; a null mMD5 never
                    // matches and the file is deleted, while a null md5 from getMD5 throws here
                    // and the file is kept.
                    if( md5.equalsIgnoreCase( item.mMD5 ) == false ) cache.delete();

                }
            }
		}catch (Exception e)
		{

		}

	}

	////////////////////////////////////////////////////////////////////////////////////
	// 检查缓存项
	////////////////////////////////////////////////////////////////////////////////////
	private static List<CacheItem> checkCacheItem(List<CacheItem> itemList)
	{
		List<CacheItem> newList = new ArrayList<CacheItem>();

		try
		{
			for (CacheItem item : itemList)
			{
				// Items without an ID or URL are dropped; a null list or item throws, and the
				// catch returns only the items gathered so far.
				if (item.mID == null || item.mID.equals(""))
				{
					continue;
				}
				if (item.mURL == null || item.mURL.equals(""))
				{
					continue;
				}
				
				// Runs before the item is added, so a mismatched file is already gone when the
				// list is handed on.
				checkMD5(item);

				newList.add(item);
			}

		} catch (Exception e)
		{

		}

		return newList;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 启动缓存线程
	////////////////////////////////////////////////////////////////////////////////////
	private static void initCacheThread(List<CacheItem> itemList,
			ICacheCallback callback)
	{
		// Each start call with a non-empty list builds a new CacheThread from the list and
		// callback and calls its start.
		new CacheThread(itemList, callback).start();
	}

}
