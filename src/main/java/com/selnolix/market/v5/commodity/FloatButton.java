/*
 * A non-focusable overlay that shows an enlarged copy of another view's drawing over that view.
 * init inflates the layout, loads two animations into the holder and takes half of the focus
 * background bitmap's size as offsets. focus(true, v) scales v's drawing cache by mScale and
 * places the overlay so the enlarged copy stays centered on v, shifted up and left by those
 * offsets; focus(false) hides it.
 */
package com.selnolix.market.v5.commodity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;

public class FloatButton extends LinearLayout 
{
	private Context mContext = null;
	
	private ImageView  mBG    = null;
	
	/**
	 * Half the width and height of the focus background bitmap; both stay 0 if loading it fails.
	 */
	private int mXOffset;
	private int mYOffset;
	/**
	 * Set through setScaleValue; 1.0 makes a same-size copy.
	 */
	private float mScale = 1.0f;
	
	private AnimatorHolder mAnimatorHolder = new AnimatorHolder();
	
	public FloatButton(Context context) { 
		super(context);
		init(context);
	}

	public FloatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context c) 
	{
		mContext = c;
	
		LayoutInflater.from(c).inflate(R.layout.float_button, this);
		mAnimatorHolder.mNormalAnimator = AnimationUtils.loadAnimation(c, R.anim.button_unfocus);
		mAnimatorHolder.mFocusAnimator = AnimationUtils.loadAnimation(c, R.anim.button_focus);
				
		setViewID();
		
		setFocusable(false);
		setClickable(false);
	}
	
	private void setViewID()
	{
		try
		{
			Bitmap bg = BitmapTools.getBitmap(mContext, R.drawable.search_item_focus);
			mXOffset = bg.getWidth() / 2;
			mYOffset = bg.getHeight() / 2;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			mBG = (ImageView)findViewById(R.id.btnBG);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	static class AnimatorHolder
	{
		public  Animation mNormalAnimator;
		public  Animation mFocusAnimator;		
	}
	
	/**
	 * Returns a new bitmap scaled by mScale on both axes, with filtering on.
	 */
	private Bitmap scale(final Bitmap bitmap)
	{
		Matrix matrix = new Matrix(); 
		matrix.postScale(mScale,mScale); 
		return Bitmap.createBitmap(bitmap,0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix,true);
	}
	
	public void setScaleValue(final float scale)
	{
		mScale = scale;
	}
	
	/**
	 * Example: v at (100, 50), offsets (10, 8), a 200x100 cache and scale 1.1 give a 220x110 copy,
	 * so x = 100-10-10 = 80 and y = 50-8-5 = 37. A null drawing cache throws, which is printed and
	 * leaves visibility unchanged.
	 */
	public void focus(final boolean focus,final View v)
	{
		try
		{
			if(focus)
			{
				float x = v.getX() - mXOffset;
				float y = v.getY() - mYOffset;
				Bitmap orig = v.getDrawingCache();
				Bitmap big  = scale(orig);
				mBG.setImageBitmap(big);
				x -= (big.getWidth() - orig.getWidth()) / 2;
				y -= (big.getHeight() - orig.getHeight()) / 2;
				setX(x);
				setY(y);

				setVisibility(View.VISIBLE);
			}
			else
			{
				setVisibility(View.GONE);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
