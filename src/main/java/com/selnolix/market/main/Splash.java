/*
 * Shows a full-screen splash view whose background is the first file in an advert's local
 * directory, or the bundled splash_bg drawable when there is none. delay() posts a message that
 * calls Main.initUI after 3000 ms, and the bitmap is freed when the view leaves the window.
 */
package com.selnolix.market.main;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnolix.market.v5.bitmap.BitmapTools;

import java.io.File;

@SuppressLint("ViewConstructor")
public class Splash extends LinearLayout {
	private final String AD_ID = "content://com.selnolix.advertmanager.advert/AdvertTable/3006002";
	/**
	 * The wait is in milliseconds. WAIT_TIME_OUT_EVENT is a message code, not a time.
	 */
	private final int WAIT_TIME_OUT = 3000;
	private final int WAIT_TIME_OUT_EVENT = 100;
	private Main mMain;
	private Context mContext;
	private Handler mHandler;
	private boolean bShowSplash = true;
	private Bitmap bp;

	@SuppressLint("HandlerLeak")
	public Splash(Context context) {
		super(context);
		// The context must be a Main, or this cast throws.
		mMain = (Main) context;
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.splash, this);
		String ad = this.getAdContent();
		try {
			if (ad == null) {
				bp = BitmapTools.getBitmap(mContext, R.drawable.splash_bg,
						Bitmap.Config.ARGB_8888);
			} else {
				bp = BitmapTools.getBitmap(ad);
				bShowSplash = true;
			}
			RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
			bg.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
					bp));
		} catch (Exception e) {
		}

		// Created without a Looper argument, the Handler binds to the constructing thread's
		// looper, so initUI runs on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == WAIT_TIME_OUT_EVENT) {
					mMain.initUI();
				}
			}
		};
	}

	public boolean isShow() {
		return bShowSplash;
	}

	// the background draws from the bitmap until the splash leaves the window
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BitmapTools.free(bp);
	}

	public void delay() {
		// Each call queues a separate message, so two calls would run initUI twice.
		mHandler.sendEmptyMessageDelayed(WAIT_TIME_OUT_EVENT, WAIT_TIME_OUT);
	}

	// returns the first file in the advert's local directory, or null if there is none
	private String getAdContent() {
		Cursor cursor = null;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			cursor = resolver.query(Uri.parse(AD_ID),
					new String[] { "advert_localdir" }, null, null, null);
			// A null cursor throws here, and the catch turns that into a null result.
			int num = cursor.getCount();
			if (num <= 0) {
				return null;
			}
			cursor.moveToFirst();
			String ad = cursor.getString(cursor
					.getColumnIndex("advert_localdir"));
			if (ad != null) {
				File adpath = new File(ad);

				// listFiles returns null when the path is not a readable directory. The loop then
				// throws and the method returns null.
				File[] files = adpath.listFiles();
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					// Subdirectories are skipped. The result depends on the listing order, which
					// File does not guarantee.
					if (f.isFile()) {
						return f.getAbsolutePath();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early null return, so the cursor is always closed
			// once it has been opened.
			if (cursor != null) cursor.close();
		}
		return null;
	}

}
