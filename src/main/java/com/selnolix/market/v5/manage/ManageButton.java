/*
 * Builds one management tile from the manage_button layout: a coloured background, an icon, a
 * title, a count badge and, for the app manage tile, used-space bars for internal ("TV") and
 * external storage. Manage sets its look with setData, updates the badge with setButtonSize and
 * fills the bars with setStorageVisible. The tile is focusable and clickable, also in touch mode,
 * and keeps a drawing cache so FloatButton can take a snapshot of it. Each child view is looked up
 * in its own try block, so one failed lookup leaves only that holder field null.
 */
package com.selnolix.market.v5.manage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.tools.Format;
import com.selnolix.market.v5.tools.Storage;
import com.selnolix.market.v5.tools.StorageInfo;

@SuppressLint("ViewConstructor")
public class ManageButton extends FrameLayout
{
    /**
     * Holds the child views found once in setViewID; the other methods use only these fields.
     */
    private ViewHolder     mViewHolder     = new ViewHolder();
    private Context        mContext;
    
    public ManageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.manage_button, this);
        setViewID();
        setFocusable(true);
        setClickable(true);
        setDrawingCacheEnabled(true);
        setFocusableInTouchMode(true);
    }
    
    static class ViewHolder
    {
        RelativeLayout    mFocus;
        RelativeLayout    mBG;
        ImageView         mIcon;
        TextView          mTitle;
        
        FrameLayout       mUpgradeDoor;
        TextView          mUpgrade;
        
        LinearLayout      mStorageDoor;
        
        ProgressBar       mTVProgress;
        TextView          mTVText;
        LinearLayout      mTVDoor;
        
        ProgressBar       mSDProgress;
        TextView          mSDText;
        LinearLayout      mSDDoor;
    }
    
    private void setViewID()
    {
        try
        {
            mViewHolder.mFocus = (RelativeLayout)findViewById(R.id.manage_focus);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            mViewHolder.mBG = (RelativeLayout)findViewById(R.id.manage_bg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            mViewHolder.mIcon = (ImageView)findViewById(R.id.manage_icon);
        }
        catch (Exception e)
        {
        }
        try
        {
            mViewHolder.mTitle = (TextView)findViewById(R.id.manage_text);
        }
        catch (Exception e)
        {
        }
        try
        {
            mViewHolder.mUpgradeDoor = (FrameLayout)findViewById(R.id.manage_upgrade_door);
        }
        catch (Exception e)
        {
        }
        try
        {
            mViewHolder.mUpgrade = (TextView)findViewById(R.id.manage_upgrade);
        }
        catch (Exception e)
        {
        }
        try
        {
            mViewHolder.mStorageDoor = (LinearLayout)findViewById(R.id.manage_storage_door);
        }
        catch (Exception e)
        {
        }
        try
        {
            mViewHolder.mTVProgress = (ProgressBar)findViewById(R.id.manage_tv_progress);
        }
        catch (Exception e)
        {
        }
        try
        {
            mViewHolder.mTVText = (TextView)findViewById(R.id.manage_tv_text);
        }
        catch (Exception e)
        {
        }
        try
        {
            mViewHolder.mTVDoor = (LinearLayout)findViewById(R.id.manage_tv_door);
        }
        catch (Exception e)
        {
        }
        try
        {
            mViewHolder.mSDProgress = (ProgressBar)findViewById(R.id.manage_sd_progress);
        }
        catch (Exception e)
        {
        }
        try
        {
            mViewHolder.mSDText = (TextView)findViewById(R.id.manage_sd_text);
        }
        catch (Exception e)
        {
        }
        try
        {
            mViewHolder.mSDDoor = (LinearLayout)findViewById(R.id.manage_sd_door);
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * The color argument is a resource id resolved through the context, not a color value.
     */
    public void setData(int icon, int color, String title, int size)
    {
        try
        {
            mViewHolder.mBG.setBackgroundColor(mContext.getResources().getColor(color));
            mViewHolder.mIcon.setBackgroundResource(icon);
            mViewHolder.mTitle.setText(title);
            setButtonSize(size);
        }
        catch (Exception e)
        {
        }
    }
    
    public void setButtonSize(int size)
    {
        try
        {
            // A count of 0 or less hides the badge and clears its text; a count of 5 shows the
            // badge with "5".
            if (size > 0)
            {
                mViewHolder.mUpgradeDoor.setVisibility(View.VISIBLE);
                mViewHolder.mUpgrade.setText("" + size);
            }
            else
            {
                mViewHolder.mUpgradeDoor.setVisibility(View.GONE);
                mViewHolder.mUpgrade.setText("");
            }
        }
        catch (Exception e)
        {
        }
    }
    
    public void focus(boolean hasFocus)
    {
        try
        {
            if (hasFocus)
            {
                mViewHolder.mFocus.setBackgroundResource(R.drawable.button_focus);
            }
            else
            {
                // Resource id 0 removes the background, which takes the focus frame away.
                mViewHolder.mFocus.setBackgroundResource(0);
            }
        }
        catch (Exception e)
        {
        }
    }
    
    public void setSizeBGRes(int resID)
    {
        try
        {
            // The badge container is the part that gets this background, so it shows only while
            // setButtonSize keeps the badge visible.
            mViewHolder.mUpgradeDoor.setBackgroundResource(resID);
        }
        catch (Exception e)
        {
        }
    }
    
    public void setStorageVisible()
    {
        try
        {
            int percent;
            percent = 0;
            String info;
            // Defaults shown when internal storage cannot be read; the bar then reads 100.
            info = "0GB ( 0% )";
            StorageInfo storage;
            storage = Storage.getTV();
            if (storage != null)
            {
                // Free space as a whole percentage, truncated: 3 GB free of 8 GB gives 37, from
                // 37.5.
                percent = (int)(((float)storage.mAvailSize / (float)storage.mTotalSize) * 100);
                info = Format.getSizeString(storage.mAvailSize) + " (" + percent + "%)";
            }
            // The bar shows used space, so 37 percent free sets the progress to 63.
            mViewHolder.mTVProgress.setProgress(100 - percent);
            mViewHolder.mTVText.setText(String.format(mContext.getString(R.string.manage_tv_storage_button), info));
            mViewHolder.mStorageDoor.setVisibility(View.VISIBLE);
            
            // When external storage is missing, its row is hidden and its bar and text keep the
            // internal figures computed above.
            storage = Storage.getExternal(mContext);
            if (storage != null)
            {
                percent = (int)(((float)storage.mAvailSize / (float)storage.mTotalSize) * 100);
                info = Format.getSizeString(storage.mAvailSize) + " (" + percent + "%)";
                mViewHolder.mSDDoor.setVisibility(View.VISIBLE);
            }
            else
            {
                mViewHolder.mSDDoor.setVisibility(View.GONE);
            }
            mViewHolder.mSDProgress.setProgress(100 - percent);
            mViewHolder.mSDText.setText(String.format(mContext.getString(R.string.manage_sd_storage_button), info));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
