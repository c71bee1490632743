/*
 * Runs the market app's single activity and decides what it shows, where keys go and how it shuts
 * down. onCreate sets the screen resolution, registers the SD receiver and starts the Framework
 * and a background System object, then shows either a splash view or the main UI. initFinish is
 * the callback for when initialization is done: on the UI thread it builds the UI, marks the
 * system ready and opens the page chosen by BootMode from the launch intent. Back either returns
 * to the recommend page or starts an exit that needs two presses within a time window, and
 * onDestroy unbinds the services and frees the background bitmap.
 */
package com.selnolix.market.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.bootmode.BootMode;
import com.selnolix.market.v5.bootmode.BootType;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.manage.Manage;
import com.selnolix.market.v5.messagebox.MessageBox;
import com.selnolix.market.v5.messagebox.Tooltip;
import com.selnolix.market.v5.receiver.SDReceiver;
import com.selnolix.market.v5.receiver.SpeechCommand;
import com.selnolix.market.v5.receiver.SpeechCommandSearch;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.Portal;
import com.selnolix.market.v5.service.Statistics;
import com.selnolix.market.v5.service.Upgrade;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class Main extends Activity {
    
    /**
     * Set on the first call to initUI, so that both the non-splash path in onCreate and initFinish
     * can call it while the main layout is built only once.
     */
    private boolean bInitUI = false;
    
    /**
     * -1 means no left or right key has been seen yet; after that it holds the down time that
     * later left/right events are measured against.
     */
    private long		mKeyDownTime = -1;
    /**
     * Window in milliseconds for the left/right filter. With down times 1000 and 1200, 200 < 300,
     * so the second event is consumed; at 1400 the gap from 1000 is 400, so it passes and 1400
     * becomes the new reference. Key repeats and the release of a press share their press's down
     * time, so they fall in the window and are consumed.
     */
    private final long 	KEY_FILTER_TIME = 300;
    
    private NaviButtonManage mButtonManage;
    
    /** 退出相关定义 */
    private final int 	EXIT_MESSAGE = 1;
    /**
     * bExit is true between the first and second back press of an exit; the EXIT_MESSAGE sent
     * EXIT_TIME ms later clears it, so the second press must come within 3 seconds.
     */
    private final int	EXIT_TIME 		= 3000;
    private boolean  	bExit 			= false;
    /**
     * Background bitmap loaded in initUI and freed in onDestroy.
     */
    private Bitmap		bp;
    private Handler 	mExitHandler 	= new Handler(){
    	@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what == EXIT_MESSAGE){
				bExit = false;
			}
		}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ScreenResolution.setCurrentResolution(this);
        SDReceiver.getSDReceiver().register(this);
        /** 初始化主框架 */
        Framework.initFramework(this);
        /** 初始化后台服务相关 */
        new com.selnolix.market.v5.service.System(this);
        /** 决定是否显示广告页 */
        Splash splash = new Splash(this);
        // While the splash is shown the main UI is not built here; initFinish builds it later.
        if(splash.isShow()){
        	setContentView(splash);
        }else{
        	initUI();
        }
        // Lets spoken search commands reach this activity through mSpeechCommandSearch; both
        // settings are cleared in onDestroy.
        SpeechCommand.setMarketRunTag(true);
		SpeechCommand.setSpeechCommandSearch(mSpeechCommandSearch);
    }
    
    /**
	 * 页面统计
	 */
    @Override
	protected void onResume(){
		super.onResume();
		/** 统计埋点 */
		MobclickAgent.onResume(this);
		// If the Framework cannot be reached the failure is ignored, so resume still completes.
		try{
			 /** 保存当前Activity */
	    	Framework.getFramework().setCurrentActivity(this);
		}catch (Exception e){
			 
		}
	}
	
    @Override
	protected void onPause(){
		super.onPause();
		/** 统计埋点 */
		MobclickAgent.onPause(this);
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
    	try{
    		// Home is consumed and never reaches the default handling.
    		if(event.getKeyCode() == KeyEvent.KEYCODE_HOME){
        		return true;
        	}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
        		/** 过滤按键 */
        		if(mKeyDownTime < 0){
        			mKeyDownTime = event.getDownTime();
        		}else{
        			if(event.getDownTime() - mKeyDownTime < KEY_FILTER_TIME)
        				return true;
        			else
        				mKeyDownTime = event.getDownTime();
        		}
        	}else if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        		// Back on the recommend page starts an exit with a confirmation dialog; on any
        		// other page it returns to the recommend page.
        		try{
        			if(Framework.getFramework().isRecommend()){
            			exit(true);
            		}else{
            			Framework.getFramework().gotoRecommend(-1, null);
            		}
        		}catch (Exception e){
        			
        		}
        		return true;
        	}else if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        		// The release of Back is consumed as well, so the activity's default back
        		// handling, which would finish it, never runs.
        		return true;
        	}
        }catch (Exception e){
        	
        }
    	return super.dispatchKeyEvent(event);
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The framework is torn down first, then the four service bindings made for this activity
        // are released.
        Framework.getFramework().destroy();
        
        Portal.unbindPortal(this);
        Download.unbindDownload(this);
        Upgrade.unbindUpgrade(this);
        Statistics.unbindStatistics(this);
        
        SpeechCommand.setMarketRunTag(false);
        SpeechCommand.setSpeechCommandSearch(null);
        
        SDReceiver.getSDReceiver().unRegister(this);
        // The background draws from the bitmap until the activity is gone.
        BitmapTools.free(bp);
    }
    
    /**
     * 当前页面为应用管理时，将结果转发给该页面。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	Fragment fragment;
    	try{
    		// Only a Manage fragment gets the result; other pages never see it.
    		fragment = Framework.getFramework().getCurrentFragment();
        	if(fragment instanceof Manage){
        		fragment.onActivityResult(requestCode, resultCode, data);
        	}
    	}catch (Exception e){
    		
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * <p>Title: initFinish</p>
     * <p>Description: 初始化完成后回调</p>
     * 		
     */
    public void initFinish(final boolean bSelfUpgrade){
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try{
            		// During a self-upgrade neither the UI is built nor is the system marked
            		// ready, so the splash stays on screen.
            		if(bSelfUpgrade){
            			/** 自升级中，不初始化界面 */
            		}else{
            			/** 初始化主界面 */
                		initUI();
            			/** 设置系统初始化完毕 */
                		Framework.getFramework().setSystemInitFinish();
                		// checkBootMode fills ret; ret[0] is the search key, commodity id or
                		// package name that the matching case passes on. Search and commodity
                		// targets open the recommend page first, so it sits beneath them.
                		String []ret = new String[2];
                		switch(BootMode.checkBootMode(getIntent(), ret)){
        	    		case SEARCH:
        	    			try{
        	    				Framework.getFramework().gotoRecommend(-1, null);
        	    				Framework.getFramework().gotoSearch(ret[0]);
        	    			}catch (Exception e){
        	    				
        	    			}
        	    			break;
            			case COMMODITY:
            				try{
            					Framework.getFramework().gotoRecommend(-1, null);
            					Framework.showCommodityDetail(Main.this, ret[0]);
            				}catch (Exception e){
            					
            				}
            				break;
            			case COMMODITY_PACKAGENAME:
            				try{
            					Framework.getFramework().gotoRecommend(-1, null);
            					Framework.showCommodityDetailByPackage(Main.this, ret[0]);
            				}catch (Exception e){
            					
            				}
            				break;
            			case UPGRADE:
            				try{
            					Framework.getFramework().gotoUpgrade();
            				}catch (Exception e){
            					
            				}
            				break;
            			case DOWNLOAD:
            				try{
            					Framework.getFramework().gotoDownload();
            				}catch (Exception e){
            					
            				}
            				break;
            			case APP_MANAGE:
            				try{
            					Framework.getFramework().gotoInstalled();
            				}catch (Exception e){
            					e.printStackTrace();
            				}
            				break;
                		default:
                			try{
                				Framework.getFramework().gotoRecommend(-1, null);
                			}catch (Exception e){
            					
            				}
                			break;
                		}
            		}
            	}catch (Exception e){
            		
            	}
            }
        });
    }
    
    /** 
     * 初始化显示UI
	 */
	public void initUI(){
		if(!bInitUI){
			bInitUI = true;
			
			try{
				// The main layout must be set before findViewById(R.id.frame) below can find the
				// background container.
				setContentView(R.layout.main);
				Framework.getFramework().preBuildFragment();
				/** 初始化导航区 */
				mButtonManage = new NaviButtonManage(this);
				Framework.getFramework().setNaviButtonManage(mButtonManage);
				// the upgrade service may have been bound before the navigation was built
				mButtonManage.updateUpgradeSize();
			}catch (Exception e){
				e.printStackTrace();
			}
			
			try {
				// Loaded in ARGB_8888 and kept in bp, so it can be freed in onDestroy.
				bp = BitmapTools.getBitmap(this, R.drawable.frame_bg, Bitmap.Config.ARGB_8888);
				LinearLayout bg = (LinearLayout)findViewById(R.id.frame);
			    bg.setBackgroundDrawable(new BitmapDrawable(getResources(), bp));
	    	} catch (Exception e) {
	    	}
		}
	}
	
	/**
	 * <p>Title: exit</p>
	 * <p>Description: 退出</p>
	 */
	public void exit(boolean bShow){
		try{
			/** 检查正在下载或排队中的任务是否大于0，大于0给予提示 */
			IDownloadService ds = Download.getIDownloadService();
			// If any task is running or queued, the two-press path is skipped and control falls
			// through to the dialog, or to an immediate exit when bShow is false. If the service
			// lookup throws, the same fall-through happens.
			List<TaskInfo> tasks = ds.getTasks();
			if(tasks != null && tasks.size()>0){
			}else{
				// A second call while bExit is still set ends the process. Otherwise the tooltip
				// is shown and the reset message is scheduled.
				if(bExit){
					System.exit(0);
				}else{
					bExit = true;
					Tooltip.Show(Main.this, getString(R.string.main_exit_message));
					mExitHandler.sendEmptyMessageDelayed(EXIT_MESSAGE, EXIT_TIME);
				}
				return;
			}
		}catch (Exception e){
			
		}
		
		if(bShow){
			// The process ends only when the dialog's button is clicked.
			MessageBox.ExitMarketMessageBox(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.exit(0);
				}
			});
		}else{
			System.exit(0);
		}
	}
	
	/**
	 * Spoken search keys are routed to the search page as a SEARCH boot type with an empty third
	 * argument.
	 */
	private SpeechCommandSearch mSpeechCommandSearch = new SpeechCommandSearch(){

		@Override
		public void search(String key) {
			Framework.getFramework().gotoSearch(BootType.SEARCH, key, "");
		}
		
	};
	
	
}
