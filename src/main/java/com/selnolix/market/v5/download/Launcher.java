/*
 * Static helpers that start installing or removing packages. install opens the system installer
 * view for an APK file. The three silent variants broadcast a custom silent-install action with
 * the file path and an INSTALL_LOCATION code: installSilent picks it from SDCardCheck.isExist(),
 * installSilentTV fixes it at 1 and installSilentSD at 2. uninstall opens the delete screen for a
 * package URI. Each method catches its own exceptions, so callers get no sign of failure.
 */
package com.selnolix.market.v5.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selnolix.market.v5.download.common.Tank;

import java.io.File;

public class Launcher {

	public static void install(String path, Context context) {

		Tank.Debug("install from android");

		System.out.println("path=" + path);

		try {
			File apkfile = new File(path);			
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Needed because context may not be an Activity, and starting an activity from any
			// other context requires a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			context.startActivity(i);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	public static void installSilent(String apkPath, Context context) {

		Tank.Debug("silent install from android");
		
		int location=1;

		try {
			Intent intent = new Intent();
			intent.setAction("com.selnolix.ACTION.SILENT_INSTALL");
			intent.putExtra("FILE_NAME", apkPath);
			intent.putExtra("REMOVE_APK_AFTER_INSTALL", false);			
			intent.putExtra("NEED_HINT_INSTALL_RESULT ", false);
			
			
			if (SDCardCheck.isExist()) {
				location = 0;
				
			} else {
				location = 1;
			}
			
			intent.putExtra("INSTALL_LOCATION", location);
			// The broadcast gives nothing back, so the caller never learns whether any receiver
			// handled the install.
			context.sendBroadcast(intent);

		} catch (Exception e) {
		}

	}
	
	
	public static void installSilentTV(String apkPath, Context context) {

		Tank.Debug("silent install from android");
		
		int location=1;

		try {
			Intent intent = new Intent();
			intent.setAction("com.selnolix.ACTION.SILENT_INSTALL");
			intent.putExtra("FILE_NAME", apkPath);
			intent.putExtra("REMOVE_APK_AFTER_INSTALL", false);			
			intent.putExtra("NEED_HINT_INSTALL_RESULT ", false);
			
			//tv
			location = 1;
						
			intent.putExtra("INSTALL_LOCATION", location);
			context.sendBroadcast(intent);

		} catch (Exception e) {
		}

	}
	
	
	public static void installSilentSD(String apkPath, Context context) {

		Tank.Debug("silent install from android");
		
		int location=2;

		try {
			Intent intent = new Intent();
			intent.setAction("com.selnolix.ACTION.SILENT_INSTALL");
			intent.putExtra("FILE_NAME", apkPath);
			intent.putExtra("REMOVE_APK_AFTER_INSTALL", false);			
			intent.putExtra("NEED_HINT_INSTALL_RESULT ", false);
			
			//sdcard
			 location = 2;
						
			intent.putExtra("INSTALL_LOCATION", location);
			context.sendBroadcast(intent);

		} catch (Exception e) {
		}

	}
	

	public static void uninstall(Context context, String packageName) {

		try {
			// A package URI holding the bare package name, such as package:a.b, selects the app to
			// remove.
			Uri packageURI = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstallIntent);
		}catch (Exception e) {

		}
	}

}
