/*
 * Holds one program entry as public fields: its channel number, name and service type from
 * KKChannelManager.
 */
package com.selnolix.android.tv.common;

import com.selnolix.android.tv.KKChannelManager;

/** 节目信息
 */
 public class KKProgramInfo {
	 /** 频道号 */
	 public int      number;
 	/** 频道名 */
 	public String   name;
 	/** 频道类型 */
 	public KKChannelManager.EN_KK_CHANNEL_SERVICE_TYPE  type;

 	public KKProgramInfo() {
 		throw new RuntimeException("stub");
 	}
 }
