package com.selnolix.market.v5.data.commodity.template;

/**
 * 模板类型。可用于UI页面的复用，根据类型对UI进行不同的适配。
 * 
 */
public enum TemplateType {
	COMMODITY, // 商品的常规模板，商品的ID列表
	SINGLE_COMMODITY, // 仅仅是一个商品的详细信息，注意与COMMODITY的区别。APP的详情页面，搜索时有多项的话，可以弹出ID列表UI，再用于访问详情的UI
	SPECIAL_RECOMMEND,// 特别推荐模板。只是多了一点特别的信息
	RANKING, // 排行
	SEARCH, // 搜索
	UPGRADE // 升级(包括更新操作，即与APP的信息不同)
}
