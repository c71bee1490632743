/*
 * Feeds AppInfo entries to the move grid. It creates an AppCell of the MOVE_MANAGE kind only when
 * no recycled view is offered, and otherwise rebinds the recycled cell to the new entry and
 * position.
 */
package com.selnolix.market.v5.manage.move;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.selnolix.market.v5.manage.install.AppCell;
import com.selnolix.market.v5.manage.install.AppInfo;

import java.util.List;

public class MoveAdapter extends BaseAdapter
{
	private Context mContext;
	private List<AppInfo> mData;
	private GridView mParent;

	public MoveAdapter(Context c,List<AppInfo> data,GridView list)
	{
		mContext=c;
		mData=data;
		mParent=list;
	}
	
	public List<AppInfo> getData()
	{
		return mData;
	}
	
	@Override
	public int getCount()
	{
		// A null list gives 0 through the caught exception, so the grid shows nothing instead of
		// crashing.
		int nSize= 0;
		try
		{
			nSize= mData.size();
		}catch(Exception e)
		{
			
		}
		
		return nSize;
	}

	@Override
	public Object getItem(int position)
	{
		Object obj= null;
		
		try
		{
			// An out-of-range position or a null list yields null.
			obj= mData.get(position);
		}catch(Exception e)
		{
			
		}
		
		return obj;
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the id, so ids are not stable across list rebuilds.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		AppCell view= null;
		
		try
		{
			AppInfo data= mData.get(position); 
			// Recycled views are assumed to be AppCells; any cast or rebind failure returns null.
			if(convertView == null)
				// 2：移动类型的单元格
				view= new AppCell(mContext, mParent, position,data,AppCell.MOVE_MANAGE);
			else
			{
				view= (AppCell)convertView;
				view.rebind(data, position);
			}
				
		}catch(Exception e)
		{
			view= null;
		}		
		return view;
	}
}
