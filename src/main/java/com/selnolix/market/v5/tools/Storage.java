package com.selnolix.market.v5.tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class Storage {

	/**
	 * The TV's own memory, where apps are installed; null when it cannot be read.
	 */
	public static StorageInfo getTV() {
		return get(Environment.getDataDirectory().getPath());
	}

	/**
	 * External storage; null when none is mounted.
	 */
	public static StorageInfo getExternal(Context context) {
		try {
			// A failure while reading the state or the directory is swallowed and reported as
			// null, the same as no mount.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				return get(Environment.getExternalStorageDirectory().getPath());
		} catch (Exception e) {
		}
		return null;
	}

	private static StorageInfo get(String path) {
		try {
			// StatFs throws for a path it cannot read; that case gives null rather than an info
			// with zero sizes.
			StatFs fs = new StatFs(path);
			StorageInfo info = new StorageInfo();
			info.mTotalSize = fs.getTotalBytes();
			info.mAvailSize = fs.getAvailableBytes();
			return info;
		} catch (Exception e) {
			return null;
		}
	}
}
