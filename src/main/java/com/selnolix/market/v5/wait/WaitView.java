package com.selnolix.market.v5.wait;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;

/**
 * A wait indicator used in layouts: a spinning progress (R.id.progressBar) over a line of text
 * (R.id.errText), both from R.layout.wait. The text is hidden until a description or an error is
 * set; an error also stops the spinner.
 */
public class WaitView extends LinearLayout {
	private View mProgress;
	private TextView mText;

	public WaitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.wait, this);
		mProgress = findViewById(R.id.progressBar);
		mText = (TextView) findViewById(R.id.errText);
	}

	public void showWaitView() {
		mProgress.setVisibility(View.VISIBLE);
		mText.setVisibility(View.GONE);
	}

	public void setDescription(String description) {
		mText.setText(description);
		mText.setVisibility(View.VISIBLE);
	}

	public void setErrorDescription(String description) {
		mProgress.setVisibility(View.GONE);
		setDescription(description);
	}
}
