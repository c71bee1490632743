package com.selnolix.market.v5.data.cache;

/**
 * Kinds of cached icons; each name becomes its cache subfolder's name.
 */
public enum CacheType {
	ENTRY_RECOMMEND,
	ENTRY_APP,
	ENTRY_GAME,
	ENTRY_EDU,
	CATEGORY,
	COMMODITY,
	SPECIAL
}
