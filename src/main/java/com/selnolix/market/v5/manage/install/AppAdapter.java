/*
 * Feeds a list of AppInfo to a GridView as AppCell views in the app-manage style, creating a cell
 * when none is offered for reuse and otherwise rebinding the recycled cell to the new position's
 * item.
 */
package com.selnolix.market.v5.manage.install;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

public class AppAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<AppInfo> mData = null;
	private GridView mParent = null;

	public AppAdapter(Context context, List<AppInfo> data, GridView list) {
		mContext = context;
		mData = data;
		mParent = list;
	}

	@Override
	public int getCount() {
		// A null list throws on size() and is caught, so the count stays 0.
		int count = 0;
		try {
			count = mData.size();
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = mData.get(position);
		} catch (Exception e) {
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		try {
			AppInfo data = mData.get(position);
			// A recycled view is cast to AppCell, and rebind swaps its item and index without
			// rebuilding its listeners.
			if (convertView == null) {
				view = new AppCell(mContext, mParent, position, data,
						AppCell.APP_MANAGE);
			} else {
				view = convertView;
				((AppCell) (view)).rebind(data, position);
			}
		} catch (Exception e) {
			view = null;
		}

		return view;
	}

}
