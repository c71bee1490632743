/*
 * Shows a floating frame over whichever item has focus. focus(true, v) copies the item's drawing
 * cache and makes every pixel of the copy fully transparent. It puts that image in the inner
 * ImageView and moves the whole layout to the item's window position; focus(false, v) hides it.
 * The constructor measures the button_focus bitmap once in setViewID(), and half its width and
 * height become the offsets subtracted from the item's corner.
 */
package com.selnolix.market.v5.sort;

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

public class FloatButton extends LinearLayout {

	private float mScale = 1.0f;
	private ImageView mBG = null;
	
	/**
	 * Half the width and half the height of the button_focus bitmap, set once in setViewID(). Both
	 * stay 0 if that bitmap fails to load.
	 */
	private int mXOffset = 0;
	private int mYOffset = 0;
	
	private Context mContext = null;
	
	private AnimatorHolder mAnimatorHolder = new AnimatorHolder();
	
	public FloatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		LayoutInflater.from(context).inflate(R.layout.float_button, this);
		
		mAnimatorHolder.mNormalAnimator = AnimationUtils.loadAnimation(context, R.anim.button_unfocus);
		mAnimatorHolder.mFocusAnimator = AnimationUtils.loadAnimation(context, R.anim.button_focus);
		
		setViewID();
		// The frame itself never takes focus or clicks. It only draws over the item that has them.
		setFocusable(false);
		setClickable(false);
	}
	
	private void setViewID() {
		try {
			Bitmap bg = BitmapTools.getBitmap(mContext, R.drawable.button_focus);
			mXOffset = bg.getWidth()/2;
			mYOffset = bg.getHeight()/2;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			mBG = (ImageView)findViewById(R.id.btnBG);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/* 根据原图和变长绘制缩放图 */
	private Bitmap scale(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(mScale, mScale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	public void setScaleValue(float scale) {
		mScale = scale;
	}
	
	/* 将每个像素的透明度清零 */
	private Bitmap alpha(Bitmap bitmap) {
		Bitmap result = null;
		try {
			// Copies the pixels as packed ARGB ints, row after row of width ints. A null bitmap or
			// a failed allocation falls into the empty catch, and the method returns null.
			int [] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			int alpha = 0;
			for(int i = 0; i < argb.length;i++) {
				// Masking with 0x00ffffff keeps red, green and blue, and the OR with 0 leaves
				// alpha at 0; for example 0xFF336699 becomes 0x00336699.
				argb[i] = (argb[i] & 0x00ffffff) | alpha;
			}
			result = Bitmap.createBitmap(argb, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} catch(Exception e) {
		}
		return result;
	}
	
	public void focus(boolean focus, View v) {
		try {
			if(focus) {
				int [] loc = new int[2];
				// v must have its drawing cache enabled, as SortButton does. The location is
				// relative to the window, not to this view's parent.
				v.getLocationInWindow(loc);
				
				float x = loc[0] - mXOffset;
				float y = loc[1] - mYOffset;
				
				// Worked example: an item at (300, 400) with a 100x60 focus bitmap gives offsets
				// 50 and 30. So x = 300 - 50 + 5 = 255 and y = 400 - 30 + 5 - 200 = 175.
				x += 5;
				y += 5;
				
				y -= 200;
				
				Bitmap bitmap = v.getDrawingCache();
				
				Bitmap alpha = alpha(bitmap);
				mBG.setImageBitmap(alpha);
				
				// alpha() keeps the source width and height, so both differences are 0. A null
				// from alpha() throws here, and the outer catch skips the move and the visibility
				// change.
				x -= (alpha.getWidth() - bitmap.getWidth()) / 2;
				y -= (alpha.getHeight() - bitmap.getHeight()) / 2;
				
				// Clamped so the frame never starts left of or above the window origin.
				if(x < 0) {
					x = 0;
				}
				
				if(y < 0) {
					y = 0;
				}
				
				setX(x);
				setY(y);
				
				setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE, so the hidden frame takes no layout space.
				setVisibility(View.GONE);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the unfocus and focus animations that the constructor loads from resources.
	 */
	static class AnimatorHolder {
		public Animation mNormalAnimator;
		public Animation mFocusAnimator;
	}
}
