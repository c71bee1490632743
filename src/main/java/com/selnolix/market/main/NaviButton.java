/*
 * Provides a navigation-bar button that inflates navi_button and switches between a focused look
 * (focus background, size 43 text, focus color) and an unfocused look (no background, size 33
 * text, no-focus color). A static mCheckedButton, shared by every instance, tracks at most one
 * checked button. setChecked(true) unchecks the previous holder, and focusPoster leaves the
 * checked button's text large and colored when it loses focus. An upgrade badge is shown whenever
 * the count passed in is positive.
 */
package com.selnolix.market.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.market.v5.bitmap.BitmapTools;

/**
 * <p>Title: NaviButton.java</p>
 * <p>Description: 导航区按钮类</p>
 */
@SuppressLint("ViewConstructor")
public class NaviButton extends FrameLayout{
	
	/**
	 * Passed to TextView.setTextSize(float), which takes scaled sp units.
	 */
	private static int FOCUS_FONT_SIZE = 43;
	private static int UNFOCUS_FONT_SIZE = 33;
	
	private ViewHolder mViewHolder = new ViewHolder();
	private Context mContext;
	
	/** 记录当前点中的控件 */
	private static NaviButton mCheckedButton = null;
	
	/**
	 * Views are looked up before the focus listener is added because focusPoster works on the
	 * holder's views.
	 */
	public NaviButton(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.navi_button, this);
		setViewID();
		addEvent();
	}
	
	/**
	 * <p>Title: setViewID</p>
	 * <p>Description: 映射控件ID</p>
	 */
	private void setViewID(){
		try{
			mViewHolder.mBG = (LinearLayout)findViewById(R.id.navi_bg);
			BitmapFactory.Options op = BitmapTools.getSize(mContext, R.drawable.navi_button_focus);
			LayoutParams lp = (LayoutParams)mViewHolder.mBG.getLayoutParams();
			if(lp == null){
				// Used when the background has no layout params yet. LayoutParams here is
				// FrameLayout's, so the cast above expects the background to sit in a FrameLayout.
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// The background is sized to the focus drawable as drawn: its pixel size scaled by the
			// screen density, as the drawable is, so the highlight fits when it is applied.
			float density = mContext.getResources().getDisplayMetrics().density;
			// For a 200x80 focus image at density 1.5 this gives 300x120; adding 0.5 before
			// truncating rounds to the nearest pixel.
			lp.width = (int) (op.outWidth * density + 0.5f);
			lp.height = (int) (op.outHeight * density + 0.5f);
			mViewHolder.mBG.setLayoutParams(lp);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		try{
			mViewHolder.mTitle = (TextView)findViewById(R.id.navi_text);
		}catch (Exception e){
			
		}
		
		try{
			mViewHolder.mUpgradeDoor = (FrameLayout)findViewById(R.id.navi_upgrade_door);
		}catch (Exception e){
			
		}
	}
	
	/**
	 * <p>Title: setData</p>
	 * <p>Description: 设置显示数据</p>
	 */
	public void setData(String txt, int upgrade){
		try{
			mViewHolder.mTitle.setText(txt);
			updateUpgradeSize(upgrade);
		}catch (Exception e){
			
		}
	}
	
	/**
	 * <p>Title: updateUpgradeSize</p>
	 * <p>Description: 更新</p>
	 */
	public void updateUpgradeSize(int size){
		try{
			// A count of zero or less hides the badge with GONE, so it takes no layout space.
			if(size > 0){
				mViewHolder.mUpgradeDoor.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.mUpgradeDoor.setVisibility(View.GONE);
			}
		}catch (Exception e){
			
		}
	}
	
	/**
	 * <p>Title: addEvent</p>
	 * <p>Description: 增加事件监听</p>
	 */
	private void addEvent(){
		try{
			setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					focusPoster(hasFocus);
				}
			});
		}catch (Exception e){
			
		}
	}
	
	/**
	 * <p>Title: focusPoster</p>
	 * <p>Description: 焦点改变方法</p>
	 */
	public void focusPoster(boolean hasFocus){
		try{
			if(hasFocus){
				mViewHolder.mBG.setBackgroundResource(R.drawable.navi_button_focus);
				mViewHolder.mTitle.setTextSize(FOCUS_FONT_SIZE);
				mViewHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.navi_button_focus_color));
			}else{
				// Losing focus always clears the background, but the checked button keeps its
				// focus text size and color, so it stays marked.
				mViewHolder.mBG.setBackgroundResource(0);
				
				if(this !=  mCheckedButton){
					mViewHolder.mTitle.setTextSize(UNFOCUS_FONT_SIZE);
					mViewHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.navi_button_nofocus_color));
				}
			}
		}catch (Exception e){
			
		}
	}
	
	/**
	 * <p>Title: setChecked</p>
	 * <p>Description: 设置当前按钮是否有点中属性</p>
	 */
	public void setChecked(boolean checked){
		try{
			if(checked){
				// When checked without focus, only the background is cleared; the text keeps its
				// current size and color.
				if(hasFocus()){
					mViewHolder.mBG.setBackgroundResource(R.drawable.navi_button_focus);
					mViewHolder.mTitle.setTextSize(FOCUS_FONT_SIZE);
					mViewHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.navi_button_focus_color));
				}else{
					mViewHolder.mBG.setBackgroundResource(0);
				}
				// 如果原来有点中的元素
				if(mCheckedButton != null && mCheckedButton != this){
					// The previous holder restyles itself from its own focus state. mCheckedButton
					// is then reassigned, so only one button stays checked.
					mCheckedButton.setChecked(false);
				}
				mCheckedButton = this;
			}else{
				if(hasFocus()){
					mViewHolder.mBG.setBackgroundResource(R.drawable.navi_button_focus);
					mViewHolder.mTitle.setTextSize(FOCUS_FONT_SIZE);
					mViewHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.navi_button_focus_color));
				}else{
					mViewHolder.mBG.setBackgroundResource(0);
					mViewHolder.mTitle.setTextSize(UNFOCUS_FONT_SIZE);
					mViewHolder.mTitle.setTextColor(mContext.getResources().getColor(R.color.navi_button_nofocus_color));
				}
			}
		}catch (Exception e){
			
		}
	}
	
	/**
	 * <p>Title: setNoCheckedAll</p>
	 * <p>Description: 设置所有按钮取消点中状态</p>
	 */
	public void setNoCheckedAll(){
		try{
			// Can be called on any instance because it acts on the shared static holder.
			if(mCheckedButton != null){
				mCheckedButton.setChecked(false);
			}
			mCheckedButton = null;
		}catch (Exception e){
			
		}
	}
	
	/**
	 * <p>Title: getCheckedButton</p>
	 * <p>Description: 获取当前点击的按钮</p>
	 */
	public static NaviButton getCheckedButton(){
		return mCheckedButton;
	}
	
	/**
	 * <p>Title: ViewHolder</p>
	 * <p>Description: View控件类</p>
	 */
	static class ViewHolder {
		/**
		 * Each field stays null if its lookup failed; every use of them sits inside a try block.
		 */
		LinearLayout 	mBG;
		TextView		mTitle;
		FrameLayout		mUpgradeDoor;
	}
}
