/*
 * Shows the market's version name in a fixed-size dialog that closes itself after a countdown. The
 * constructor inflates the layout and fills in the version text. onStart sends the first tick to
 * mHandler, which rewrites the countdown line each second and dismisses the dialog once the
 * counter reaches zero.
 */
package com.selnolix.market.v5.messagebox;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnolix.market.main.R;

public class AboutMessageBox extends Dialog {
	// 变量定义区域
	private View mView;

	private TextView mMessageText;

	private TextView mSecondText;

	private Context mContext;

	private int SECOND = 1000;

	private int SECOND_MESSAGE = 1;

	private int mSecond = 8;

	/**
	 * With mSecond at 8, the ticks show 8, 7, … 1, one per second, and the tick after 1 dismisses,
	 * so the box stays about eight seconds; mSecond is not reset anywhere.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == SECOND_MESSAGE) {
				if (mSecond > 0) {
					String text = String.format(mContext.getString(R.string.messagebox_about_close), mSecond);
					mSecondText.setText(text);
					mSecond--;
					sendEmptyMessageDelayed(SECOND_MESSAGE, SECOND);
				} else {
					dismiss();
				}
			}
		}
	};

	// 构造函数
	public AboutMessageBox(Context context) {
		super(context, R.style.MessageBoxDialog);

		mContext = context;

		mView = getLayoutInflater().inflate(R.layout.messagebox_about, null);
		mMessageText = (TextView) mView.findViewById(R.id.msg);
		mSecondText = (TextView) mView.findViewById(R.id.second);

		setMessage(getMarketVersion(context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(mView);
		super.onCreate(savedInstanceState);

		try {
			Window dialogWindow = this.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			// Width and height are window layout values in pixels, fixed whatever the screen size.
			lp.width = 650;
			lp.height = 330;

			dialogWindow.setAttributes(lp);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			mHandler.sendEmptyMessage(SECOND_MESSAGE);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "V" followed by the installed package's version name, or null when the lookup
	 * throws, for example if that package is not installed.
	 */
	private String getMarketVersion(Context context) {
		String s = null;

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo("com.selnolix.market.main", 0);

			s = "V" + info.versionName;
		} catch (Exception e) {
		}

		return s;
	}

	public void setMessage(String msg) {
		try {
			mMessageText.setText(msg);
		} catch (Exception e) {
		}
	}

	public static void about(Context c) {
		try {
			AboutMessageBox box = new AboutMessageBox(c);
			box.show();
		} catch (Exception e) {
		}
	}
}
