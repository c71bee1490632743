package com.selnolix.market.v5.manage.move;

import android.content.pm.IPackageMoveObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.selnolix.market.v5.manage.install.AppCell;
import com.selnolix.market.v5.manage.install.AppInfo;

/**
 * Binder callback for package moves. It updates the cell and returns the state to NORMAL_STATE.
 */
public class MovePackageObserver extends IPackageMoveObserver.Stub 
{
	private AppCell mAppCell;
	// the app moved: the cell may show another one by the time the move ends
	private AppInfo mAppInfo;
	//Normal状态为不进行移动操作
	private MoveState mState;
	
	public void setAppCell(AppCell appCell, AppInfo appInfo)
	{
		mAppCell = appCell;
		mAppInfo = appInfo;
	}
	
	public void setState(MoveState state)
	{
		mState = state;
	}
	
	public MoveState getState()
	{
		return mState;
	}
	
	@Override
	public void onCreated(int moveId, Bundle extras) throws RemoteException
	{
	}

	/**
	 * The move ends with MOVE_SUCCEEDED or a failure code (the same numbers packageMoved was given
	 * before, -3 among them); a status from 0 to 100 is progress.
	 */
	@Override
	public void onStatusChanged(int moveId, int status, long estMillis) throws RemoteException
	{
		if (PackageManager.isMoveStatusFinished(status))
			packageMoved(null, status);
	}

	public void packageMoved(String packageName, int returnCode)
	{
		try
		{
			System.out.println("MovePackageObserver begin");
			System.out.println("MovePackageObserver packageName = " + packageName);
			System.out.println("MovePackageObserver returnCode = " + returnCode);
			System.out.println("MovePackageObserver end");
			// If no cell has been set, the resulting NPE is caught and the state stays MOVE_STATE,
			// which keeps back blocked.
			mAppCell.notifyLocationChange(mAppInfo, returnCode);
			setState(MoveState.NORMAL_STATE);
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	// 测试：5秒后模拟移动完成回调
	public void testObserver()
	{
		new Thread()
		{
			@Override
			public void run() 
			{
				super.run();
				try
				{
					sleep(5000);
					packageMoved("", 0);
				}catch(Exception e)
				{					
				}
			}
		}.start();
	}
}
