/*
 * Reports whether external storage is mounted by probing two fixed mount paths with StatFs.
 * Storage counts as present when either path reports a positive block count. Any exception while
 * probing, such as a path StatFs rejects, counts as absent.
 */
package com.selnolix.market.upgrade;

import android.annotation.SuppressLint;
import android.os.StatFs;

@SuppressLint({"SdCardPath"})
public class SDCardCheck {
    private static String SDCARD_PATH_MSTAR = "/mnt/sdcard";
    private static String SDCARD_PATH_REALTEK = "/sdcard";

    public static boolean isExist() {
        // The second path is probed only when the first yields false.
        return isExistMstar() || isExistRealtek();
    }

    private static boolean isExistMstar() {
        boolean bRet = false;
        try {
            StatFs fsInfo = new StatFs(SDCARD_PATH_MSTAR);
            if (fsInfo.getBlockCount() > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return bRet;
        }
    }

    private static boolean isExistRealtek() {
        boolean bRet = false;
        try {
            StatFs fsInfo = new StatFs(SDCARD_PATH_REALTEK);
            if (fsInfo.getBlockCount() > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return bRet;
        }
    }
}
