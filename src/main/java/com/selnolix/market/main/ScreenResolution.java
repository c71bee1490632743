/*
 * Holds app-wide static state for the display class, found once from the default display, along
 * with width and height scale factors for layouts. A width of 720 or a height of 480 gives
 * RES_480P. Failing that, a width of 1280 or a height of 720 gives RES_720P with scales 0.58 and
 * 0.68. Any other size keeps RES_1080P at scale 1.0. For example, 1280x720 gives RES_720P and
 * 720x1280 gives RES_480P.
 */
package com.selnolix.market.main;

import android.app.Activity;
import android.view.Display;
import android.view.WindowManager;

public enum ScreenResolution {
	RES_480P, RES_720P, RES_1080P;
	private static final int WIDTH_480P = 720;
	private static final int HEIGHT_480P = 480;
	private static final int WIDTH_720P = 1280;
	private static final int HEIGHT_720P = 720;
	private static final float RES_SCALE_WIDTH = 0.58f;
	private static final float RES_SCALE_HEIGHT = 0.68f;
	/**
	 * These statics hold their defaults until setCurrentResolution runs, and they are shared by
	 * every caller.
	 */
	private static ScreenResolution mRes = RES_1080P;
	private static float mScaleWidth = 1.0f;
	private static float mScaleHeight = 1.0f;
	 
	public static void setCurrentResolution(Activity activity){
		try {
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			
			int width = display.getWidth();
			int height = display.getHeight();
			if (width == WIDTH_480P || height == HEIGHT_480P){
				mRes = RES_480P;
			}
			else if (width == WIDTH_720P || height == HEIGHT_720P){
				mRes = RES_720P;
				mScaleWidth = RES_SCALE_WIDTH;
				mScaleHeight = RES_SCALE_HEIGHT;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ScreenResolution getResolution(){
		return mRes;
	}
	public static float getScaleWidth(){
		return mScaleWidth;
	}
	public static float getScaleHeight(){
		return mScaleHeight;
	}
}
