/*
 * Fragment for the ranking page, made of three SortView columns (hot, fast, download) filled from
 * RankingPool rankings. One FloatButton from the activity layout marks whichever item name has
 * focus. Key events on the hot column go through mPrevEvent, whose callback calls gotoEdu with
 * FOCUS_LEFT. Key events on the download column go through mNextEvent, which calls gotoManage with
 * FOCUS_RIGHT, and both pass the frame's current position. Another page calls setFocusState first;
 * when onHiddenChanged reports the fragment visible, setDefaultFocus focuses the download column
 * for FOCUS_LEFT or the hot column for FOCUS_RIGHT.
 */
package com.selnolix.market.v5.sort;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.data.ranking.RankingPool;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.frame.ISwitchCallback;
import com.selnolix.market.v5.frame.SwitchEvent;
import com.selnolix.market.v5.frame.SwitchPosition;

public class Sort extends Fragment {
	
	private FloatButton mFloatButton = null;
	private SortView mHotSortView = null;
	private SortView mDownloadSortView = null;

	/**
	 * Public, and replaced in initPageSwitch(). The views must be handed the replacement objects,
	 * because those carry the page-switch callbacks.
	 */
	public SwitchEvent mPrevEvent = new SwitchEvent();
	public SwitchEvent mNextEvent = new SwitchEvent();
	
	/**
	 * -1, or a null mPosition, means no arrival state has been set, and setDefaultFocus() then
	 * does nothing.
	 */
	private int mDirection = -1;
	private SwitchPosition mPosition = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sort, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Runs each time the fragment becomes visible, and reports the page visit through UMeng.
		if(!hidden) {
			setDefaultFocus();
			
			UMeng.EnterSortPage(getActivity(), UMeng.getMarketPackageName(), UMeng.getMarketVersionCode(getActivity()));
		}
		super.onHiddenChanged(hidden); 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The init calls below depend on their order. initPageSwitch() replaces both events and
		// initFocusChange() creates the listener before initHot() and initDownload() hand them to
		// the views. Reversed, the views would get the field-initializer events with no callback
		// set here, and a null listener.
		super.onActivityCreated(savedInstanceState);
		
		try {
			// The frame lives in the activity layout, not in this fragment's. If it is missing,
			// the field stays null and each later use throws into an empty catch.
			mFloatButton = (FloatButton)getActivity().findViewById(R.id.btnFocus);
		} catch(Exception e) {
		}
		
		/* 页面左右移动监听设置 */
		initPageSwitch();
		/* 焦点移动监听 */
		initFocusChange();
		/* 初始化最热单元 */
		initHot();
		/* 初始化最快单元 */
		initFast();
		/* 初始化下载单元 */
		initDownload();
	}
	
	/* 当焦点发生变化时，使用悬浮按钮的项目框 */
	private View.OnFocusChangeListener mOnFocusChangeListener = null;
	private void initFocusChange() {
		try {
			mOnFocusChangeListener = new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try {
						// The focused view is a SortButton's name text, whose tag is the owning
						// SortButton. So the frame is placed over, and copies, the whole button.
						mFloatButton.focus(hasFocus, (View)v.getTag());
					} catch(Exception e) {
					}
				}
			};
		} catch(Exception e) {
		}
	}
	
	/* 初始化最热单元 */
	private void initHot() {
		try {
			SortView hot = (SortView)getActivity().findViewById(R.id.sort_hot);
			mHotSortView = hot;
			hot.setTitle(R.color.sort_hot_color, getActivity().getString(R.string.sort_hot));
			hot.initData(RankingPool.Rank_Hot);
			hot.initButtonFocusChange(mOnFocusChangeListener);
			// Only the hot column gets mPrevEvent. The fast column gets no switch event at all.
			hot.setSwitchEvent(mPrevEvent);
		} catch(Exception e) {
		}
	}

	/* 初始化最快单元 */
	private void initFast() {
		try {
			SortView fast = (SortView)getActivity().findViewById(R.id.sort_fast);
			fast.setTitle(R.color.sort_fast_color, getActivity().getString(R.string.sort_fast));
			fast.initData(RankingPool.Rank_Fast);
			fast.initButtonFocusChange(mOnFocusChangeListener);
		} catch(Exception e) {
		}
	}
	
	/* 初始化下载单元 */
	private void initDownload() {
		try {
			SortView download = (SortView)getActivity().findViewById(R.id.sort_download);
			mDownloadSortView = download;
			download.setTitle(R.color.sort_download_color, getActivity().getString(R.string.sort_download));
			download.initData(RankingPool.Rank_DownloadNum);
			download.initButtonFocusChange(mOnFocusChangeListener);
			// Mirrors the hot column: key events on the download buttons go through mNextEvent.
			download.setSwitchEvent(mNextEvent);
		} catch(Exception e) {
		}
	}
		
	private void initPageSwitch() {
		
		try {
			mPrevEvent = new SwitchEvent();
			mPrevEvent.setSwitchCallback(new ISwitchCallback() {

				@Override
				public boolean isPrevPage() {
					// This callback reports only a previous page, and its nextPage() is left
					// empty.
					return true;
				}

				@Override
				public boolean isNextPage() {
					return false;
				}

				@Override
				public void prevPage() {
					try {
						// Captures the frame's current x and y and hands them to gotoEdu with
						// FOCUS_LEFT. A null frame throws here, and the catch drops the switch.
						SwitchPosition position = new SwitchPosition();
						position.x = mFloatButton.getX();
						position.y = mFloatButton.getY();
						
				         Framework.getFramework().gotoEdu(View.FOCUS_LEFT, position);
					} catch(Exception e) {
					}
				}

				@Override
				public void nextPage() {
				}
			});
			
			mNextEvent = new SwitchEvent();
			mNextEvent.setSwitchCallback(new ISwitchCallback() {

				@Override
				public boolean isPrevPage() {
					return false;
				}

				@Override
				public boolean isNextPage() {
					return true;
				}

				@Override
				public void prevPage() {
				}

				@Override
				public void nextPage() {
					try {
						// Same as prevPage() above, but with FOCUS_RIGHT and gotoManage.
						SwitchPosition position = new SwitchPosition();
						position.x = mFloatButton.getX();
						position.y = mFloatButton.getY();
						
						Framework.getFramework().gotoManage(View.FOCUS_RIGHT, position);
					} catch(Exception e) {
					}
				}
			});
		} catch(Exception e) {
		}
	}
	
	/**
	 * Only stores the values; focus does not move until the fragment is next shown and
	 * setDefaultFocus() reads them. They are never cleared, so later showings reuse them.
	 */
	public void setFocusState(int direction, SwitchPosition position) {
		mDirection = direction;
		mPosition = position;
	}
	
	private void setDefaultFocus() {
		
		if(mDirection == -1 || mPosition == null) {
			return ;
		}

		// The Handler binds to the calling thread's looper, which is the UI thread when called
		// from onHiddenChanged. The fields are read when the Runnable runs 250 ms later, not when
		// it is posted.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					// FOCUS_LEFT focuses the download column and FOCUS_RIGHT the hot column; any
					// other direction focuses nothing.
					if(mDirection == View.FOCUS_LEFT) {
						System.out.println("x = "+mPosition.x+" , y = "+mPosition.y);
						mDownloadSortView.setFocusState(mPosition);
					} else if(mDirection == View.FOCUS_RIGHT) {
						System.out.println("x = "+mPosition.x+" , y = "+mPosition.y);
						mHotSortView.setFocusState(mPosition);
					}
				} catch(Exception e) {
				}
			}
		}, 250);
	}
    
}
