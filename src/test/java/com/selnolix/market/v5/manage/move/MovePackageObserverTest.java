/*
 * Checks MovePackageObserver as the package manager would drive it, through the
 * IPackageMoveObserver interface. An AppCell subclass records each end code it is told, and the
 * observer's state goes from MOVE_STATE back to NORMAL_STATE once a move ends.
 */
package com.selnolix.market.v5.manage.move;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.pm.IPackageMoveObserver;
import android.content.pm.PackageManager;

import com.selnolix.market.v5.manage.install.AppCell;
import com.selnolix.market.v5.manage.install.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovePackageObserverTest {

	@Test
	public void theCellIsToldOnceWhenTheMoveEnds() throws Exception {
		final List<Integer> told = new ArrayList<Integer>();
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		AppCell cell = new AppCell(activity, null, 0, new AppInfo(), AppCell.MOVE_MANAGE) {
			@Override
			public void notifyLocationChange(AppInfo moved, int returnCode) {
				told.add(returnCode);
			}
		};
		// Two passes, success and then a system-package failure. Each pass uses a fresh observer
		// on the same cell, so told should end with exactly two codes.
		for (int end : new int[] { PackageManager.MOVE_SUCCEEDED, PackageManager.MOVE_FAILED_SYSTEM_PACKAGE }) {
			MovePackageObserver mpo = new MovePackageObserver();
			mpo.setAppCell(cell, new AppInfo());
			mpo.setState(MoveState.MOVE_STATE);
			IPackageMoveObserver platform = IPackageMoveObserver.Stub.asInterface(mpo);
			platform.onCreated(7, null);
			// A progress report (40, 1000) is no end status: the state stays MOVE_STATE, and, as
			// the final list proves, the cell is not told.
			platform.onStatusChanged(7, 40, 1000);
			assertEquals(MoveState.MOVE_STATE, mpo.getState());
			platform.onStatusChanged(7, end, 0);
			assertEquals(MoveState.NORMAL_STATE, mpo.getState());
		}
		// The failure keeps the code AppCell tells failure by (-3).
		assertEquals("[" + PackageManager.MOVE_SUCCEEDED + ", -3]", told.toString());
	}
}
