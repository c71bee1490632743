/*
 * Shows a commodity's snapshots as a rotating banner with one indicator dot per image.
 * initImageBackground builds a placeholder ImageView and a dot for each snapshot URL, starts
 * rotation, and then requests each snapshot through Cache. When a cached bitmap arrives, the
 * callback posts REFRESH_IMG to mHandler, which puts that bitmap in place of the placeholder.
 * play() runs a self-restarting CountDownTimer whose onFinish shows the next flipper child and,
 * through NEXT_IMG, steps mCurImgIndex and the selected dot, so both start at zero and advance one
 * step at a time. The loaded bitmaps and their file paths are kept for callers, and recycle()
 * stops the timer, frees those bitmaps and deletes the files.
 */
package com.selnolix.market.v5.commodity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.selnolix.market.data.ICacheCallback;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommodityGallery extends FrameLayout
{
	/**
	 * Only gates the log line written for each snapshot request.
	 */
	private boolean      mDebug      = true;
	private final String TAG         = "CommodityGallery";
	/**
	 * Message codes switched on in mHandler: NEXT_IMG follows a flip, REFRESH_IMG carries a loaded
	 * bitmap.
	 */
	private final int    NEXT_IMG    = 0;
	private final int    REFRESH_IMG = 1;
	private Context      mContext;
	
	private ViewFlipper        mViewFlipper;
	private LinearLayout       mDotLayout;		//轮播点图片的layout

	private List<ImageView>    mImageViewsList;   //轮播图片的ImageView对象集合
	private List<ImageView>    mDotViewsList;		//计数点图片的ImageView对象集合
	private List<Bitmap> mBitmapList;
	private List<String> mBitmapPathList;
	/**
	 * The slide-left pair is set on the flipper before every showNext.
	 */
	private Animation mInAnimation  = null;
	private Animation mOutAnimation = null;
	private CountDownTimer mAnimationTimer = null;     //轮播切换的定时器
	private AnimationFunc  mAnimationFunc  = null;	   //轮播动画函数对象
	private CommodityRes mData = null;
	/**
	 * Milliseconds, used as both the timer's length and its tick interval, so each image stays 5
	 * seconds.
	 */
	private int mAnimationTime = 5000;
	/**
	 * Advanced modulo the snapshot count by NEXT_IMG and read by getCurSnapshotImg.
	 */
	private int mCurImgIndex   = 0;      			   //轮播图片当前的索引
	
	public CommodityGallery(Context context)
	{
		super(context);
		mContext = context;
		
		initUI(context);
	}

	public CommodityGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		
		initUI(context);
	}

	public CommodityGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		
		initUI(context);
	}

	/**
	 * Shared by all three constructors; the lists must exist before initImageBackground or any
	 * refresh runs.
	 */
	private void initUI(final Context c)
	{
		setFocusable(true);
		setClickable(true);
		setDrawingCacheEnabled(true);
		setFocusableInTouchMode(true);
		mImageViewsList = new ArrayList<ImageView>();
		mDotViewsList = new ArrayList<ImageView>();
		mBitmapList = new ArrayList<Bitmap>();
		mBitmapPathList = new ArrayList<String>();
		mAnimationFunc = new AnimationFunc(c);	
		mInAnimation  = mAnimationFunc.mHoAnimation_slide_left_in;
		mOutAnimation = mAnimationFunc.mHoAnimation_slide_left_out;
		
		LayoutInflater.from(c).inflate(R.layout.commodity_gallery, this);
		mDotLayout      = (LinearLayout) findViewById(R.id.dotLinearlayout); 
		mViewFlipper    = (ViewFlipper)findViewById(R.id.viewFlipper);	
		// Auto start is off, so the flipper only advances when mAnimationTimer's onFinish calls
		// showNext.
		mViewFlipper.setAutoStart(false);
		mViewFlipper.clearAnimation();
	}
	
	@SuppressWarnings("deprecation")
	public void initImageBackground(CommodityRes data)
	{	
		if(data != null)
		{
			if(mData == null)
			{
				mData = data;			
			}else
			{
				if(mData != null)
				{
					mData = null;
					mData = data;
					// the earlier data's images and dots give way to the new ones, from the first
					mViewFlipper.removeAllViews();
					mImageViewsList.clear();
					mDotLayout.removeAllViews();
					mDotViewsList.clear();
					mCurImgIndex = 0;
				}
			}		    
		    
		    // One params object is shared by every dot, giving each a 5 pixel left margin.
		    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		    lp.setMargins(5, 0, 0, 0);
		    
		    // A null URL list is treated as empty: no images or dots are added and play() does
		    // nothing.
		    if(mData.mSnapshotURL == null)
		    {
		    	mData.mSnapshotURL = new ArrayList<String>(1);
		    }
		    // Each URL gets a centered placeholder image and a dot; only the first dot starts
		    // selected, matching mCurImgIndex 0.
		    for(int i =0 ;i< mData.mSnapshotURL.size();i++)
		    {
		    	ImageView imageView = new ImageView(getContext());
		    	imageView.setScaleType(ImageView.ScaleType.CENTER);
		    	Bitmap bitmap = BitmapTools.getBitmap(mContext, R.drawable.commodity_icon);	
		    	imageView.setImageBitmap(bitmap);
		    	mViewFlipper.addView(imageView);
		    	mImageViewsList.add(imageView); 	
		    	
		    	ImageView viewDot = new ImageView(getContext());
		    	
		    	if(i == 0)
		    	{
		    		viewDot.setBackgroundResource(R.drawable.dot_sel);
		    	}else
		    	{	
		    		viewDot.setBackgroundResource(R.drawable.dot_unsel);
		    	}
		    	viewDot.setLayoutParams(lp);
		    	mDotViewsList.add(viewDot);
		    	
		    	mDotLayout.addView(viewDot);
		    }
		    // Rotation starts before any snapshot loads, so placeholders can rotate until their
		    // bitmaps arrive.
		    play();
			for(int i =0 ;i< mData.mSnapshotURL.size();i++)
		    {
				// The cache id is string concatenation, not addition: app id "A" and index 2 give
				// "snapshot_A2".
				refreshImgBackground(i, mData.mSnapshotURL.get(i), "snapshot_"+mData.mAppID+i);
		    }

		}
	}
	
	/**
	 * Acts only with two or more flipper children. The timer is created once and reused; calling
	 * play() again restarts its full interval.
	 */
	public void play()
	{
		if(mViewFlipper.getChildCount() > 1)
		{
			if(mAnimationTimer == null)
			{
				mAnimationTimer = new CountDownTimer(mAnimationTime,mAnimationTime) {
				
					@Override
					public void onTick(long millisUntilFinished) {
						
					}
					  
					@Override
					public void onFinish() {
						mViewFlipper.setInAnimation(mInAnimation);
						mViewFlipper.setOutAnimation(mOutAnimation);
						mViewFlipper.showNext();
						// Restarting here makes the single-shot countdown repeat until pause() or
						// recycle() cancels it.
						this.start();
						Message msg = new Message();
						msg.what = NEXT_IMG;
						// Called directly rather than sent, so the index and dot update right
						// after showNext in the same callback.
						mHandler.handleMessage(msg);
					}
				};
			}
			mAnimationTimer.start();
		}
	}
	
	/**
	 * After this, play() resumes with a fresh full interval rather than the time left.
	 */
	public void pause()
	{
		if(mAnimationTimer != null)
		{
			mAnimationTimer.cancel();
		}
	}

	/**
	 * Assigns bl's bitmaps to the image views in order; the first exception gives view i the
	 * placeholder and leaves later views as they were. With three views and two bitmaps, views 0
	 * and 1 get bitmaps and view 2 the icon.
	 */
	public void refreshImgBackground(List<Bitmap> bl)
	{
		int i = 0;
		try
		{
			for(;i<mImageViewsList.size();i++)
			{
				mImageViewsList.get(i).setImageBitmap(bl.get(i));
			}	
		}catch(Exception e)
		{
			mImageViewsList.get(i).setImageBitmap(BitmapTools.getBitmap(mContext, R.drawable.commodity_icon));
		}		
	}
	
	/**
	 * A real bitmap is stretched with FIT_XY; null or a failure restores the centered placeholder,
	 * the same look the view starts with.
	 */
	public void refreshImgBackgroundAt(final int index, final Bitmap bp)
	{	
		try
		{
			if(bp != null)
			{
				mImageViewsList.get(index).setImageBitmap(bp);
				mImageViewsList.get(index).setScaleType(ImageView.ScaleType.FIT_XY);
			}else
			{
				mImageViewsList.get(index).setImageBitmap(BitmapTools.getBitmap(mContext, R.drawable.commodity_icon));
				mImageViewsList.get(index).setScaleType(ImageView.ScaleType.CENTER);
			}
		}catch(Exception e)
		{
			mImageViewsList.get(index).setImageBitmap(BitmapTools.getBitmap(mContext, R.drawable.commodity_icon));
			mImageViewsList.get(index).setScaleType(ImageView.ScaleType.CENTER);
		}			
	}
	
	@SuppressWarnings("deprecation")
	private void refreshImgBackground(final int index, final String snapShotURL,final String id)
	{
		try {
			if(snapShotURL != null && id != null)
			{
				if(mDebug)
				{
					Log.d(TAG, "snapshotURL: " + snapShotURL + " and id: " + id);
				}
				List<CacheItem> caches = new ArrayList<CacheItem>();
				CacheItem cache = new CacheItem();
				cache.mType = CacheType.COMMODITY;
				cache.mID = id;
				cache.mURL = snapShotURL;
				
				caches.add(cache);
				
				mBitmapList.clear();
				mBitmapPathList.clear();
				Cache.start(CacheType.COMMODITY, caches, new ICacheCallback() {

					@Override
					public void png(CacheType type, String id) {
						// The view update goes through mHandler, with the target position carried
						// in arg1 and the bitmap in obj.
						final Message msg = new Message();
						msg.what = REFRESH_IMG;
						msg.arg1 = index;
						Bitmap bp = Cache.getBitmapFromCache(type, id);
						msg.obj = bp;
						mHandler.sendMessage(msg);
						mBitmapList.add(bp);
						// recycle() deletes the file at this path built from the cache type and
						// id.
						String fullpath = "/data/data/cache/MarketV5/" + type.toString() + "/" + id + ".png";
						mBitmapPathList.add(fullpath);
					}

					@Override
					public boolean interrupted() {
						return false;
					}
				});
				
			}
			else
			{
				// A missing URL or id shows the placeholder without contacting the cache.
				refreshImgBackgroundAt(index,BitmapTools.getBitmap(mContext, R.drawable.commodity_icon));
			}
		} catch (Exception e) {
			refreshImgBackgroundAt(index,BitmapTools.getBitmap(mContext, R.drawable.commodity_icon));
		}	
	}
	
	/**
	 * Selects the dot at selectItem and unselects all others; an index outside the list leaves
	 * every dot unselected.
	 */
	private void setCurDotImgBackground(int selectItem)
	{
		for(int i=0;i<mDotViewsList.size();i++)
		{
			if(i==selectItem)
			{
				mDotViewsList.get(i).setBackgroundResource(R.drawable.dot_sel);
			}else
			{
				mDotViewsList.get(i).setBackgroundResource(R.drawable.dot_unsel);
			}
		}		
	}
	
	/**
	 * Returns the bitmap shown at mCurImgIndex, or the placeholder icon when there are no views or
	 * that bitmap is null.
	 */
	public Bitmap getCurSnapshotImg()
	{
		Bitmap bitmap = null;
		if(mImageViewsList.size()>0)
		{
			bitmap = ((BitmapDrawable)mImageViewsList.get(mCurImgIndex).getDrawable()).getBitmap();
		}
		if(bitmap == null)
		{
			bitmap = BitmapTools.getBitmap(mContext, R.drawable.commodity_icon);
		}
		return bitmap;		
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds this view.
	 */
	private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            	case NEXT_IMG:
            	{
            		if(mData != null && mData.mSnapshotURL != null && mData.mSnapshotURL.size() != 0)
            		{
            			// Wraps around: with 3 URLs the index goes 0, 1, 2, 0.
            			mCurImgIndex = (mCurImgIndex + 1) % mData.mSnapshotURL.size();
            		}else
            		{
            			// Without snapshot data the index stays at 0.
            			mCurImgIndex = 0;
            		}
        			setCurDotImgBackground(mCurImgIndex);
            	}
            	break;
            	case REFRESH_IMG:
            	{
            		int index = msg.arg1;
            		Bitmap bp = (Bitmap) msg.obj;
            		refreshImgBackgroundAt(index, bp);
            		
            	}
            	default:break;
            }
        }
    };
    
    /**
     * Returns the live list, not a copy, so later refreshes and recycle() change what the caller
     * holds.
     */
    public List<Bitmap> getImgList()
    {
    	return mBitmapList;
    }
    
    public List<String> getImgPathList()
    {
    	return mBitmapPathList;
    }
    
    /**
     * Cancels the timer, frees and clears the recorded bitmaps, requests a GC and deletes the
     * recorded files; the first exception is printed and skips the remaining steps.
     */
    public void recycle()
    {
    	try {
    		if(mAnimationTimer != null)
    		{
    			mAnimationTimer.cancel();
    		}
    		
        	if(mBitmapList.size()>0)
        	{
        		for(Bitmap b : mBitmapList)
        		{
        			Log.d("fragment", "recycle " + b.toString());
        			BitmapTools.free(b);
        		}
        		mBitmapList.clear();
        	}
        	System.gc();
        	
        	for(String path : mBitmapPathList)
        	{
        		File file = new File(path);
        		if(file.exists())
        		{
        			Log.d("fragment", "delete file " + file.toString());
        			file.delete();
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
