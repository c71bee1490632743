package com.selnolix.market.v5.data.category;

/**
 * Whether a CategoryRes holds sub-categories (Trunk) or commodities (Leaf).
 */
public enum CategoryType {
	Trunk,
	Leaf
}
