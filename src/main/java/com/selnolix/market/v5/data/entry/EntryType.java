package com.selnolix.market.v5.data.entry;

/**
 * Ordinal order matches the server type codes 0 to 9 parsed in RSSEntryHandler.
 */
public enum EntryType {	
	//普通app
	NORMAL_APP,
	//合作app
	PARTNER_APP,
	//专题
	SPECIAL,
    //分类 = 显示区块名称
    SORT,
    //应用全部分类
    APP_ALL_SORT,
    //游戏全部分类
    GAME_ALL_SORT,
    //教育全部分类
    EDU_ALL_SORT,
    //排行榜
    RANKING,
    //url链接
    URL,
    
    POSTER;
}
