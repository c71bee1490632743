/*
 * Turns D-pad left and right presses into page changes on an ISwitchCallback, and consumes both
 * the down event and the matching up event of a press that paged. Touch and generic motion events
 * are not handled.
 */
package com.selnolix.market.v5.frame;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class SwitchEvent implements View.OnKeyListener, View.OnTouchListener, View.OnGenericMotionListener
{
	private ISwitchCallback mCallback;
	/**
	 * Set by the down event that paged, so the following left or right up event is consumed and
	 * then the flag is cleared. A press that did not page leaves it false, and its up event
	 * returns false.
	 */
	private boolean bKeyFilter = false;
	
	
	public void setSwitchCallback(ISwitchCallback cb)
	{
		mCallback = cb;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		try
		{
			// With no callback set, a left or right key throws inside the try and is caught, so
			// the event falls through unhandled; other keys never reach the callback.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mCallback.isPrevPage())
				{
					mCallback.prevPage();
					bKeyFilter = true;
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mCallback.isNextPage())
				{
					mCallback.nextPage();
					bKeyFilter = true;
					return true;
				}
			}
			else if (event.getAction() == KeyEvent.ACTION_UP)
			{
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && bKeyFilter)
				{
					bKeyFilter = false;
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && bKeyFilter)
				{
					bKeyFilter = false;
					return true;
				}
			}
		}
		catch(Exception e)
		{
			
		}
		
		
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event)
	{
		return false;
	}
	
	

}
