/*
 * Compound view for one ranking entry: a background, a rank badge, an icon and a name text
 * inflated from sort_button. The name text is the part that is focusable and clickable. It carries
 * this button as its tag, so listeners attached through the setSortName* methods can reach the
 * whole button from the view they receive. Each setter wraps its call in a try with a catch, so a
 * missing child view leaves the button unchanged.
 */
package com.selnolix.market.v5.sort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;

public class SortButton extends LinearLayout {
	
	private Context mContext = null;
	
	private RelativeLayout mBG = null;
	private ImageView mSortNumImage = null;
	private TextView mSortNumText = null;
	private ImageView mSortIcon = null;
	private TextView mSortName = null;
	
	public SortButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		LayoutInflater.from(context).inflate(R.layout.sort_button, this);
		
		setViewID();
		
		setClickable(true);
		// FloatButton.focus() reads getDrawingCache() from this view, which depends on the cache
		// being enabled here.
		setDrawingCacheEnabled(true);		
	}
	
	private void setViewID() {
		try {
			mBG = (RelativeLayout)findViewById(R.id.sort_bg);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			mSortNumImage = (ImageView)findViewById(R.id.sort_num_img);
			mSortNumText = (TextView)findViewById(R.id.sort_num_text);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			FrameLayout num = (FrameLayout)findViewById(R.id.sort_num);
			// The number container is sized to the dimensions reported for sort_num_1. Every
			// badge, including 4 and 5, shares that box.
			BitmapFactory.Options op = BitmapTools.getSize(mContext, R.drawable.sort_num_1);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) num.getLayoutParams();
			// A container with no layout params gets new RelativeLayout params. Otherwise the
			// existing params keep their rules, and only their width and height change.
			if(lp == null) {
				lp = new RelativeLayout.LayoutParams(op.outWidth, op.outHeight);
			}
			lp.width = op.outWidth;
			lp.height = op.outHeight;
			num.setLayoutParams(lp);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			mSortIcon = (ImageView)findViewById(R.id.sort_icon);
		} catch(Exception e) {
		}
		
		try {
			mSortName = (TextView)findViewById(R.id.sort_text);
			mSortName.setFocusable(true);
			mSortName.setFocusableInTouchMode(true);
			mSortName.setClickable(true);
			// The tag lets a listener on this text reach the SortButton. Sort uses it as the view
			// to frame, and SortView reads the entry id from its tag.
			mSortName.setTag(this);
		} catch(Exception e) {
		}
	}
	
	public void setBackground(int id) {
		try {
			Bitmap bp = BitmapTools.getBitmap(mContext, id);
			mBG.setBackgroundDrawable(new BitmapDrawable(bp));
		} catch(Exception e) {
		}
	}
	
	public void setSortNum(int num) {
		// Only ranks 1 to 5 are drawn; any other number returns and leaves the badge as it was.
		if(num < 1 || num > 5) {
			return ;
		}
		
		try {
			// Ranks 1 to 3 each have their own image. For example, 4 sets the text to "4" and
			// shows it with the shared sort_num_4 image.
			if(num <= 3) {
				Bitmap bp = null;
				switch(num) {
				case 1:
					bp = BitmapTools.getBitmap(mContext, R.drawable.sort_num_1);
					break;
					
				case 2:
					bp = BitmapTools.getBitmap(mContext, R.drawable.sort_num_2);
					break;
					
				case 3:
					bp = BitmapTools.getBitmap(mContext, R.drawable.sort_num_3);
					break;
				}
				
				mSortNumImage.setImageBitmap(bp);
				mSortNumImage.setVisibility(View.VISIBLE);
			} else {
				mSortNumText.setText(String.valueOf(num));
				mSortNumText.setVisibility(View.VISIBLE);
				Bitmap bp = BitmapTools.getBitmap(mContext, R.drawable.sort_num_4);
				mSortNumImage.setImageBitmap(bp);
				mSortNumImage.setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {
		}
	}
	
	public void setSortIcon(Bitmap bp) {
		try {
			mSortIcon.setImageBitmap(bp);
		} catch(Exception e) {
		}
	}
	
	public void setSortName(String name) {
		try {
			mSortName.setText(name);
		} catch(Exception e) {
		}
	}
	
	public void setSortNameFocusChange(OnFocusChangeListener listener) {
		try {
			mSortName.setOnFocusChangeListener(listener);
		} catch(Exception e) {
		}
	}
	
	public void setSortNameClick(OnClickListener listener) {
		try {
			mSortName.setOnClickListener(listener);
		} catch(Exception e) {
		}
	}
	
	public void setSortNameKeyEvent(OnKeyListener listener) {
		try {
			mSortName.setOnKeyListener(listener);
		} catch(Exception e) {
		}
	}
	
	public void setSortNameEnable(boolean enable) {
		try {
			// Turning these off takes the name out of focus navigation and clicks. SortView does
			// this for entries with no name.
			mSortName.setFocusable(enable);
			mSortName.setFocusableInTouchMode(enable);
			mSortName.setClickable(enable);
		} catch(Exception e) {
		}
	}
}
