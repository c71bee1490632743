package com.selnolix.market.v5.search;

/**
 * Result of Bootmode.checkBootMode: COMMODITY for search.id, KEY for search.key, NORMAL otherwise.
 */
public enum BootType {
    COMMODITY, KEY, NORMAL
}
