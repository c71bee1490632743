/*
 * Draws a rating from 0 to 5 as five star images in this LinearLayout: full stars, at most one
 * half star, then empty stars. setFocusableAndClickable switches focus, click and the selector
 * background together.
 */
package com.selnolix.market.v5.commodity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnolix.market.main.R;

/**
 * 评分
 */
public class Score extends LinearLayout {
    private Context mContext = null;
    private final int MAX_RATING = 5;

    public Score(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Starts with five empty stars.
        setRating(0.0f);
    }

    /**
     * 设置可触发属性
     * 
     * @param bool
     */
    public void setFocusableAndClickable(boolean bool) {
        setFocusable(bool);
        setClickable(bool);
        if (bool) {
            setBackgroundResource(R.drawable.commodity_selector);
        } else {
            setBackgroundResource(R.drawable.null_bg);
        }
    }

    /**
     * 设置评分级别
     * 
     * @param rating
     */
    public void setRating(float rating) {
        try {
            // Clearing first keeps repeated calls from stacking images.
            removeAllViews();
            if (rating > MAX_RATING) {
                rating = MAX_RATING;
            }
            if (rating < 0) {
                rating = 0;
            }
            // Values outside 0..5 are clamped first, and any fraction gives a half star. E.g. 3.7
            // gives 3 full stars, 1 half star (numStars becomes 4) and 1 empty star, five images
            // in all.
            int numStars = (int) rating;
            float subStar = rating - numStars;
            for (int i = 0; i < numStars; i++) {
                ImageView view = new ImageView(mContext);
                view.setImageResource(R.drawable.ratingbar_sel);
                addView(view);
            }
            if (subStar > 0.0f) {
                ImageView view = new ImageView(mContext);
                view.setImageResource(R.drawable.ratingbar_half);
                addView(view);
                numStars++;
            }
            for (int i = 0; i < MAX_RATING - numStars; i++) {
                ImageView view = new ImageView(mContext);
                view.setImageResource(R.drawable.ratingbar_unsel);
                addView(view);
            }
        } catch (Exception e) {
        }
    }
}
