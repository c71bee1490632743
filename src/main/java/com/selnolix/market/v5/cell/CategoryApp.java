/*
 * Fragment page that lays out a fixed grid of cells for the app entry, fills it from an
 * asynchronous entry query, and passes D-pad left and right presses to the Framework so it can
 * switch to the neighbouring page. onCreateView builds the layout, wires the key listener and
 * starts the query. When the page becomes visible, onHiddenChanged refocuses the cell nearest the
 * side it was entered from, using mCellPosition and direction, then re-registers the layout for
 * download events and refreshes it. Hiding the page clears that position, so a stale one is never
 * reused.
 */
package com.selnolix.market.v5.cell;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.market.data.Query;
import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.app.OnKeyDirectionListener;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.entry.EntryPool;
import com.selnolix.market.v5.data.entry.EntryRes;
import com.selnolix.market.v5.data.entry.IEntryCallback;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.frame.SwitchPosition;
import com.selnolix.market.v5.service.Download;

import java.util.List;

public class CategoryApp extends Fragment {
	private Context mContext;
	/**
	 * Fixed cell placement handed to mLayout.init together with Entry_App; editing these entries
	 * changes only this page's grid.
	 */
	private CellConfig.Info mPosition[] = {
			new CellConfig.Info(0, 7),
			new CellConfig.Info(12, 12),
			new CellConfig.Info(13, 13),
			new CellConfig.Info(2, 3),
			new CellConfig.Info(8, 9),
			new CellConfig.Info(14, 14),
			new CellConfig.Info(15, 15),
			new CellConfig.Info(4, 4),
			new CellConfig.Info(10, 10),
			new CellConfig.Info(16, 16),
			new CellConfig.Info(5, 5),
			new CellConfig.Info(11, 11),
			new CellConfig.Info(17, 17) };

