package com.selnolix.market.main;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
