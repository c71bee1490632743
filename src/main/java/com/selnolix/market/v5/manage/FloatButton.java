/*
 * Draws a focus highlight by copying the focused view's drawing cache, enlarging it by mScale and
 * showing the copy in its own background image, then moving itself over that view. Manage calls
 * focus(hasFocus, view) from the focus listener it gives each tile, which is why ManageButton
 * turns on its drawing cache. The placement offsets come from half the size of the button_focus
 * bitmap, which is measured once in the constructor. The widget starts neither focusable nor
 * clickable, so it never takes focus away from the tile it covers.
 */
package com.selnolix.market.v5.manage;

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
    private Context           mContext;
    private ImageView         mBG;
    /**
     * Factor applied to both width and height of the snapshot; 1.05 enlarges it by 5 percent.
     * setScaleValue changes it for the next focus call.
     */
    private float             mScale         = 1.05f;
    /**
     * Half the width and height of the button_focus bitmap, set in setViewID; they stay 0 if that
     * bitmap cannot be loaded.
     */
    private int               mXOffset;
    private int               mYOffset;
    private AnimatorHolder    mAnimatorHolder    = new AnimatorHolder(); 
    static class AnimatorHolder
    {
        public Animation mFocusAnimator;
        public Animation mNormalAnimator;
    }
    
    
    public FloatButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.float_button, this);
        mAnimatorHolder.mNormalAnimator = AnimationUtils.loadAnimation(context, R.anim.button_unfocus);
        mAnimatorHolder.mFocusAnimator = AnimationUtils.loadAnimation(context, R.anim.button_focus);
        setViewID();
        setFocusable(false);
        setClickable(false);
    }
    
    private void setViewID()
    {
        try
        {
            
            // The bitmap is loaded only to be measured: a 240 by 160 image gives offsets of 120
            // and 80.
            Bitmap focusBitmap = BitmapTools.getBitmap(mContext, R.drawable.button_focus);
            mXOffset = focusBitmap.getWidth() / 2;
            mYOffset = focusBitmap.getHeight() / 2;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            mBG = (ImageView)findViewById(R.id.btnBG);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null on any failure, including running out of memory, so callers must check the
     * result before using it.
     */
    private Bitmap scale(Bitmap bitmap)
    {
        Bitmap result = null;
        try
        {
            Matrix m = new Matrix();
            m.postScale(mScale,mScale); // / 长和宽放大缩小的比例
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // With filtering on, a 200 by 100 source comes back about 210 by 105.
            result = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        }
        catch (OutOfMemoryError error)
        {
            result = null;
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }
    
    public void setScaleValue(float value)
    {
        mScale = value;
    }
    
    public void focus(boolean hasFocus,View focusView)
    {
        try
        {
            if (hasFocus)
            {
                float x;
                // The offset shifts the highlight up and left so the focus frame surrounds the
                // view; with view x 500 and offset 120, x becomes 383.
                x = focusView.getX() - mXOffset + 3;
                float y;
                y = focusView.getY() - mYOffset + 3;
                Bitmap source;
                // This needs the drawing cache enabled on the focused view; if it returns null,
                // scale throws inside its own try and returns null, so nothing is shown.
                source = focusView.getDrawingCache();
                Bitmap target = scale(source);
                
                if (target != null)
                {
                    mBG.setImageBitmap(target);
                    // Recentres the enlarged copy by half the growth, using integer division: 210
                    // minus 200 moves x left by 5, and 105 minus 100 moves y up by 2.
                    x = x - (target.getWidth() - source.getWidth()) / 2;
                    y = y - (target.getHeight() - source.getHeight()) / 2;
                    
                    // Clamped to 0 so the overlay never starts past the left or top edge of its
                    // parent.
                    if (x < 0) x = 0;
                    if (y < 0) y = 0;
                    
                    setX(x);
                    setY(y);
                    setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // On focus loss the highlight is removed from layout; the next focus(true, ...)
                // makes it visible again.
                setVisibility(View.GONE);
            }
        }
        catch (OutOfMemoryError e)
        {
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
}
