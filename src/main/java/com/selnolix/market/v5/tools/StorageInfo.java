package com.selnolix.market.v5.tools;

/**
 * Sizes of one storage, in bytes.
 */
public class StorageInfo {
	/**
	 * Both sizes stay 0 until they are set; Storage.get fills both from StatFs.
	 */
	public long mTotalSize = 0;
	public long mAvailSize = 0;
}
