/*
 * Mutable record of one installed downloaded app: download details, install path, location with
 * its display text, and the observer of a running move, null when idle.
 */
package com.selnolix.market.v5.manage.install;

import com.selnolix.market.v5.manage.move.MovePackageObserver;
import com.selnolix.market.v5.tools.Location;

public class AppInfo {
	public int mID = 0;
	public String mAppName = null;
	public String mDate = null;
	public String mPackagename = null;
	public int mPrice = 0;
	public long mSize = 0;
	public String mPath = null;
	public Location mInstallLocation = null;
	public String mLocationStr = null;
	public MovePackageObserver mMoveObserver = null;
}
