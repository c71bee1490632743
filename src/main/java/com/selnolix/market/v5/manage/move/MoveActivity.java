/*
 * Lists the apps recorded by the download service that are still installed and are not system
 * apps, each tagged as stored on TV memory or external storage, in a grid whose cells can move
 * them. onCreate and onResume choose the grid layout or the empty-content layout by whether any
 * such app exists, and onResume also builds a fresh adapter. An SD card listener registered in
 * onResume rebuilds the list on mount or removal. While any listed app's observer reports
 * MOVE_STATE, Back is swallowed and a wait tooltip is shown.
 */
package com.selnolix.market.v5.manage.move;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.MyDownInfo;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.manage.install.AppInfo;
import com.selnolix.market.v5.messagebox.Tooltip;
import com.selnolix.market.v5.receiver.SDEvent;
import com.selnolix.market.v5.receiver.SDReceiver;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.tools.ApkCheck;
import com.selnolix.market.v5.tools.Location;

import java.util.ArrayList;
import java.util.List;

public class MoveActivity extends Activity
{
	private MoveAdapter mMoveAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//判断是否有此类应用软件
		if(isExistData())
		{
			// Only the layout is chosen here; the grid gets its adapter in onResume, which always
			// runs after onCreate.
			setContentView(R.layout.manage_app);
		}
		else
		{
			setContentView(R.layout.manage_no_content);
			TextView tv_info=(TextView)findViewById(R.id.manage_name);
			tv_info.setText(getString(R.string.manage_move_name));
		}
		
