/*
 * Starts one full upgrade refresh once the device has finished booting and a network connection
 * has appeared. Boot and connectivity broadcasts update static fields that outlive single receiver
 * instances within the process. When both conditions hold, the receiver binds the upgrade service,
 * calls refreshAll and unbinds in the completion callback.
 */
package com.selnolix.market.upgrade;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public class BootSelf extends BroadcastReceiver {

    private Context mContext;
    private IUpgrade mUpgrade;
    /**
     * Static, so a boot seen by one receiver instance is still known when a later connectivity
     * broadcast reaches another instance.
     */
    private static boolean bBootEvent = false;
    private final String ACTION = "com.selnolix.market.upgrade.UpgradeService";
    /**
     * Counts switches to a new connected network type. It is never reset, so after the first
     * connection in the process a boot broadcast alone is enough to start the refresh.
     */
    private static int mNetworkChange = 0;
    private static int activeNetType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context.getApplicationContext();
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            bBootEvent = true;
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            try {
                // Example: going from no network (-1) to Wi-Fi counts one change. A repeated
                // broadcast for the same type, or a loss of connection back to -1, counts none.
                int activeNetTypeLast = activeNetType;

                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo == null) {
                    activeNetType = -1;
                } else {
                    activeNetType = activeNetInfo.getType();
                }

                if ((activeNetTypeLast != activeNetType) && (activeNetType != -1)) {
                    mNetworkChange++;
                }

            } catch (Exception e) {
            }
        }
        
        // refresh all upgrades once, after boot and a network connection (in either order)
        if (bBootEvent && (mNetworkChange > 0)) {
            // Cleared before binding so the refresh runs once per boot even if more connectivity
            // broadcasts follow.
            bBootEvent = false;
            Intent bindService = new Intent();
            bindService.setAction(ACTION);
            bindService.setPackage(mContext.getPackageName());
            mContext.bindService(bindService, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mUpgrade = IUpgrade.Stub.asInterface(service);
                mUpgrade.refreshAll(new IUpgradeRefreshFinish.Stub() {
                    @Override
                    public void refreshFinish(List<UpgradeInfo> list, int result, String failedMsg) throws RemoteException {
                        // Unbinds only when the service reports completion, whatever the result or
                        // failure message, so the binding stays up while refreshAll runs.
                        mContext.unbindService(mServiceConnection);
                    }
                });
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mUpgrade = null;
        }
    };
}
