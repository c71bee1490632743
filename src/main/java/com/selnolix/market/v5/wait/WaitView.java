package com.selnolix.market.v5.wait;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A wait indicator used in layouts: a spinning progress over a line of text. The text is hidden
 * until a description or an error is set; an error also hides the spinner.
 */
public class WaitView extends LinearLayout {
	private ProgressBar mProgress;
	private TextView mText;

	/**
	 * The children are built in code, so the layout needs no child XML. The text starts hidden.
	 */
	public WaitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		addView(mProgress);
		mText = new TextView(context);
		mText.setVisibility(View.GONE);
		addView(mText);
	}

	/**
	 * The spinner shows again and the text is hidden, though it keeps its last string.
	 */
	public void showWaitView() {
		mProgress.setVisibility(View.VISIBLE);
		mText.setVisibility(View.GONE);
	}

	/**
	 * The spinner is left as it is, so after an error it stays hidden until showWaitView.
	 */
	public void setDescription(String description) {
		mText.setText(description);
		mText.setVisibility(View.VISIBLE);
	}

	public void setErrorDescription(String description) {
		mProgress.setVisibility(View.GONE);
		setDescription(description);
	}
}
