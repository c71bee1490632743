/*
 * Fragment page for the game entry: it builds a fixed cell grid, fills it from an asynchronous
 * entry query, and sends D-pad right presses to the edu page and left presses to the app page
 * through the Framework, passing the focused cell's position. On becoming visible, it uses the
 * public mCellPosition and direction to focus the cell nearest the side it was entered from, then
 * claims download events and refreshes the layout. Hiding clears that entry state.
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

public class CategoryGame extends Fragment {
	private Context mContext;
	/**
	 * Cell placement given to mLayout.init with Entry_Game; this page has the fewest entries of
	 * the three category pages.
	 */
	private CellConfig.Info mPosition[] = {new CellConfig.Info(0, 13),
			new CellConfig.Info(2, 3),
			new CellConfig.Info(8, 9),
			new CellConfig.Info(14, 15),
			new CellConfig.Info(4, 4),
			new CellConfig.Info(10, 10),
			new CellConfig.Info(16, 16),
			new CellConfig.Info(5, 5),
			new CellConfig.Info(11, 11),
			new CellConfig.Info(17, 17) };
	private List<EntryRes> mDataRes = null;
	private RecommondCellLayout mLayout = null;
	/**
	 * Public and used only in onHiddenChanged; reset to null, with direction -1, whenever the page
	 * is hidden.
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
				// The static mCurrentFocusCell is null when no cell has focus, and then the press
				// is ignored.
				if (Cell.mCurrentFocusCell != null) {
					SwitchPosition pos = new SwitchPosition();
					// requestDirectionFocus on the target page uses the y value to keep focus on
					// the same row.
					pos.x = Cell.mCurrentFocusCell.mCellPosition.cell_x;
					pos.y = Cell.mCurrentFocusCell.mCellPosition.cell_y;
					Framework.getFramework().gotoEdu(View.FOCUS_RIGHT, pos);
				}
			}

			@Override
			public void OnKeyLeft() {
				if (Cell.mCurrentFocusCell != null) {
					SwitchPosition pos = new SwitchPosition();
					pos.x = Cell.mCurrentFocusCell.mCellPosition.cell_x;
					pos.y = Cell.mCurrentFocusCell.mCellPosition.cell_y;
					Framework.getFramework().gotoApp(View.FOCUS_LEFT, pos);
				}
			}

			@Override
			public void OnKeyUp() {
			}

			@Override
			public void OnKeyDown() {
			}
		});
		// The layout is configured before the query runs, so data can refresh it directly.
		mLayout.init(mPosition, EntryPool.Entry_Game);

		mContext = getActivity().getApplicationContext();
		Query.entry(mContext, EntryPool.Entry_Game, new IEntryCallback() {
			@Override
			public boolean interrupted() {
				// The query is never told to stop.
				return false;
			}

			@Override
			public void error(int ret, String errDes) {
			}

			@Override
			public void data(String entry_id, List<EntryRes> res) {
				// Results are applied only when non-null; error and png callbacks are empty, so a
				// failed query leaves the grid as it was.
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
		// The width of CELL_NUM_X cells plus one, used as the right-hand start x and in the
		// initial bound; for example, 6 cells of 150 give 1050.
		int length = (CellConfig.getInstance(getActivity()).CELL_NUM_X + 1) * CellConfig.getInstance(getActivity()).cell_width;
		int startx;
		int starty;
		Cell cell = null;
		int dis;

		switch (direction) {
		case View.FOCUS_LEFT:
			// FOCUS_LEFT enters at the right edge: the start point is (length, p.y). With length
			// 1050 and p.y 150, a cell at (900, 150) scores 22500, under the bound 1050²+150² =
			// 1125000.
			startx = length;
			starty = (int) p.y;

			if (mLayout != null && mLayout.getCellList() != null) {

				dis = startx * startx + starty * starty;
				// Keeps the cell with the smallest squared distance; the strict test favours the
				// earliest cell in list order on ties, and nothing is focused if no cell beats the
				// bound.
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
			// FOCUS_RIGHT enters at the left edge, x = 0, with the same bound as the left case.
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
			// No other direction moves focus.
			return;
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			// Clearing this prevents refocusing at an old position on a later show.
			mCellPosition = null;
			direction = -1;
		} else {
			if (mCellPosition != null)
				requestDirectionFocus(mCellPosition, direction);

			// Claims download events, redraws the cells, and records the game page entry in UMeng
			// each time the page is shown.
			Download.setDownloadEvent(mLayout);
			mLayout.refreshView();
			
			UMeng.EnterGamePage(getActivity(), UMeng.getMarketPackageName(), UMeng.getMarketVersionCode(getActivity()));
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Only the Framework's current page re-registers here, because hidden fragments are
		// resumed as well.
		if(Framework.getFramework().isCurrentFragment(this)) {
			Download.setDownloadEvent(mLayout);
			mLayout.refreshView();
		}
		super.onResume();
	}

}
