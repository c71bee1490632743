package com.selnolix.android.tv;

/**
 * Stand-in for the TV maker's channel manager: only the service type that KKProgramInfo names.
 */
public class KKChannelManager {
	public enum EN_KK_CHANNEL_SERVICE_TYPE {
		DTV, RADIO, DATA
	}
}
