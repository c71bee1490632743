/*
 * Declares a Wi-Fi wrapper with WPS result codes, soft-AP state codes and intent action strings,
 * along with methods for connecting, forgetting, saving, scanning, access-point setup and WPS. The
 * class declares no constructor, so Java supplies a public no-argument one that does not throw.
 * Every declared method, the synchronized getInstance included, throws a RuntimeException. Results
 * are meant to reach callers through the nested ActionListener and WpsListener interfaces, whose
 * onFailure methods take an int reason.
 */
package com.selnolix.android.net.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.os.Handler;

public class KKWifiManager {

	public static final String CONFIGURED_NETWORKS_CHANGED_ACTION = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";

	public static final String LINK_CONFIGURATION_CHANGED_ACTION = "android.net.wifi.LINK_CONFIGURATION_CHANGED";

	/**
	 * ERROR through WPS_TIMED_OUT take the values 0 to 7 without gaps. They are the only small int
	 * result codes in the class that could fill the reason argument of onFailure.
	 */
	public static final int ERROR = 0;

	public static final int IN_PROGRESS = 1;

	public static final int BUSY = 2;

	public static final int WPS_OVERLAP_ERROR = 3;

	public static final int WPS_WEP_PROHIBITED = 4;

	public static final int WPS_TKIP_ONLY_PROHIBITED = 5;

	public static final int WPS_AUTH_FAILURE = 6;

	public static final int WPS_TIMED_OUT = 7;

    /**
     * The access-point states use 10 to 14: DISABLING is 10, then DISABLED, ENABLING and ENABLED,
     * with FAILED at 14. This range never overlaps the 0 to 7 result codes, so one int cannot mean
     * both, and getWifiApState returns an int in this scheme but throws here.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
	public static final int WIFI_AP_STATE_ENABLING = 12;
	public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;
	public static final String EXTRA_WIFI_AP_STATE = "wifi_state";

	public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	
	public static synchronized KKWifiManager getInstance(WifiManager service) { throw new RuntimeException("stub"); }

	public static void clearEnterpriseFields(WifiConfiguration config) { throw new RuntimeException("stub"); }

	public boolean isDeviceExist() { throw new RuntimeException("stub"); }

	public boolean isDeviceSupportWps() { throw new RuntimeException("stub"); }

	public WifiConfiguration getWifiApConfiguration() { throw new RuntimeException("stub"); }

	public boolean setWifiApConfiguration(WifiConfiguration configuration) { throw new RuntimeException("stub"); }

	public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enable) { throw new RuntimeException("stub"); }

	public boolean isWifiApEnabled(){ throw new RuntimeException("stub"); }

	public int getWifiApState(){ throw new RuntimeException("stub"); }

	public boolean isWifiDeviceSupportSoftap() { throw new RuntimeException("stub"); }  
    
	public boolean isWifiDeviceSupportMiracast(){ throw new RuntimeException("stub"); }

	public boolean isWifiDeviceSupportP2p(){ throw new RuntimeException("stub"); }
    
	public interface ActionListener {

		public void onSuccess();

		public void onFailure(int reason);
	}

	@Deprecated
	public void asyncConnect(Context context, Handler handler) { throw new RuntimeException("stub"); }

	public void connect(WifiConfiguration config) { throw new RuntimeException("stub"); }

	public void forget(int netId) { throw new RuntimeException("stub"); }

	public void save(WifiConfiguration config) { throw new RuntimeException("stub"); }

	public boolean startScan(boolean force) { throw new RuntimeException("stub"); }

	public int getWifiLevel() { throw new RuntimeException("stub"); }  
    
	/**
	 * WpsListener has three abstract methods, so it cannot be implemented as a lambda and callers
	 * must supply a class or an anonymous class. startWps, which takes it, throws a
	 * RuntimeException.
	 */
	public interface WpsListener {

		public void onStartSuccess(String pin);

		public void onCompletion();

		public void onFailure(int reason);
	}

	public void startWps(WpsInfo config, WpsListener listener) { throw new RuntimeException("stub"); }

	public void cancelWps(ActionListener listener) { throw new RuntimeException("stub"); }
}
