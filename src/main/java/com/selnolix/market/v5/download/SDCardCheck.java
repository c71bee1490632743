/*
 * Decides whether external storage is usable by checking, in turn, that it is mounted, that StatFs
 * reports at least one block and that a test file can be created on it. Each step catches its own
 * exceptions and reports false.
 */
package com.selnolix.market.v5.download;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Date;

/**
 * 判断SDCard是否存在
 */
@SuppressLint("SdCardPath")
public class SDCardCheck {
	
	private static String SDCARD_PATH_MSTAR = "/mnt/sdcard";
	private static String SDCARD_PATH_REALTEK = "/sdcard";
	
	public static boolean isExist() {
		boolean ret = false;
		if (ExistSDCard()) {
			// check size
			try {
				StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
				if(sf.getBlockCount() <= 0) {
					ret = false;
				} else {
					ret = detectSDCardAvailability();	
				}	
			}catch(Exception ex) {
				ret = false;	
			}		
		}
		return ret;
	}
	
	/**
	 * True when StatFs at the fixed path counts any blocks; a path StatFs cannot read throws and
	 * yields false.
	 */
	private static boolean isExistMstar() {
		boolean ret = false;
		try {
			StatFs sf = new StatFs(SDCARD_PATH_MSTAR);
			if (sf.getBlockCount() > 0) {
				ret = true;
			} else {
				ret =  false;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
	private static boolean isExistRealtek() {
		boolean ret = false;
		try {
			StatFs sf = new StatFs(SDCARD_PATH_REALTEK);
			if(sf.getBlockCount() > 0) {
				ret = true;
			} else {
				ret = false;
			}
		}catch(Exception ex) {
			ret = false;
		}
		return ret;
	}
	
	// 尝试创建临时文件以确认SDCard可写
	private static boolean detectSDCardAvailability() { 
		boolean ret = false;
    	try {
			Date date = new Date();
			long times = date.getTime();
			// The name is the storage root plus the current time in milliseconds and ".test", e.g.
			// <root>/<millis>.test, so repeated checks use different names.
			String fileName = new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/").append(times).append(".test").toString();
			File file = new File(fileName);
			// createNewFile returns false when a file of that name already exists, so a clash also
			// reads as not writable; the delete runs either way.
			ret = file.createNewFile();
			file.delete();
		} catch (Exception ex) {
			ret = false;
		} 
    	return ret;
	}
	
	private static boolean ExistSDCard() {
		boolean ret = false;
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception e) {
			ret = false;
		} 	
		return ret;
	}
}
