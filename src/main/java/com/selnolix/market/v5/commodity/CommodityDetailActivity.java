/*
 * Shows the detail screen for one commodity. The intent's "type" extra picks a lookup by package
 * name or by ID. A pooled record is used directly when it is not a summary, otherwise Query
 * fetches it, and the result fills two fragments: a detail pane and a related-apps pane.
 * mCommodity is the shared current record: initFragment adds the fragments on first load, and
 * choosing a related app goes through replaceContent, which swaps both fragments and records an
 * exit for the previous record. Key handling asks the detail fragment for its boundaries so D-pad
 * focus stops at the pane's edges or jumps to the related list.
 */
package com.selnolix.market.v5.commodity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selnolix.market.data.Query;
import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.ICommoditySingleCallback;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.messagebox.MessageBox;
import com.selnolix.market.v5.service.Statistics;
import com.selnolix.market.v5.wait.WaitView;

/**
 * Implements the callbacks of both the detail fragment and the related-app layout;
 * showSelectedAppDetail is the override through which a chosen related cell reloads this same
 * screen instead of starting a new one.
 */
public class CommodityDetailActivity extends Activity implements CommodityDetailFragment.ICallBack,RelatedAppLayout.ICallBack {
	
	private final String TAG = CommodityDetailActivity.class.getSimpleName();
	private WaitView mWaitView;
	/**
	 * These two tags are the only way the getters find the fragments again, so every add and
	 * replace must pass the same tag for its container.
	 */
	private String CommodityDetailTAG = "CommodityDetailFragment";
	private String RelatedCommodityTAG = "RelatedCommodityFragment";
	private CommodityRes mCommodity;//当前被选中应用详情数据
	private Bitmap bp;//背景图，销毁时释放
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments hold their commodity from their constructors only, so a recreated screen
		// builds them anew from the intent (onStart) rather than getting them back empty.
		super.onCreate(null);
		setContentView(R.layout.commodity_detail);
		
		// The decoded bitmap is kept in bp, and the drawable only wraps it, so onDestroy can free
		// the pixels itself.
		bp = BitmapTools.getBitmap(this, R.drawable.frame_bg, Bitmap.Config.ARGB_8888);
		LinearLayout bg = (LinearLayout)findViewById(R.id.rootLayout);
		bg.setBackgroundDrawable(new BitmapDrawable(getResources(),bp));
		
