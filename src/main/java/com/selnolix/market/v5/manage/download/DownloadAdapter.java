/*
 * Feeds the download grid. It reads tasks by position from a list it holds by reference and shows
 * each one as a DownloadCell, either building a new cell or rebinding a recycled one to the task
 * at the new position.
 */
package com.selnolix.market.v5.manage.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.selnolix.market.v5.download.TaskInfo;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {
	private Context mContext;
	private List<TaskInfo> mData;
	private GridView mParent;

	public DownloadAdapter(Context c, List<TaskInfo> data,GridView list) {
		mContext = c;
		mData = data;
		mParent = list;
	}

	@Override
	public int getCount() {
		int res = 0;
		try {
			res = mData.size();
		} catch (Exception e) {

		}
		return res;
	}

	@Override
	public Object getItem(int pos) {
		Object res = null;
		try {
			res = mData.get(pos);
		} catch (Exception e) {

		}
		return res;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		DownloadCell res = null;
		try {
			TaskInfo app = mData.get(pos);
			// Reuse the given View if present, else create a new one
			if (v == null) {
				// The grid is passed so the cell can move the grid's selection when its buttons
				// take focus.
				res = new DownloadCell(mContext, mParent, pos, app);
			} else {
				// Recycled views come from this adapter, so the cast holds; rebind resets the
				// buttons and progress for the new task. Any failure returns null.
				res = (DownloadCell) v;
				res.rebind(app, pos);
			}
		} catch (Exception e) {

		}

		return res;
	}

}
