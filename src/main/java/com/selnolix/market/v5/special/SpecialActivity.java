/*
 * Screen that loads one special record by the id passed in its launching intent and displays it.
 * onCreate sets the background, binds the views and builds a SpecialApps pager over the scroll
 * view, then starts Query.special. The query callback posts its results to the UI thread, where
 * the wait view is hidden, the text fields are filled and the commodity list is handed to
 * SpecialApps. The loaded record is kept in mData, which the install-all button uses to queue
 * every commodity through addDownloadTask and the download service. Each step catches and drops
 * its own exceptions, so a failure leaves the screen partly filled rather than closing it.
 */
package com.selnolix.market.v5.special;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.market.data.Query;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.special.ISpecialCallback;
import com.selnolix.market.v5.data.special.SpecialRes;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.Statistics;
import com.selnolix.market.v5.wait.WaitView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpecialActivity extends Activity
{
	/**
	 * Intent extra key; initData reads the special id from it.
	 */
	public static String SPECIAL_ID = "SPECIAL_ID";
	
	/**
	 * Set on the callback's thread in data(), before the UI update is posted; until then it is
	 * null, and installAllApp hits a caught exception and queues nothing.
	 */
	private SpecialRes mData;
	private LinearLayout mRoot;
	private TextView mTitleText;
	private TextView mUpdateDateText;
	private TextView mDescriptionText;
	private ImageView mSpecialImage;
	private ImageView mPrevPage;
	private ImageView mNextPage;
	private HorizontalScrollView mScrollView;

	private SpecialApps mSpecialApps;
	
	private WaitView mWaitView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.special);
		
		// Order matters: initData uses mSpecialImage and mSpecialApps, which initView creates.
		this.initBG();
		this.initView();
		this.initData();
	}
	
	protected void onResume()
	{
		super.onResume();
		try
		{
			// Registers this screen as the framework's current activity each time it returns to
			// the foreground; failures are ignored.
			Framework.getFramework().setCurrentActivity(this);
		}
		catch(Exception e)
		{
			
		}		
	}
	
	private void initBG() 
	{
		try 
		{
			RelativeLayout bg = (RelativeLayout) findViewById(R.id.manage_bg);
			Bitmap bp = BitmapTools.getBitmap(this, R.drawable.frame_bg);
			bg.setBackgroundDrawable(new BitmapDrawable(getResources(), bp));
		} 
		catch (Exception e) 
		{
			
		}
	}	
	
	private void initView()
	{
		try 
		{
			this.mTitleText = (TextView) findViewById(R.id.special_title);
			this.mUpdateDateText = (TextView) findViewById(R.id.special_date);
			this.mDescriptionText = (TextView) findViewById(R.id.special_description);
			this.mSpecialImage = (ImageView) findViewById(R.id.special_image);
			this.mScrollView = (HorizontalScrollView) findViewById(R.id.special_scrollview);
			this.mRoot = (LinearLayout) findViewById(R.id.root);
			this.mPrevPage = (ImageView) findViewById(R.id.special_prev_page);
			this.mNextPage = (ImageView) findViewById(R.id.special_next_page);

			this.mWaitView = (WaitView)findViewById(R.id.special_wait);
			
			Button install = (Button) findViewById(R.id.special_all_install);
			// The install-all button starts hidden; SpecialApps still receives it as the focus
			// target for the Up key.
			install.setVisibility(View.GONE);
			install.setOnClickListener(new View.OnClickListener()
		    {
		        public void onClick(View v)
		        {
		        	try 
		        	{
		        		installAllApp();	
		        	} 
		        	catch (Exception e) 
		        	{
		        		
		        	}
		        }
		    });
			
			// setView must run before initData, because SpecialApps places pages in mRoot and
			// toggles the arrow views while building pages.
			this.mSpecialApps = new SpecialApps(this);
			this.mSpecialApps.setView(this.mScrollView, this.mRoot, this.mPrevPage, this.mNextPage, install);
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	private void initData()
	{
		try 
		{
			String id = getIntent().getStringExtra(SPECIAL_ID);
			
			// With no id the query is never sent, so the wait view stays shown and the grid stays
			// empty.
			if (id == null || id.equals(""))
			{
				return ;
			}
			
			// The cached image is shown at once; png() replaces it when a newer one reaches the
			// cache.
			Bitmap bp = Cache.getBitmapFromCache(CacheType.SPECIAL, id);
			
			this.mSpecialImage.setImageBitmap(bp);

			// Callbacks may arrive off the UI thread, so each one that touches views posts its
			// work through runOnUiThread.
			Query.special(this, id, 1, 80, new ISpecialCallback()
			{	
				public void png(final CacheType type, final String id)
				{
					runOnUiThread(new Runnable()
					{
						public void run() 
						{
							try 
							{
								// Redraws only when the cached image belongs to the special
								// currently held in mData.
								if (id.equals(mData.getID()))
								{
									Bitmap bp = Cache.getBitmapFromCache(type, id);
									mSpecialImage.setImageBitmap(bp);
								}
							} 
							catch (Exception e) 
							{
								
							}
						}
					});
				}
				
				public boolean interrupted()
				{
					// Always false, so the query is never asked to stop.
					return false;
				}
				
				public void error(int code, final String errDes) 
				{
					runOnUiThread(new Runnable()
					{
						public void run() 
						{
							try 
							{
								// The error text goes to the wait view, which stays visible.
								mWaitView.setErrorDescription(errDes);
							} 
							catch (Exception e) 
							{
								
							}
						}
					});	
				}
				
				public void data(final SpecialRes res) 
				{	
					// Assigned before posting, so the install handler sees the record as soon as
					// data is delivered.
					mData = res;
					
					runOnUiThread(new Runnable()
					{
						public void run() 
						{
							try 
							{
								mWaitView.setVisibility(View.GONE);
								
								mTitleText.setText(res.getName());
								mUpdateDateText.setText(res.getUpdateDate());
								mDescriptionText.setText(res.getDescription());
								
								mSpecialApps.initData(res);
							} 
							catch (Exception e) 
							{
								
							}
						}
					});	
					
					// Runs on the callback thread, after the UI work is posted but not necessarily
					// after it has run.
					Statistics.accessCategory(res.getID(), res.getName());
				}
			});	
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	private void installAllApp()
	{
		try 
		{
			// Each addDownloadTask call catches its own exceptions, so one bad commodity does not
			// stop the rest of the loop.
			for (CommodityRes c : mData.getCommodity())
			{
				this.addDownloadTask(c);
			}	
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	public void addDownloadTask(CommodityRes commodity)
	{  	  
		try 
		{
			IDownloadService ds = Download.getIDownloadService();
		   	  
		  	// The app id doubles as the task id; a non-numeric id throws NumberFormatException,
		  	// which is caught, and no task is added.
		  	int taskID = Integer.parseInt(commodity.mAppID);
		  	TaskInfo info = new TaskInfo();
		  	info.setAppName(commodity.mAppName);
		  	info.setTaskID(taskID);
		  	info.setTaskUrl(commodity.mAppURL);
		  	info.setFileSize(commodity.mSize);
		  	info.setPrice(commodity.mPrice);
		  	info.setPackagename(commodity.mPackageName);
		  	info.setMarketSelf(false);
		  	info.setMD5(commodity.mMD5);
		  	info.setThirdParty(commodity.bThirdParty);
		  	info.setUpdate(false);
		  	info.setVersionCode(commodity.mVersionCode);
		  	info.setPostCommand(commodity.mPostCommand);
		  	info.setVersionName(commodity.mVersionName);
		      
		  	int iRet = ds.addTask(info);
		  	// A newly added task is started here only when nothing is downloading; otherwise it is
		  	// added but not started by this method.
		  	if(TaskState.TASK_OK == iRet)  
		  	{ 	  
		  		if(ds.getDownloadingTaskNum() < 1)
		  		{
		  			ds.startTask(taskID);
		  		}
		   	}
		  	else if(TaskState.TASK_DOWNLOAD_FILE_EXIST_ERROR == iRet)  
		  	{  
		  		File file = new File(info.getDownFile());
		  		if(file != null)
		  		{
		  			if(file.exists())
		  			{
		  				
		  			}
		  		}
		  	}
		} 
		catch (Exception e) 
		{
			
		}
  	}
	
	private void test()
	{
		try 
		{
			SpecialRes res = new SpecialRes();
			
			res.setName("测试");
			res.setDescription("测试");
			res.setUpdateDate("2015-6-18");
			
			List<CommodityRes> list = new ArrayList<CommodityRes>();
			
			for (int i=0; i<18; i++)
			{
				CommodityRes app = new CommodityRes();
				
				app.mAppID = "" + i;
				app.mAppName = "应用测试" + i;
				app.mGrade = i%5;
				
				list.add(app);
			}
			
			res.addAll(list);
			
			this.mTitleText.setText(res.getName());
			this.mUpdateDateText.setText(res.getUpdateDate());
			this.mDescriptionText.setText(res.getDescription());
			
			this.mSpecialApps.initData(res);
		} 
		catch (Exception e) 
		{
			
		}
	}
}
