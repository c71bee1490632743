package com.selnolix.market.v5.tools;

/**
 * Where an app is installed: the TV's own memory or external storage.
 */
public enum Location {
	TV, EXTERNAL
}
