/*
 * Shows short toasts with a custom layout, either a message alone or a title plus a message. Each
 * call inflates a fresh view, fills its text views and shows it for the short duration; any
 * failure is printed and no toast appears.
 */
package com.selnolix.market.v5.messagebox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.market.main.R;

public class Tooltip
{
	/*
	 * 构造函数
	 */
	public Tooltip()
	{
		
	}
	
	public static void Show(final Context c, final String msg)
	{
		try
		{
			View contentView = LayoutInflater.from(c).inflate(R.layout.tooltil_common, null);
			TextView txt = (TextView)contentView.findViewById(R.id.msg);
			txt.setText(msg);
			
			Toast toast = new Toast(c);
			toast.setView(contentView);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the one-argument form, but uses the titled layout, whose title view must exist or
	 * the catch prints the error.
	 */
	public static void Show(final Context c, final String title, final String msg)
	{
		try
		{
			View contentView = LayoutInflater.from(c).inflate(R.layout.tooltil_title, null);
			TextView name = (TextView)contentView.findViewById(R.id.title);
			name.setText(title);
			TextView txt = (TextView)contentView.findViewById(R.id.msg);
			txt.setText(msg);
			
			Toast toast = new Toast(c);
			toast.setView(contentView);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
