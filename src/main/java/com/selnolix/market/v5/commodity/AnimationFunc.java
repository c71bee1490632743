/*
 * Loads four slide animations from resources once, at construction, and exposes them as public
 * fields for callers to apply to views.
 */
package com.selnolix.market.v5.commodity;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selnolix.market.main.R;

public class AnimationFunc {

	public Animation mHoAnimation_slide_left_in;
	public Animation mHoAnimation_slide_left_out;
	public Animation mHoAnimation_slide_right_in;
	public Animation mHoAnimation_slide_right_out;
    private Context mContext;
    
	public AnimationFunc(Context c) {
		mContext = c;
		initAnimation();
	}

	/**
	 * Runs from the constructor, so all four fields are set before any caller can read them.
	 */
	private void initAnimation() {

		mHoAnimation_slide_left_in = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
		mHoAnimation_slide_left_out = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out);
		mHoAnimation_slide_right_in = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
		mHoAnimation_slide_right_out = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_out);

	}
}
