package com.selnolix.market.v5.bootmode;

/**
 * What Main opens once it is ready.
 */
public enum BootType {
	/**
	 * NORMAL is what BootMode.checkBootMode returns for an absent or unknown type.
	 */
	NORMAL, SEARCH, COMMODITY, COMMODITY_PACKAGENAME, UPGRADE, DOWNLOAD, APP_MANAGE
}
