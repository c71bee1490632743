/*
 * Fetches icon PNGs for a list of cache items on a background thread, one item at a time. It calls
 * the callback's png for each item, whether the icon was already cached, freshly downloaded or
 * failed. The callback's interrupted flag is checked before each item and after every read during
 * a download, so raising it stops the whole batch. Each icon is written as <id>.png in its type's
 * folder under the cache path.
 */
package com.selnolix.market.v5.data.cache;

import android.net.Uri;

import com.selnolix.market.data.ICacheCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class CacheThread extends Thread {
	private List<CacheItem> mData;
	private ICacheCallback mCallback;

	public CacheThread(List<CacheItem> data, ICacheCallback cb) {
		mData = data;
		mCallback = cb;
	}
	
	@Override
	public void run() {
		super.run();
		
		if (mData == null || mCallback == null)
			return;
		try{
			// Waits a second before the first item; an interrupt during this sleep or a later one
			// ends the run through the outer catch.
			sleep(1000);
			for (CacheItem item : mData) {
				
				if (!mCallback.interrupted()) {
					if (!Cache.isExist(item.mType, item.mID))
						PNGDownload(item);
					mCallback.png(item.mType, item.mID);
					sleep((long)(Math.random() * 3000));
				} else
					return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void PNGDownload(CacheItem item) {
		HttpURLConnection connection = null;
		InputStream is = null;
		OutputStream out = null;
		int len = 0;

		try {
			String url = getUTF8Name(item.mURL);
			String folder = Cache.CACHE_PATH + "/" + item.mType.toString();
			String fullpath = folder + "/" + item.mID + ".png";
			File file = new File(fullpath);
			// Rejects ids that would leave the type folder: an id of ../x puts fullpath above
			// folder, so nothing is downloaded.
			if (!isInsideFolder(folder, file))
				return;
			byte[] b = new byte[1024];

			try {
		        connection = (HttpURLConnection)new URL(url).openConnection();
	        	connection.setConnectTimeout(5000);
	        	connection.connect();
	        	is = connection.getInputStream();
	        	out = new FileOutputStream(file);
				// An interrupt mid-stream stops writing; the partial file is deleted below.
				while ((len = is.read(b)) > 0) {
					if (mCallback.interrupted())
						break;
					out.write(b, 0, len);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A download cut short (interrupted, or failed after its first bytes) leaves no
				// partial icon that isExist would take as cached; a complete one ends with len -1.
				if (len > 0) file.delete();
				Cache.chmod(fullpath);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	static boolean isInsideFolder(String folder, File file) throws IOException {
		// The trailing separator keeps a sibling such as CATEGORY2 from passing as inside
		// CATEGORY; canonical paths resolve .. and symbolic links before the prefix check.
		String base = new File(folder).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private String getUTF8Name(String url) {
		String ustring = null;
		String prefix = null;

		int index = url.lastIndexOf("/");
		if (index > 0) {
			ustring = url.substring(index + 1);
			prefix  = url.substring(0, index);
			ustring = Uri.encode(ustring);
		}

		if (ustring != null && prefix != null)
			return prefix + "/" + ustring;
		return null;
	}
}
