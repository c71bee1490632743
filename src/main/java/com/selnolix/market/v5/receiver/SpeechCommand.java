/*
 * Handles voice-command broadcasts by reading the command name from the cmdName extra and opening
 * the matching market screen. While the static run flag is set, it navigates inside the running
 * market through Framework; otherwise it starts the market through Launcher. For the search
 * command, the first element of the Args string array is the keyword. That keyword goes either to
 * the registered search handler or to Launcher.startByKey. Unknown commands do nothing, and any
 * exception is swallowed.
 */
package com.selnolix.market.v5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnolix.market.v5.bootmode.Launcher;
import com.selnolix.market.v5.frame.Framework;

public class SpeechCommand extends BroadcastReceiver {
    private static String cmdName = "cmdName";
    private static String Args = "Args";

    private static String CMD_MYAPP = "AppStore_ViewAppManager"; // 显示应用管理
    private static String CMD_INSTALL = "AppStore_ViewAllInstalledApps"; // 显示已安装内容
    private static String CMD_PURCHASED = "AppStore_ViewPurchasedApps"; // 显示VIP内容
    private static String CMD_UPGRADE = "AppStore_ViewAppsWithUpdates"; // 显示需要升级内容
    private static String CMD_SEARCH = "AppStore_InstallApp_A1"; // 查询应用

    /**
     * Static so that the value set by the market lasts across broadcasts, since a new receiver
     * object may be made for each one; false sends commands through Launcher.
     */
    private static boolean bMarketRun = false;
    /**
     * Handler for in-app searches; while it is null, a search command received while the market
     * runs is dropped.
     */
    private static SpeechCommandSearch mSpeechCommandSearch = null;

    public static void setMarketRunTag(boolean state) {
        bMarketRun = state;
    }

    public static boolean getMarketRunTag() {
        return bMarketRun;
    }

    public static void setSpeechCommandSearch(SpeechCommandSearch action) {
        mSpeechCommandSearch = action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing cmdName extra leaves cmd null, so the first equals throws and the catch
            // ends the broadcast without action.
            String cmd = intent.getStringExtra(cmdName);
            if (bMarketRun) {
                if (cmd.equals(CMD_MYAPP)) {
                    Framework.getFramework().gotoUpgrade();
                } else if (cmd.equals(CMD_INSTALL)) {
                    Framework.getFramework().gotoInstalled();
                } else if (cmd.equals(CMD_PURCHASED)) {
                    // 无操作
                } else if (cmd.equals(CMD_UPGRADE)) {
                    Framework.getFramework().gotoUpgrade();
                } else if (cmd.equals(CMD_SEARCH)) {
                    // Only args[0] is used; a missing or empty Args array throws and is swallowed.
                    String[] args = intent.getStringArrayExtra(Args);
                    if (mSpeechCommandSearch != null) {
                        mSpeechCommandSearch.search(args[0]);
                    }
                }
            } else {
                if (cmd.equals(CMD_MYAPP)) {
                    Launcher.startToUpgrade(context);
                } else if (cmd.equals(CMD_INSTALL)) {
                    Launcher.startToAppManage(context);
                } else if (cmd.equals(CMD_PURCHASED)) {
                    // 无操作
                } else if (cmd.equals(CMD_UPGRADE)) {
                    Launcher.startToUpgrade(context);
                } else if (cmd.equals(CMD_SEARCH)) {
                    String[] args = intent.getStringArrayExtra(Args);
                    Launcher.startByKey(context, args[0], "");
                }
            }
        } catch (Exception e) {
        }
    }
}
