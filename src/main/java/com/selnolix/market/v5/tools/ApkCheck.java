/*
 * Static helpers that ask PackageManager about an installed package, launch or uninstall it, and
 * read the size of a download's temporary file. Failures in the query methods yield false, null or
 * 0 instead of throwing.
 */
package com.selnolix.market.v5.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selnolix.market.v5.download.DownManager;
import com.selnolix.market.v5.download.Launcher;

import java.io.File;

public class ApkCheck {

	public static boolean isExist(Context context, String packageName) {
		boolean exist = false;

		try {
			PackageManager pm = context.getPackageManager();
			// For a package that is not installed, getPackageInfo throws; the exception is caught
			// and the method reports false.
			PackageInfo pi = pm.getPackageInfo(packageName, 0);

			if (pi != null)
				exist = true;
		} catch (Exception e) {

		}
		return exist;
	}

	public static boolean isNewVersion(Context context, String packageName,
			int v) {
		boolean newVer = false;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			
			// A version of 0 or Integer.MAX_VALUE always yields false. Otherwise, installed 12
			// against v 10 gives true, and 12 against 12 gives false.
			if (v != Integer.MAX_VALUE && v!=0)
			{
				if (pi.versionCode > v){	
					newVer = true;
				}
			}
       
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newVer;
	}

	public static void run(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			// Any failure to find or start the launch activity is ignored.
			context.startActivity(pm.getLaunchIntentForPackage(packageName));
		} catch (Exception e) {

		}
	}

	public static String getInstallPath(Context context, String packageName) {
		String path = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			path = pi.applicationInfo.sourceDir;
		} catch (Exception e) {

		}
		return path;
	}

	public static long getFileSize(String filename) {
        long length = 0;
        try {
        	// Reads "<filename>.temp", so "a.apk" checks "a.apk.temp"; File.length gives 0 for a
        	// missing file.
        	length = new File(filename+".temp").length();
        } catch (Exception e) {
        }
        return length;
    }

	public static boolean isSystemApp(Context context, String packageName) {
		return DownManager.isSystemApp(context, packageName);
	}

	public static boolean isInstallSD(Context context, String packageName) {
		return DownManager.isInstallSD(context, packageName);
	}

	public static void uninstall(Context context, String packageName) {
		Launcher.uninstall(context, packageName);
	}
}
