package com.selnolix.market.v5.bootmode;

import android.content.Intent;

/**
 * Reads from Main's Intent what to open: extra "search.type" names it, "hot.keyword" carries the
 * search key or the commodity id, "Packagename" the package name.
 */
public class BootMode {
	public static final String SEARCH_TYPE = "search.type";
	public static final String HOT_KEYWORD = "hot.keyword";
	public static final String PACKAGENAME = "Packagename";

	public static final String TYPE_SEARCH = "search.key";
	public static final String TYPE_COMMODITY = "search.id";
	public static final String TYPE_COMMODITY_PACKAGENAME = "search.packagename";
	public static final String TYPE_UPGRADE = "upgrade";
	public static final String TYPE_DOWNLOAD = "download";
	public static final String TYPE_APP_MANAGE = "app.manage";

	/**
	 * ret[0] receives the search key, the commodity id or, for COMMODITY_PACKAGENAME, the package
	 * name; ret[1] the package name. No type or an unknown one gives NORMAL.
	 */
	public static BootType checkBootMode(Intent intent, String[] ret) {
		// A null intent, or a ret array shorter than 2, throws and falls through to NORMAL.
		try {
			String type = intent.getStringExtra(SEARCH_TYPE);
			// Both extras are read before the type is checked, so ret is filled even for NORMAL. A
			// missing extra leaves null.
			ret[0] = intent.getStringExtra(HOT_KEYWORD);
			ret[1] = intent.getStringExtra(PACKAGENAME);
			if (TYPE_SEARCH.equals(type)) {
				return BootType.SEARCH;
			} else if (TYPE_COMMODITY.equals(type)) {
				return BootType.COMMODITY;
			} else if (TYPE_COMMODITY_PACKAGENAME.equals(type)) {
				// The package name is copied into ret[0] so callers read the target from the same
				// slot as for COMMODITY.
				ret[0] = ret[1];
				return BootType.COMMODITY_PACKAGENAME;
			} else if (TYPE_UPGRADE.equals(type)) {
				return BootType.UPGRADE;
			} else if (TYPE_DOWNLOAD.equals(type)) {
				return BootType.DOWNLOAD;
			} else if (TYPE_APP_MANAGE.equals(type)) {
				return BootType.APP_MANAGE;
			}
		} catch (Exception e) {
		}
		return BootType.NORMAL;
	}
}