		initBG();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			Framework.getFramework().setCurrentActivity(this);
		}catch(Exception e)
		{
		}
		
		// Each call to isExistData runs getData, so the list is built twice per refresh. The
		// layout follows whether any app is left.
		if(isExistData())
		{
			// The grid is missing only when the empty layout is showing, so the view is inflated
			// again just in that case; otherwise the existing grid simply receives a new adapter.
			if(findViewById(R.id.manage_grid) == null)
				setContentView(R.layout.manage_app);
			initData();
		}
		else
		{
			setContentView(R.layout.manage_no_content);
			TextView tv_info=(TextView)findViewById(R.id.manage_name);
			tv_info.setText(getString(R.string.manage_move_name));
		}
		initBG();
		
		// Each resume replaces the listener with one bound to this activity. View changes are
		// posted with runOnUiThread. If no app remains after an SD event, the grid keeps its
		// previous adapter until the next onResume.
		SDReceiver.setEvent(new SDEvent()
		{
			@Override
			public void notifySDRemoved() 
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						if(isExistData())
							initData();
					}
				});
			}
			
			@Override
			public void notifySDMounted()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{						
						if(isExistData())
							initData();
					}
				});
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{		
		super.onDestroy();		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean bResult;
		// Returning true consumes the key, so the activity is not closed while a move runs; both
		// the down and the up Back events pass through here.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && isMoveState())
		{
			Tooltip.Show(this, getString(R.string.tooltip_wait_for_move));
			bResult=true;
		}
		else
			bResult=super.dispatchKeyEvent(event);
		return bResult;
	}
	
	/**
	 * The two steps have separate try blocks, so a missing background view does not stop the title
	 * from being set. Both layouts get the same title.
	 */
	private void initBG()
	{
		try
		{	
	    	LinearLayout ll_bg=(LinearLayout)findViewById(R.id.manage_bg);
	    	Bitmap bp=BitmapTools.getBitmap(this, R.drawable.frame_bg);
	    	ll_bg.setBackgroundDrawable(new BitmapDrawable(getResources(),bp));	  	
		}
		catch(Exception e)
		{
			
		}
		
		try
		{
			TextView tv_name=(TextView)findViewById(R.id.manage_name);
			tv_name.setText(getResources().getString(R.string.manage_move_name));
		}catch(Exception e)
		{			
		}			
	}
	
	/**
	 * Any failure leaves mMoveAdapter as it was. A null list from getData still gives an adapter,
	 * whose getCount then reports 0.
	 */
	private void initData()
	{
		try
		{
			GridView gv_app=(GridView)findViewById(R.id.manage_grid);
			// The cells' buttons take the remote's focus, not the grid.
			gv_app.setFocusable(false);
			mMoveAdapter=new MoveAdapter(this, getData(), gv_app);
			gv_app.setAdapter(mMoveAdapter);
		}catch(Exception e)
		{		
		}
	}
	
	// 获取此类应用软件真实的数据
	private List<AppInfo> getData()
	{
		// Returns null when anything fails, for example when the download service cannot be
		// reached, and an empty list when no record qualifies.
		List<AppInfo> myApp= null;
		try
		{
			IDownloadService iDownload=Download.getIDownloadService();
			List<MyDownInfo> downList=iDownload.getMyDownInfos();
			myApp=new ArrayList<AppInfo>();
			
			for(int i=0;i<downList.size();i++)
			{
				MyDownInfo downInfo=downList.get(i);
				// Records whose package is no longer installed, or is a system app, are left out.
				if(ApkCheck.isExist(this, downInfo.getPackagename()) && !ApkCheck.isSystemApp(this, downInfo.getPackagename()))
				{
					AppInfo data=new AppInfo();
					data.mID=downInfo.getID();
					data.mAppName=downInfo.getAppName();
					data.mDate=downInfo.getDate();
					data.mPackagename=downInfo.getPackagename();
					data.mPrice=downInfo.getPrice();
					data.mSize=downInfo.getSize();
					data.mPath=ApkCheck.getInstallPath(this, downInfo.getPackagename());
					
					// Apps that ApkCheck reports as installed on SD are marked EXTERNAL; all
					// others are marked TV.
					if(ApkCheck.isInstallSD( this, downInfo.getPackagename()))
					{
						data.mLocationStr=getString(R.string.manage_app_external_memory);
						data.mInstallLocation=Location.EXTERNAL;
					}
					else
					{
						data.mLocationStr=getString(R.string.manage_app_tv_memory);
						data.mInstallLocation=Location.TV;
					}
					
					myApp.add(data);
				}
				
			}

		}catch(Exception e)
		{
			myApp= null;
		}
		
		return myApp;
	}
	
	// 判断是否存在此类软件
	private boolean isExistData()
	{
		// True only for a non-null, non-empty list; the null returned by a failed getData counts
		// as "no apps".
		boolean bResult= false;
		try
		{
			List<AppInfo> listData = getData();
			if(listData != null && listData.size() > 0)
				bResult=true;
		}catch(Exception e)
		{			
		}		
		return bResult;
	}
	
	// 是否有应用处于移动状态
	private boolean isMoveState()
	{
		boolean bResult= false;
		try
		{
			// If no adapter has been built yet, the exception is swallowed and false is returned,
			// so Back works normally.
			List<AppInfo> listData = mMoveAdapter.getData();
			for(AppInfo data : listData)
			{
				// An app that has never been moved has no observer and counts as not moving.
				MovePackageObserver observer = data.mMoveObserver;
				if(observer != null && observer.getState()==MoveState.MOVE_STATE)
				{
					bResult=true;
					break;
				}
			}
		}catch(Exception e)
		{			
		}		
		return bResult;
	}
	
	// 测试数据
	private  List<AppInfo> testData()
	{
		List<AppInfo> myApp= null;
		try
		{
			myApp=new ArrayList<AppInfo>();
			// Builds 20 entries. Even indexes get the path "data/app" and are marked TV, while odd
			// indexes get "system/app" and are marked EXTERNAL. Sizes grow by 1024 per entry, so
			// i=3 gives 4096.
			for(int i=0;i<20;i++)
			{
				AppInfo data=new AppInfo();
				data.mID=i;
				data.mAppName= "Test" + i;
				data.mDate="2015-7-16";
				data.mPackagename="";
				data.mPrice=0;
				data.mSize=(i+1)* 1024;	
				if(i%2==0)
					data.mPath="data/app";
				else
					data.mPath="system/app";
				if(data.mPath.contains("data/app"))
				{
					data.mLocationStr=getString(R.string.manage_app_tv_memory);
					data.mInstallLocation=Location.TV;
				}
				else
				{
					data.mLocationStr=getString(R.string.manage_app_external_memory);
					data.mInstallLocation=Location.EXTERNAL;
				}
				myApp.add(data);
			}
		}catch(Exception e)
		{
			myApp= null;
		}
		
		return myApp;	
	}	
}
