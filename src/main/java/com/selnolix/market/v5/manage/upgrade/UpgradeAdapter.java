/*
 * Feeds upgrade entries to the grid, one UpgradeCell per position. A null list gives a count of
 * zero through the caught exception, and item ids are simply positions. getView rebinds a recycled
 * cell to the new entry and creates a cell only when none is offered; if anything throws it
 * returns null.
 */
package com.selnolix.market.v5.manage.upgrade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.selnolix.market.upgrade.UpgradeInfo;

import java.util.List;

public class UpgradeAdapter extends BaseAdapter
{
	private Context mContext;
	private GridView mParent;
	private List<UpgradeInfo> mData;

	public UpgradeAdapter(Context c, List<UpgradeInfo> data, GridView list)
	{
		mContext = c;
		mData = data;
		mParent = list;
	}

	@Override
	public int getCount()
	{
		int result = 0;
		try
		{
			result = mData.size();
		}
		catch (Exception e)
		{
		}
		return result;
	}

	@Override
	public Object getItem(int pos)
	{
		Object result = null;
		try
		{
			result = mData.get(pos);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent)
	{
		UpgradeCell cell = null;
		try
		{
			UpgradeInfo app = mData.get(pos);
			if (v == null)
			{
				cell = new UpgradeCell(mContext, mParent, pos, app);
			}
			else
			{
				// A recycled view is assumed to be an UpgradeCell, since this adapter is the only
				// source of its grid's views.
				cell = (UpgradeCell) v;
				cell.rebind(app, pos);
			}
		}
		catch (Exception e)
		{
		}
		return cell;
	}
}
