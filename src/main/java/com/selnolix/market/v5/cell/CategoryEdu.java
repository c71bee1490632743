/*
 * Fragment page for the edu entry that builds a fixed cell grid, fills it from an asynchronous
 * entry query, and passes D-pad right presses to the sort page and left presses to the game page
 * through the Framework. onCreateView sets up the layout and starts the query. onHiddenChanged
 * uses the public mCellPosition and direction to refocus the cell nearest the entry side, then
 * re-registers download events and refreshes the grid. Hiding resets that state so it is not
 * reused on a later show.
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

public class CategoryEdu extends Fragment {
	private Context mContext;
	/**
	 * Fixed cell placement passed to mLayout.init along with Entry_Edu; it differs from the other
	 * category pages only in these entries.
	 */
	private CellConfig.Info mPosition[] = { new CellConfig.Info(0, 7),
			new CellConfig.Info(12, 13),
			new CellConfig.Info(2, 3),
			new CellConfig.Info(8, 9),
			new CellConfig.Info(14, 15),
			new CellConfig.Info(4, 4),
			new CellConfig.Info(10, 10),
			new CellConfig.Info(16, 16),
			new CellConfig.Info(5, 5),
			new CellConfig.Info(11, 11),
			new CellConfig.Info(17, 17)};

	private List<EntryRes> mDataRes = null;
	private RecommondCellLayout mLayout = null;
	/**
	 * Public, and consulted only when the page becomes visible; hiding sets it back to null and
	 * direction to -1.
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
				// Needs a focused cell, since the static mCurrentFocusCell is reset to null when a
				// cell loses focus; otherwise the press is dropped.
				if (Cell.mCurrentFocusCell != null) {
					SwitchPosition pos = new SwitchPosition();
					// The row coordinate y is carried along because the receiving page's
					// requestDirectionFocus searches on p.y.
					pos.x = Cell.mCurrentFocusCell.mCellPosition.cell_x;
					pos.y = Cell.mCurrentFocusCell.mCellPosition.cell_y;
					Framework.getFramework().gotoSort(View.FOCUS_RIGHT, pos);
				}
			}

			@Override
			public void OnKeyLeft() {
				if (Cell.mCurrentFocusCell != null) {
					SwitchPosition pos = new SwitchPosition();
					pos.x = Cell.mCurrentFocusCell.mCellPosition.cell_x;
					pos.y = Cell.mCurrentFocusCell.mCellPosition.cell_y;
					Framework.getFramework().gotoGame(View.FOCUS_LEFT, pos);
				}
			}

			@Override
			public void OnKeyUp() {
			}

			@Override
			public void OnKeyDown() {
			}

		});
		// Initialized before the query is started, so the data callback always refreshes a
		// configured layout.
		mLayout.init(mPosition, EntryPool.Entry_Edu);

		mContext = getActivity().getApplicationContext();
		Query.entry(mContext, EntryPool.Entry_Edu, new IEntryCallback() {
			@Override
			public boolean interrupted() {
				// The query is never interrupted from this side.
				return false;
			}

			@Override
			public void error(int ret, String errDes) {
			}

			@Override
			public void data(String entry_id, List<EntryRes> res) {
				// Only a non-null result replaces mDataRes and refreshes the cells; error and png
				// callbacks do nothing.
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
		// Row width plus one cell; it is the right-hand start x and sizes the initial distance
		// bound. With CELL_NUM_X 4 and cell_width 250 it is 1250.
		int length = (CellConfig.getInstance(getActivity()).CELL_NUM_X + 1) * CellConfig.getInstance(getActivity()).cell_width;
		int startx;
		int starty;
		Cell cell = null;
		int dis;

		switch (direction) {
		case View.FOCUS_LEFT:
			// For FOCUS_LEFT, the start point is the right end of p's row. With length 1250 and
			// p.y 0, a cell at (1000, 0) scores 62500 against a bound of 1562500 and is chosen
			// unless a closer one follows.
			startx = length;
			starty = (int) p.y;

			if (mLayout != null && mLayout.getCellList() != null) {

				dis = startx * startx + starty * starty;
				// Nearest cell by squared distance; ties keep the first cell in list order because
				// the comparison is strict.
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
			// For FOCUS_RIGHT, the search starts at x = 0 on the same row, using the same bound as
			// the left case.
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

		default:
			// Other directions do not move focus.
			return;
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			// Clearing the entry point means a later show without a new position leaves focus
			// where the system puts it.
			mCellPosition = null;
			direction = -1;
		} else {
			if (mCellPosition != null)
				requestDirectionFocus(mCellPosition, direction);

			// Each time the page is shown, it becomes the download event target, redraws its
			// cells, and logs the edu page entry to UMeng.
			Download.setDownloadEvent(mLayout);
			mLayout.refreshView();
			UMeng.EnterEduPage(getActivity(), UMeng.getMarketPackageName(),
					UMeng.getMarketVersionCode(getActivity()));
		}

		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Hidden fragments are resumed too, so only the Framework's current page claims download
		// events here.
		if(Framework.getFramework().isCurrentFragment(this)) {
			Download.setDownloadEvent(mLayout);
			mLayout.refreshView();
		}
		super.onResume();
	}
}