		mWaitView = (WaitView)findViewById(R.id.waiting);
		// The wait view stays up until initFragment hides it once a record is in hand;
		// replaceContent never shows it again.
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.showWaitView();
		mWaitView.setDescription(getResources().getString(R.string.main_loading));
	
	}
	
	private void initFragment() {
		try {
			// A missing record or blank name shows an error box, but the fragments below are still
			// built with that record. Only a valid record is counted, and any exception here is
			// swallowed so the panes are still created.
			if(mCommodity == null || mCommodity.mAppName == null||mCommodity.mAppName.equals("")) {
					MessageBox.CommonTitleMessageBox(this, "", getResources().getString(R.string.wrong_commodity));
			} else {
				Statistics.accessApp(mCommodity.mAppID, mCommodity.mPackageName);
				//友盟统计
				UMeng.EnterAppDescription(this,mCommodity.mPackageName, mCommodity.mVersionCode);
			}
		} catch(Exception e) {}
		
		CommodityDetailFragment commodityDetailInfo = new CommodityDetailFragment(mCommodity);
		RelatedCommodityFragment relatedCommodity = new RelatedCommodityFragment(mCommodity);
		
		addFragment(R.id.commodity_info_fragment, commodityDetailInfo,CommodityDetailTAG);
		addFragment(R.id.related_app_fragment, relatedCommodity,RelatedCommodityTAG);
		
		mWaitView.setVisibility(View.GONE);
		mWaitView.clearAnimation();
	}
	
	/**
	 * Used only for the first load; later swaps go through replaceFragment, which removes whatever
	 * already sits in the container.
	 */
	private void addFragment(int id ,Fragment f,String tag) {
		try {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.add(id,f,tag);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void replaceFragment(int id ,Fragment f,String tag) {
		try {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.replace(id,f,tag);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null until the add or replace transaction has run, for example while the first query
	 * is still pending, which is why onStart and the icon callbacks test for null.
	 */
	public CommodityDetailFragment getCommodityDetailFragment() {
		return (CommodityDetailFragment)getFragmentManager().findFragmentByTag(CommodityDetailTAG);
	}
	
	public RelatedCommodityFragment getRelatedCommodityFragment() {
		return (RelatedCommodityFragment)getFragmentManager().findFragmentByTag(RelatedCommodityTAG);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// true means the event is consumed. A boundary case breaks out without calling super, so
		// the key is swallowed and focus stays put; pressing left at the detail pane's left
		// boundary returns true and nothing moves.
		boolean ret = true;
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			CommodityDetailFragment tCDFrg = getCommodityDetailFragment();
			RelatedCommodityFragment tRCFrg = getRelatedCommodityFragment();
			
			switch(event.getKeyCode()) {
			// Back acts on ACTION_DOWN: both fragments recycle before finish, and the key is not
			// passed to super.
			case KeyEvent.KEYCODE_BACK:
				if(tCDFrg != null) {
					tCDFrg.recycle();
				}
				if(tRCFrg != null) {
					tRCFrg.recycle();
				}
				finish();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if(tCDFrg != null && tCDFrg.isLeftBoundary() == true) {
					break;
				}
				
				ret = super.dispatchKeyEvent(event);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// At the detail pane's right edge, focus goes straight to the related list's last
				// cell instead of the framework's own focus search. This needs both fragments to
				// exist; otherwise the normal dispatch runs.
				if(tCDFrg != null && tCDFrg.isRightBoundary() == true && tRCFrg != null) {
                    tRCFrg.getRelatedAppLayout().setLastCellFocus();
                    break;
                }
				ret = super.dispatchKeyEvent(event);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if(tCDFrg != null && tCDFrg.isUpBoundary() == true) {
					break;
				}
				ret = super.dispatchKeyEvent(event);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(tCDFrg != null && tCDFrg.isDownBoundary() == true) {
					break;
				}
				ret = super.dispatchKeyEvent(event);
				break;
			default :
				ret = super.dispatchKeyEvent(event);
				break;
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		//非 actionDown事件 交给系统处理，不中断系统机制
		return ret;
	}

	@Override
	public void showSelectedAppDetail(CommodityCell cell) {
		String id = cell.getCommodity().mAppID;
		replaceContent(id);
	}

	private void replaceContent(String id) {
		if(id != null) {
            // Same rule as the first load: a pooled record that is not a summary is shown at once.
            // A missing or summary-only record falls through to the network query. The previous
            // record's exit is logged after replaceFragment logs the new entry.
            if(CommodityPool.get(id) != null) {
            	CommodityRes preCommodity = mCommodity ;
            	mCommodity=CommodityPool.get(id);
            	if(!mCommodity.bSummary) {
            			replaceFragment();
            			if(preCommodity != null) {
                	    //友盟统计
                	    UMeng.ExitAppDescription(this,preCommodity.mPackageName, preCommodity.mVersionCode);
                     }
            			return;
            	}
            }
            // Each callback posts its work with runOnUiThread before it touches mCommodity or the
            // fragments.
            Query.commodity_detail(this,id, new ICommoditySingleCallback() {
    			@Override
    			public void data(final CommodityRes c) {
    				runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						CommodityRes preCommodity = mCommodity ;
    						mCommodity=c;
    		            	
    		            	replaceFragment();
    						if(preCommodity != null) {
                    	    //友盟统计
                    	    UMeng.ExitAppDescription(CommodityDetailActivity.this,preCommodity.mPackageName, preCommodity.mVersionCode);
                         }	
    					}
    				});
    			}
    			@Override
    			public void png(final CacheType type, final String id) {
    				runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						// An icon whose ID matches the current record belongs to the detail
    						// pane; any other ID is taken to be a related cell.
    						if(mCommodity != null) {
    							if(id.equals(mCommodity.mAppID)) {
    								getCommodityDetailFragment().refreshIcon(id);
    							}else {
    								getRelatedCommodityFragment().getRelatedAppLayout().refreshCellIcon(id);
    							}
    						}
    					}
    				});
    			}
    			@Override
    			public boolean interrupted() {return false;}
    			@Override
    			public void error(int code, final String err) {
     				
    			}
    		});
		}
	}

	/**
	 * Builds fresh fragments from the current mCommodity and swaps both containers, then counts
	 * the visit for the new record.
	 */
	private void replaceFragment() {
		CommodityDetailFragment commodityDetailInfo = new CommodityDetailFragment(mCommodity);
		RelatedCommodityFragment relatedCommodity = new RelatedCommodityFragment(mCommodity);
		replaceFragment(R.id.commodity_info_fragment, commodityDetailInfo,CommodityDetailTAG);
		replaceFragment(R.id.related_app_fragment, relatedCommodity,RelatedCommodityTAG);
		if(mCommodity != null) {
			Statistics.accessApp(mCommodity.mAppID, mCommodity.mPackageName);
			//友盟统计
			UMeng.EnterAppDescription(this,mCommodity.mPackageName, mCommodity.mVersionCode);
		}		
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Content is loaded only when neither fragment exists, so a later onStart, after returning
		// from another screen, keeps what is shown. A null type closes the screen, and any other
		// unknown value starts no load.
		if(getCommodityDetailFragment() == null && getRelatedCommodityFragment() == null) {
		    Intent intent = getIntent();
		    if(intent != null) {
			    String type = intent.getStringExtra("type");
			    if(type == null) {
				    Log.e(TAG,"invalid commodity intent type!");
				    finish();
			    } else if(type.equals("PackageName")) {
				    String packageName = intent.getStringExtra("commodityPackageName");
				    initContentByPackage(packageName);
			    } else if(type.equals("ID")) {
				    String id = intent.getStringExtra("commodityID");
				    initContentByID(id);
			    }
		    }
		}
	}
	
	/**
	 * A pooled record with bSummary false goes to initFragment at once, with no query. Otherwise
	 * the full detail is fetched, and mCommodity is set only on the UI thread.
	 */
	private void initContentByID(String id) {
		if(id != null) {
            try {
                if(CommodityPool.get(id) != null){
                	mCommodity = CommodityPool.get(id);
                	if(!mCommodity.bSummary) {initFragment();return;}
                }
	            Query.commodity_detail(this,id, new ICommoditySingleCallback() {
	                @Override
                    public void data(final CommodityRes c) {
                    	runOnUiThread(new Runnable(){
                    		public void run() {
                    		    mCommodity = c;
                    		    initFragment();
                    		}
                    	});
            	    }
            	    @Override
            	    public void png(final CacheType type,final String id) {
            		    runOnUiThread(new Runnable(){
            			    public void run() {
            			    	if(mCommodity != null) {
            			          if(id.equals(mCommodity.mAppID)) {
            			          	if(getCommodityDetailFragment() != null) {
            			      		  getCommodityDetailFragment().refreshIcon(id);
            			      		}
            			      	} else {
            			      		if(getRelatedCommodityFragment() != null) {
            			      		    getRelatedCommodityFragment().getRelatedAppLayout().refreshCellIcon(id);
            			      		}
            			      	}
            			        }
            			    }
            		    });
            	    }
            	    @Override
            	    public boolean interrupted() {return false;}
            	    @Override
              	    public void error(int code, final String err) {
            		    runOnUiThread(new Runnable(){
            		    	public void run(){
            		    	    try {
            		      		    MessageBox.CommonTitleMessageBox(CommodityDetailActivity.this, "", err);
            		      		} catch(Exception e) {}
            			    }
            		    });
            		
            	    }
	            });
            } catch(Exception e){
            	e.printStackTrace();
            }
        }
	}
	
	/**
	 * Same flow as initContentByID, keyed by package name through getByPackagename and
	 * commodity_detail_packagename.
	 */
	private void initContentByPackage(String packageName) {
		if(packageName != null) {
			try {
			  if(CommodityPool.getByPackagename(packageName) != null) {
				  mCommodity = CommodityPool.getByPackagename(packageName);
				  if(!mCommodity.bSummary) {
					  initFragment();
					  return;
				  }
			  }
		      Query.commodity_detail_packagename(this,packageName, new ICommoditySingleCallback() {
			    @Override
			    public void data(final CommodityRes c) {
			    	runOnUiThread(new Runnable(){
			    		public void run() {
			    		    mCommodity = c;
			    		    initFragment();
			    		}
			    	});
			    }
			    @Override
			    public void png(final CacheType type,final String id) {
			    	runOnUiThread(new Runnable(){
			    		public void run() {
			    			if(mCommodity != null) {
			    			 if(id.equals(mCommodity.mAppID)) {
			    			     if(getCommodityDetailFragment() != null) {
			    			          getCommodityDetailFragment().refreshIcon(id);
			    			     }
			    			 } else {
			    				 if(getRelatedCommodityFragment() != null) {
			    			      getRelatedCommodityFragment().getRelatedAppLayout().refreshCellIcon(id);
			    				 }
			    			 }
			    			}
			    		}
			    	});
			    }
			    @Override
			    public boolean interrupted() {return false;}
		      	@Override
		      	public void error(int code, final String err) {
		      		runOnUiThread(new Runnable(){
		      			public void run(){
		      				try {
		      					MessageBox.CommonTitleMessageBox(CommodityDetailActivity.this, "", err);
		      			    } catch(Exception e) {}
		      			}
		      		});
		      		
		      	}
		
			}); 
		  } catch(Exception e) { e.printStackTrace();}
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every resume so Framework points at the screen that is in front.
			Framework.getFramework().setCurrentActivity(this);
		}catch (Exception e) {
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the visit for whichever record was shown last, pairing with the entry logged by
        // initFragment or replaceFragment, then releases the background bitmap.
        if(mCommodity != null) {
        	UMeng.ExitAppDescription(this,mCommodity.mPackageName,mCommodity.mVersionCode );
        }
        mCommodity = null;
        BitmapTools.free(bp);
        System.gc();
    }

}
