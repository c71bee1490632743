/*
 * A frame with two children, a move Button and a progress panel. The frame shows one child at a
 * time according to MoveState. State switches carry keyboard or remote focus from the hidden child
 * to the shown one. The background setter styles whichever child matches the current state, so it
 * should be called after the state switch.
 */
package com.selnolix.market.v5.manage.move;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;

public class MoveButton extends FrameLayout
{
	private Button mMoveButton;
	private LinearLayout mProgressButton;
	/**
	 * Decides which child setMoveButtonBackgroundResource styles.
	 */
	private MoveState mCurrentState = MoveState.NORMAL_STATE;
	private boolean bFocus;
	
	public MoveButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The move_button layout must supply move_button, move_progress and move_progressbar; each
		// lookup is guarded on its own.
		LayoutInflater.from(context).inflate(R.layout.move_button, this);
		setViewID();
	}
	
	private void setViewID()
	{
		try
		{
			mMoveButton = (Button)findViewById(R.id.move_button);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
			
		try
		{
			mProgressButton = (LinearLayout)findViewById(R.id.move_progress);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
			
		try
		{
			ProgressBar pb = (ProgressBar)findViewById(R.id.move_progressbar);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)pb.getLayoutParams();
			if(lp == null)
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Sizes the progress bar to the pixel width and height of the move_wait drawable. Any
			// failure leaves the layout's own size.
			BitmapFactory.Options op = BitmapTools.getSize(mContext, R.drawable.move_wait);
			lp.width = op.outWidth;
			lp.height = op.outHeight;
			pb.setLayoutParams(lp);
		}catch(Exception e)
		{
		}
	}
	
	public void setMoveButtonClickListener(View.OnClickListener listener) 
	{
		try
		{
			mMoveButton.setOnClickListener(listener);
		}catch(Exception e)
		{
			
		}
	}
	
	public void setMoveButtonFocusListener(View.OnFocusChangeListener listener)
	{
		try
		{
			// The same listener goes on both children, so focus handling keeps working after the
			// visible child changes.
			mMoveButton.setOnFocusChangeListener(listener);
			mProgressButton.setOnFocusChangeListener(listener);
		}catch(Exception e)
		{
			
		}
	}
	
	public void setButtonMoveState()
	{
		try
		{
			mCurrentState = MoveState.MOVE_STATE;
			// Focus is read before hiding, because a view set to GONE loses focus. Focus is handed
			// over only if the hidden child held it.
			boolean bFocus = mMoveButton.isFocused();
			mMoveButton.setVisibility(View.GONE);
			mProgressButton.setVisibility(View.VISIBLE);
			if(bFocus)
				mProgressButton.requestFocus();
		}catch(Exception e)
		{
			
		}
	}
	
	public void setButtonNormalState()
	{
		try
		{
			mCurrentState = MoveState.NORMAL_STATE;
			boolean bFocus = mProgressButton.isFocused();
			mProgressButton.setVisibility(View.GONE);
			mMoveButton.setVisibility(View.VISIBLE);
			if(bFocus)
				mMoveButton.requestFocus();
		}catch(Exception e)
		{
			
		}
	}
	
	public void setMoveButtonBackgroundResource(int resID)
	{
		try
		{
			// Styles the child that is visible now, so call this after setButtonMoveState or
			// setButtonNormalState.
			if(mCurrentState == MoveState.NORMAL_STATE)
				mMoveButton.setBackgroundResource(resID);
			else
				mProgressButton.setBackgroundResource(resID);
		}catch(Exception e)
		{
			
		}
	}
	
	public void setMoveButtonText(String str)
	{
		try
		{
			mMoveButton.setText(str);
		}catch(Exception e)
		{
			
		}
	}

}