	private List<EntryRes> mDataRes = null;
	private RecommondCellLayout mLayout = null;
	/**
	 * Public, and read only in onHiddenChanged: a non-null value makes the page refocus near it
	 * when it becomes visible, and hiding resets it to null and direction to -1.
	 */
	public SwitchPosition mCellPosition = null;
	public int direction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.celllayout, container, false);

		mLayout = (RecommondCellLayout) view.findViewById(R.id.celllayout);
		mLayout.setCellConfig(CellConfig.getInstance(getActivity()));
		mLayout.setOnKeyDirectionListener(new OnKeyDirectionListener() {

			@Override
			public void OnKeyRight() {
				// Cell.mCurrentFocusCell is static and is cleared whenever a cell loses focus, so
				// with no focused cell the key does nothing instead of sending a stale position.
				if (Cell.mCurrentFocusCell != null) {
					SwitchPosition pos = new SwitchPosition();
					// The y coordinate is what requestDirectionFocus uses to pick the row on the
					// page being entered.
					pos.x = Cell.mCurrentFocusCell.mCellPosition.cell_x;
					pos.y = Cell.mCurrentFocusCell.mCellPosition.cell_y;
					Framework.getFramework().gotoGame(View.FOCUS_RIGHT, pos);
				}
			}

			@Override
			public void OnKeyLeft() {
				if (Cell.mCurrentFocusCell != null) {
					SwitchPosition pos = new SwitchPosition();
					pos.x = Cell.mCurrentFocusCell.mCellPosition.cell_x;
					pos.y = Cell.mCurrentFocusCell.mCellPosition.cell_y;
					Framework.getFramework().gotoRecommend(View.FOCUS_LEFT, pos);
				}
			}

			@Override
			public void OnKeyUp() {
			}

			@Override
			public void OnKeyDown() {
			}

		});

		// The layout is set up before the query starts, so a result arriving in data always finds
		// a configured layout.
		mLayout.init(mPosition, EntryPool.Entry_App);

		mContext = getActivity().getApplicationContext();
		Query.entry(mContext, EntryPool.Entry_App, new IEntryCallback() {
			@Override
			public boolean interrupted() {
				// Never asks the query to stop early.
				return false;
			}

			@Override
			public void error(int ret, String errDes) {
			}

			@Override
			public void data(String entry_id, List<EntryRes> res) {
				// A null result leaves both the grid and mDataRes unchanged; errors are likewise
				// ignored, so the grid keeps what it showed before.
				if (res != null) {
					mDataRes = res;
					mLayout.refresh(res);
				}
			}

			@Override
			public void png(CacheType type, String entry_id) {
			}
		});
		return view;
	}

	// Focuses the cell closest to the edge the page was entered from, on the row of p.
	public void requestDirectionFocus(SwitchPosition p, int direction) {
		// One cell wider than a row of CELL_NUM_X cells; it is the x of the right-hand start point
		// and part of the initial distance bound. For example, CELL_NUM_X 5 and cell_width 200
		// give 1200.
		int length = (CellConfig.getInstance(getActivity()).CELL_NUM_X + 1) * CellConfig.getInstance(getActivity()).cell_width;
		int startx;
		int starty;
		Cell cell = null;
		int dis;

		switch (direction) {
		case View.FOCUS_LEFT:
			// FOCUS_LEFT starts the search at the right end of the row, x = length, on p.y. With
			// length 1200 and p.y 300, a cell at (1000, 300) scores 200*200 = 40000, well under
			// the bound 1200²+300² = 1530000.
			startx = length;
			starty = (int) p.y;

			if (mLayout != null && mLayout.getCellList() != null) {

				dis = startx * startx + starty * starty;
				// Squared distance avoids a square root. The strict less-than keeps the earliest
				// cell in list order on a tie, and no cell is focused if none beats the bound.
				for (Cell c : mLayout.getCellList()) {
					int dis_new = (c.mCellPosition.cell_x - startx)
							* (c.mCellPosition.cell_x - startx)
							+ (c.mCellPosition.cell_y - starty)
							* (c.mCellPosition.cell_y - starty);
					if (dis_new < dis) {
						dis = dis_new;
						cell = c;
					}
				}
				if (cell != null) {
					cell.requestFocus();
				}
			}
			break;
		case View.FOCUS_RIGHT:
			// FOCUS_RIGHT searches from the left end of the row, x = 0, with the same bound
			// length²+y² as the left case.
			startx = 0;
			starty = (int) p.y;

			if (mLayout != null && mLayout.getCellList() != null) {

				dis = length * length + starty * starty;
				for (Cell c : mLayout.getCellList()) {
					int dis_new = (c.mCellPosition.cell_x - startx)
							* (c.mCellPosition.cell_x - startx)
							+ (c.mCellPosition.cell_y - starty)
							* (c.mCellPosition.cell_y - starty);
					if (dis_new < dis) {
						dis = dis_new;
						cell = c;
					}
				}
				if (cell != null) {
					cell.requestFocus();
				}
			}
			break;
		// Any other direction leaves focus unchanged.
		default:
			return;
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			// After this, a later show without a new position skips refocusing.
			mCellPosition = null;
			direction = -1;
		} else {
			if (mCellPosition != null)
				requestDirectionFocus(mCellPosition, direction);

			// Each time the page becomes visible, it claims download events for its layout,
			// redraws the layout, and reports the page entry to UMeng analytics.
			Download.setDownloadEvent(mLayout);
			mLayout.refreshView();
			
			UMeng.EnterAppPage(getActivity(), UMeng.getMarketPackageName(), UMeng.getMarketVersionCode(getActivity()));
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		// Fragments also get onResume while hidden, so only the page the Framework reports as
		// current takes over download events and refreshes.
		if(Framework.getFramework().isCurrentFragment(this)) {
			Download.setDownloadEvent(mLayout);
			mLayout.refreshView();
		}
		super.onResume();
	}
}
