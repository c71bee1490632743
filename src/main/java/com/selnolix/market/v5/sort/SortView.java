/*
 * One ranking column: a coloured title and five SortButtons filled from Query.ranking. initData
 * requests the ranking and, on the UI thread, gives button i the id, rank i + 1, icon and name of
 * list entry i. A later png callback sets the icon of any button whose tag equals the cached id. A
 * click on either a button or its name text resolves to that id and opens the commodity detail.
 * Sort wires focus and key listeners through initButtonFocusChange and setSwitchEvent, and
 * setFocusState picks the first or third button.
 */
package com.selnolix.market.v5.sort;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.market.data.Query;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.ranking.IRankingCallback;
import com.selnolix.market.v5.data.ranking.RankingRes;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.frame.SwitchEvent;
import com.selnolix.market.v5.frame.SwitchPosition;

import java.util.List;

public class SortView extends RelativeLayout {

	private Context mContext = null;
	private Activity mActivity = null;
	
	private LinearLayout mTitleBG = null;
	private TextView mTitleName = null;
	private OnClickListener mButtonClickListener = null;
	
	/**
	 * Five fixed slots, matched to btnSort1 through btnSort5. Index i also receives list entry i
	 * in initData().
	 */
	private SortButton [] mSortButton = new SortButton[5];
	
	public SortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The context must be an Activity, because the data callbacks use runOnUiThread. Any other
		// context fails this cast.
		mActivity = (Activity)context;
		mContext = context;
		
		LayoutInflater.from(context).inflate(R.layout.sort_view, this);
		
		setViewID();
	}
	
	private void setViewID() {
		try {
			mTitleBG = (LinearLayout)findViewById(R.id.sort_title);
			mTitleName = (TextView)findViewById(R.id.sort_title_name);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			mButtonClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String id = "";
						// A name text's tag is its SortButton, and the button's tag is the entry
						// id set in initData(). A click on the button itself reads the id
						// directly. Buttons that were never filled keep a null tag, so a click on
						// them does nothing.
						if(v instanceof TextView) {
							View parent = (View)v.getTag();
							id = (String)parent.getTag();
						} else if(v instanceof SortButton) {
							id = (String)v.getTag();
						}
						
						if((id != null) && (!id.equals(""))) {
							Framework.showCommodityDetail(mContext, id);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
			};
			
			// The button and its name text get the same listener, because the name text takes its
			// own clicks.
			mSortButton[0] = (SortButton)findViewById(R.id.btnSort1);
			mSortButton[0].setOnClickListener(mButtonClickListener);
			mSortButton[0].setSortNameClick(mButtonClickListener);
			
			mSortButton[1] = (SortButton)findViewById(R.id.btnSort2);
			mSortButton[1].setOnClickListener(mButtonClickListener);
			mSortButton[1].setSortNameClick(mButtonClickListener);
			
			mSortButton[2] = (SortButton)findViewById(R.id.btnSort3);
			mSortButton[2].setOnClickListener(mButtonClickListener);
			mSortButton[2].setSortNameClick(mButtonClickListener);

			mSortButton[3] = (SortButton)findViewById(R.id.btnSort4);
			mSortButton[3].setOnClickListener(mButtonClickListener);
			mSortButton[3].setSortNameClick(mButtonClickListener);

			mSortButton[4] = (SortButton)findViewById(R.id.btnSort5);
			mSortButton[4].setOnClickListener(mButtonClickListener);
			mSortButton[4].setSortNameClick(mButtonClickListener);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTitle(int color, String name) {
		
		try {
			mTitleBG.setBackgroundColor(mContext.getResources().getColor(color));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			mTitleName.setText(name);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initButtonFocusChange(OnFocusChangeListener listener) {
		try {
			// The catch is outside the loop, so the first slot that throws stops the remaining
			// slots from getting the listener.
			for(int i = 0;i < mSortButton.length;i++) {
				mSortButton[i].setSortNameFocusChange(listener);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initData(String ranking_id) {
		try {
			// data() and png() post their view changes with runOnUiThread. runOnUiThread runs them
			// at once when the call is already on the UI thread.
			Query.ranking(mContext, ranking_id, 1, 5, new IRankingCallback() {

				@Override
				public boolean interrupted() {
					return false;
				}

				// Errors are dropped, and the buttons keep whatever the layout shows.
				@Override
				public void error(int code, String des) {
				}

				@Override
				public void data(final List<RankingRes> list) {
					try {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									// Placeholder icon for each entry whose icon is not yet in the
									// commodity cache.
									Bitmap bp = BitmapTools.getBitmap(mContext, R.drawable.commodity_icon);
									
									for(int i = 0;i < list.size();i++) {
										RankingRes res = list.get(i);
										
										// An entry with a null or empty name has its focus and
										// clicks turned off and is skipped. Its tag is not set
										// here, so clicks and png() pass over it.
										if((res.mName == null) || res.mName.equals("")) {
											mSortButton[i].setSortNameEnable(false);
											mSortButton[i].setClickable(false);
											continue;
										}
										
										mSortButton[i].setTag(res.mID);
										// The rank is the position plus one, so entry 0 shows
										// badge 1.
										mSortButton[i].setSortNum(i + 1);
										Bitmap icon = Cache.getBitmapFromCache(CacheType.COMMODITY, res.mID);
										if(icon == null) {
											mSortButton[i].setSortIcon(bp);
										} else {
											mSortButton[i].setSortIcon(icon);
										}
										mSortButton[i].setSortName(res.mName);
									}
								} catch(Exception e) {
								}
							}
						});
					} catch(Exception e) {
					}
				}

			@Override
			public void png(final CacheType type, final String id) {
			     try
			     {
			         mActivity.runOnUiThread(new Runnable() {

				     @Override
				     public void run()
				     {
					 try
					 {
					     for(int i =0; i<mSortButton.length; i++)
					     {
						 String btnID = (String)mSortButton[i].getTag();
						 // A tag matches only after data() has filled that button. An icon that
						 // arrives earlier is not applied here; data() then reads it from the
						 // cache itself.
						 if(btnID != null && btnID.equals(id))
						 {
						     Bitmap icon = Cache.getBitmapFromCache(type, id);
						     if(icon != null)
							 mSortButton[i].setSortIcon(icon);
						 }
					     }
					 }
					 catch(Exception e)
					 {
					 }
				     }
			         });
			     }
			     catch(Exception e)
			     {
			     }
			 }
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setSwitchEvent(SwitchEvent event) {
		
		try {
			for(int i = 0;i < mSortButton.length;i++) {
				mSortButton[i].setSortNameKeyEvent(event);
			}
		} catch(Exception e) {
		}
	}
	
	public void setFocusState(SwitchPosition position) {
		try {
			// Compares the incoming frame y with the third button's y. For example, y 300 against
			// an offset of 250 focuses index 2, while y 200 focuses index 0. requestFocus on a
			// SortButton passes focus on to its focusable name text, which fires the focus
			// listener and moves the frame.
			float offset = mSortButton[2].getY();
			
			if(position.y > offset) {
				mSortButton[2].requestFocus();
			} else {
				mSortButton[0].requestFocus();
			}
		} catch(Exception e) {
		}
	}
}
