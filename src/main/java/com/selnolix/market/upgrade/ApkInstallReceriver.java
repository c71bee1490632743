/*
 * Passes package install, replace and removal broadcasts to the app's upgrade service. onReceive
 * records the package name and whether the package was added, then binds the service by action
 * inside this app's package. When the connection arrives, the ServiceConnection calls refresh once
 * with those values and then unbinds. The package name and install flag are kept in instance
 * fields so that both steps can use them.
 */
package com.selnolix.market.upgrade;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ApkInstallReceriver extends BroadcastReceiver {

    private Context mContext;
    private String mPackageName;
    private IUpgrade mUpgrade;
    private final String ACTION = "com.selnolix.market.upgrade.UpgradeService";
    /**
     * Passed to refresh as the install flag: true for an added or replaced package, false for a
     * removal.
     */
    private boolean bInstall = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, such as a broadcast with no data string, is swallowed, so the receiver
        // ends without binding.
        try {
            boolean bRefresh = false;
            // strip the "package:" prefix of the data uri
            mPackageName = intent.getDataString().substring(8);
            // A replace is treated like an install; removal sets bInstall false. Other actions,
            // and the removal that is part of a replace, bind nothing.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") || intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                bInstall = true;
                bRefresh = true;
            }else if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
                bInstall = false;
                bRefresh = true;
            }
            
            if(bRefresh){
                // The application context is used because a receiver's own context is not allowed
                // to bind services. The same context is kept for the later unbindService call.
                mContext = context.getApplicationContext();
                Intent bindService = new Intent();
                bindService.setAction(ACTION);
                bindService.setPackage(mContext.getPackageName());
                mContext.bindService(bindService, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ex) {
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mUpgrade = IUpgrade.Stub.asInterface(service);
                // Unbinds right after the single refresh call, also when refresh throws.
                try {
                    mUpgrade.refresh(mPackageName, bInstall);
                } finally {
                    mContext.unbindService(mServiceConnection);
                }
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service connection is lost. No new refresh is attempted.
            mUpgrade = null;
        }
    };
}
