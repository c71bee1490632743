/*
 * Reports user actions in the market app as MobclickAgent events. Most public event methods pass a
 * fixed event name to UmengUploadEvent, which builds a parameter map from a package name, its
 * version code and a platform string taken from KKCommonManager, with "Acme" as the fallback, and
 * then sends the map. Download_Fail, Install_Fail and Entry_Click build their own maps in the same
 * way and add error or entry keys. The version-code helpers return -1 when a package or archive
 * cannot be read. A static uninstall version code is stored for callers to set and read.
 */
package com.selnolix.market.umeng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selnolix.android.tv.KKCommonManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UMeng {
    /**
     * getMarketVersionCode looks up this package name, and getMarketPackageName returns it to
     * callers.
     */
    private static final String MARKET_PACKAGENAME = "com.selnolix.market.main";
    /**
     * Shared by all callers in the process. It stays -1 until setUninstallVersionCode is called,
     * and in this class only the getter reads it.
     */
    private static int mUninstallVersionCode = -1;

    public static int getUninstallVersionCode()
    {
        return mUninstallVersionCode;
    }
    
    public static void setUninstallVersionCode(int code)
    {
        mUninstallVersionCode = code;
    }
    
    public static String getMarketPackageName() {
        return MARKET_PACKAGENAME;
    }
    
    /**
     * Returns the installed version code of the market package. Because every exception is
     * swallowed, it returns -1 when the package is not installed or when anything else fails.
     */
    public static int getMarketVersionCode(Context context) {
        int versionCode = -1;
        
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(getMarketPackageName(), 0);
            versionCode = info.versionCode;
            
        } catch (Exception e) {
        }
            
        return versionCode;
    }
    
    /**
     * Sends one event named item. The map always has five fixed entries, plus the key/value pair
     * when both are non-null. A null context or item is logged through Debug.debug and nothing is
     * sent. Composite entries join fields with underscores: platform "Acme", package
     * "com.example.app" and version 12 give platform_packageName_versionCode
     * "Acme_com.example.app_12".
     */
    private static void UmengUploadEvent(Context context, String item, String key, String value, String packageName, int versionCode) {
        if (context != null && item != null) {
            Debug.debug("Umeng: " + item + "--" + key +"--" + value);
            
            // This default stays when KKCommonManager cannot be obtained or getPlatform throws.
            // NoSuchMethodError is caught on its own because it is an Error, not an Exception, so
            // the generic catch would not stop it.
            String sPlatform = "Acme";
            
            try {
                KKCommonManager kkCommonManager = KKCommonManager.getInstance(context);
                sPlatform = kkCommonManager.getPlatform();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            HashMap<String, String> map = new HashMap<String, String>();
            // If either the key or the value is null, that pair is left out, but the fixed entries
            // are still sent.
            if (key != null && value != null) {
                map.put(key, value);
            }
            
            map.put("packageName", packageName);
            map.put("versionCode", String.valueOf(versionCode));
            map.put("platform", sPlatform);
            
            // String concatenation turns a null packageName into the text "null", so package
            // "null" with version -1 gives "null_-1". The combined values are therefore never
            // null, while the plain packageName entry can be.
            map.put("packageName_VersionCode",  packageName + "_" + String.valueOf(versionCode));
            map.put("platform_packageName_versionCode", sPlatform + "_" + packageName + "_" + String.valueOf(versionCode));
            
            MobclickAgent.onEvent(context, item, map);
        } else {
            Debug.debug("the param is null");
        }
    }
    
    /**
     * Returns the installed package's version code, or -1 with a printed stack trace when the
     * package is not found. Only NameNotFoundException is caught, so other exceptions reach the
     * caller.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = -1;
        
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return versionCode;
    }
    
    /**
     * Reads the version code from an APK file on disk without installing it. When the file cannot
     * be parsed, getPackageArchiveInfo returns null and the field access throws. The catch turns
     * that into -1.
     */
    public static int getVersionCodeByPath(Context context, String path) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = -1;
        
        try {
            PackageInfo packInfo = packageManager.getPackageArchiveInfo(path, 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return versionCode;
    }
    
    /**
     * Each of the thin wrappers that follow fixes one event name and passes no extra key. Their
     * maps hold only the five package, version and platform entries.
     */
    public static void EnterAppDescription(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "enter_application_description", null, null, packageName, versionCode);
    }
    
    public static void ExitAppDescription(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "exit_application_description", null, null, packageName, versionCode);
    }
    
    public static void Click_InstallButton_In_AppDescription(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "click_install_button_in_application_description", null, null, packageName, versionCode);
    }
    
    public static void Click_RunButton_In_AppDescription(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "click_run_button_in_application_description", null, null, packageName, versionCode);
    }
    
    public static void EnterScoreDialog(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "enter_score_dialog", null, null, packageName, versionCode);
    }
    
    /**
     * A negative result is reported as "exit", so -1 gives result=exit. Values of 0 and above are
     * sent as decimal strings, so 4 gives result=4.
     */
    public static void ScoreResult(Context context, int result, String packageName, int versionCode) {
        String resultValue;
        
        if (result < 0) {
            resultValue = "exit";
        } else {
            resultValue = String.valueOf(result);
        }
        
        UmengUploadEvent(context, "score_result", "result", resultValue, packageName, versionCode);
    }
    
    public static void Click_RunButton_In_Manage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "click_run_button_in_manage", null, null, packageName, versionCode);
    }
    
    public static void Click_UninstallButton_In_Manage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "click_uninstall_button_in_manage", null, null, packageName, versionCode);
    }
    
    /**
     * This event has its own name, separate from click_uninstall_button_in_manage, so a button
     * press and a finished uninstall are counted apart.
     */
    public static void UninstallFinish(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "uninstall_finish", null, null, packageName, versionCode);
    }
    
    public static void Click_AllUpgradeButton_In_Manage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "click_allupgrade_button_in_manage", null, null, packageName, versionCode);
    }
    
    public static void Click_UpgradeButton_In_Manage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "click_upgrade_button_in_manage", null, null, packageName, versionCode);
    }
    
    public static void Click_StartDownloadButton_In_Manage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "click_startdownload_button_in_manage", null, null, packageName, versionCode);
    }
    
    public static void Click_PauseDownloadButton_In_Manage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "click_pausedownload_button_in_manage", null, null, packageName, versionCode);
    }
    
    public static void Remove_Download_Task(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "remove_download_task", null, null, packageName, versionCode);
    }
    
    /**
     * These task events name download state changes, while the click events above name button
     * presses, so one user action can produce both kinds.
     */
    public static void Start_Download_Task(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "start_download_task", null, null, packageName, versionCode);
    }
    
    public static void Pause_Download_Task(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "pause_download_task", null, null, packageName, versionCode);
    }
    
    public static void Download_Success(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "download_success", null, null, packageName, versionCode);
    }
    
    /**
     * Builds its own map instead of calling UmengUploadEvent so that it can add two keys ending in
     * errDes. Only a null context is rejected, and a null errDes shows up as the text "null" in
     * those keys. Example: package "com.example.app", version 3 and errDes "timeout" give
     * packageName_VersionCode_errorCode "com.example.app_3_timeout".
     */
    public static void Download_Fail(Context context, String errDes, String packageName, int versionCode) {
        if (context == null) {
            Debug.debug("the param is null");
        } else {
           
            // Uses the same platform fallback and the same catch order as UmengUploadEvent.
            String sPlatform = "Acme";
            
            try {
                KKCommonManager kkCommonManager = KKCommonManager.getInstance(context);
                sPlatform = kkCommonManager.getPlatform();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            HashMap<String, String> map = new HashMap<String, String>();
                        
            map.put("packageName_VersionCode_errorCode",  packageName  + "_" + String.valueOf(versionCode) + "_" + errDes);
            map.put("platform_packageName_versionCode_errorCode", sPlatform + "_" + packageName + "_" + String.valueOf(versionCode) + "_" + errDes);
            
            map.put("packageName", packageName);
            map.put("versionCode", String.valueOf(versionCode));
            map.put("platform", sPlatform);
            
            map.put("packageName_VersionCode",  packageName + "_" + String.valueOf(versionCode));
            map.put("platform_packageName_versionCode", sPlatform + "_" + packageName + "_" + String.valueOf(versionCode));
            
            // Seven entries are sent under download_fail: the two error keys and the five fixed
            // entries.
            MobclickAgent.onEvent(context, "download_fail", map);
        }
    }
    
    public static void Install_Success(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "install_success", null, null, packageName, versionCode);
    }
    
    /**
     * Builds the same seven-entry map as Download_Fail but sends it under install_fail, so the two
     * kinds of failure are counted separately.
     */
    public static void Install_Fail(Context context, String errDes, String packageName, int versionCode) {
        if (context == null) {
            Debug.debug("the param is null");
        } else {
            String sPlatform = "Acme";
            
            try {
                KKCommonManager kkCommonManager = KKCommonManager.getInstance(context);
                sPlatform = kkCommonManager.getPlatform();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            HashMap<String, String> map = new HashMap<String, String>();
                        
            map.put("packageName_VersionCode_errorCode",  packageName + "_" + String.valueOf(versionCode) + "_" + errDes);
            map.put("platform_packageName_versionCode_errorCode", sPlatform + "_" + packageName + "_" + String.valueOf(versionCode) + "_" + errDes);
            
            map.put("packageName", packageName);
            map.put("versionCode", String.valueOf(versionCode));
            map.put("platform", sPlatform);
            
            map.put("packageName_VersionCode",  packageName + "_" + String.valueOf(versionCode));
            map.put("platform_packageName_versionCode", sPlatform + "_" + packageName + "_" + String.valueOf(versionCode));
            
            MobclickAgent.onEvent(context, "install_fail", map);
        }
    }
    
    /**
     * The page-entry events differ only in their event name and carry the five fixed entries.
     */
    public static void EnterRecommendPage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "enter_recommend_page", null, null, packageName, versionCode);
    }
    
    public static void EnterAppPage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "enter_application_page", null, null, packageName, versionCode);
    }
    
    public static void EnterGamePage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "enter_game_page", null, null, packageName, versionCode);
    }
    
    public static void EnterEduPage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "enter_edu_page", null, null, packageName, versionCode);
    }
    
    public static void EnterSortPage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "enter_sort_page", null, null, packageName, versionCode);
    }
    
    public static void EnterSearchPage(Context context, String packageName, int versionCode) {
        UmengUploadEvent(context, "enter_search_page", null, null, packageName, versionCode);
    }
    
    /**
     * The keyword is the event's key and the number of results its value.
     */
    public static void SearchResult(Context context, String keyword, int result, String packageName, int versionCode) {
        // String.valueOf always gives a non-null value, so only a null keyword drops the pair.
        // Example: 5 results for "chess" are sent as chess=5.
        UmengUploadEvent(context, "search_result", keyword, String.valueOf(result), packageName, versionCode);
    }
    
    /**
     * Records a click on an entry at a position, and entry_id_position joins the two: entry
     * "banner" at position 2 gives "banner_2". Only a null context is rejected. A null entry_id is
     * stored as null under entry_id and as "null" inside entry_id_position.
     */
    public static void Entry_Click(Context context, String entry_id, int position, String packageName, int versionCode) {
        if (context == null) {
            Debug.debug("the param is null");
        } else {
            String sPlatform = "Acme";
            
            try {
                KKCommonManager kkCommonManager = KKCommonManager.getInstance(context);
                sPlatform = kkCommonManager.getPlatform();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            HashMap<String, String> map = new HashMap<String, String>();
            
            map.put("entry_id", entry_id);
            map.put("entry_id_position", entry_id + "_" + String.valueOf(position));
            
            map.put("packageName", packageName);
            map.put("versionCode", String.valueOf(versionCode));
            map.put("platform", sPlatform);
            
            map.put("packageName_VersionCode",  packageName + "_" + String.valueOf(versionCode));
            map.put("platform_packageName_versionCode", sPlatform + "_" + packageName + "_" + String.valueOf(versionCode));
            
            MobclickAgent.onEvent(context, "entry_click", map);
        }
    }
}
