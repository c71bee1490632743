package com.selnolix.android.net;

/**
 * Stand-in for the TV maker's network listener that PppoeManager.registerReceiver takes.
 */
public interface INetworkStateChangedListener {
}
