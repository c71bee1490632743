/*
 * Single-method contract for handing a KeyEvent to an implementer, which returns a boolean.
 */
package com.selnolix.market.v5.frame;

import android.view.KeyEvent;

public interface IOnKeyEvent 
{
	public boolean onKeyEvent(KeyEvent event);
}
