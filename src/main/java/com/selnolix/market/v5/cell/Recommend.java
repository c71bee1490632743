/*
 * Shows a recommendation page as twelve fixed cells on the shared grid and fills them from an
 * asynchronous entry query. Left and right keys pass the focused cell's top-left pixel position to
 * Framework so another screen can take focus. When the page is shown again, requestDirectionFocus
 * uses a stored position and direction to focus the cell nearest the side the user came from.
 * Showing or resuming the page reattaches the layout to download events and refreshes it.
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

public class Recommend extends Fragment {
	private Context mContext;

	/**
	 * The twelve spans cover all 18 slots exactly once; the hex labels are array indices, but the
	 * layout uses CELL_POSITION order, which starts 0, 6, 12, 2, 14, 15, 4, 10, 16, 5, 11, 17.
	 */
	private CellConfig.Info[] mPosition = new CellConfig.Info[] { new CellConfig.Info(0, 1), // 0
			new CellConfig.Info(6, 7), // 1
			new CellConfig.Info(12, 13),// 2
			new CellConfig.Info(2, 9), // 3

			new CellConfig.Info(14, 14), // 4
			new CellConfig.Info(15, 15), // 5
			new CellConfig.Info(4, 4), // 6
			new CellConfig.Info(10, 10), // 7
			new CellConfig.Info(16, 16), // 8
			new CellConfig.Info(5, 5), // 9
			new CellConfig.Info(11, 11), // A
			new CellConfig.Info(17, 17) // B
	};

	private List<EntryRes> mDataRes = null;
	private RecommondCellLayout mLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.celllayout, container, false);

		mLayout = (RecommondCellLayout) view.findViewById(R.id.celllayout);
		mLayout.setCellConfig(CellConfig.getInstance(getActivity()));
		mLayout.setOnKeyDirectionListener(new OnKeyDirectionListener() {
			@Override
			public void OnKeyUp() {

			}

			@Override
			public void OnKeyRight() {
				// Acts only when Cell.mCurrentFocusCell is set.
				if (Cell.mCurrentFocusCell != null) {
					SwitchPosition pos = new SwitchPosition();
					pos.x = Cell.mCurrentFocusCell.mCellPosition.cell_x;
					pos.y = Cell.mCurrentFocusCell.mCellPosition.cell_y;
					Framework.getFramework().gotoApp(View.FOCUS_RIGHT,
							pos);
				}
			}

			@Override
			public void OnKeyLeft() {
				if (Cell.mCurrentFocusCell != null) {
					SwitchPosition pos = new SwitchPosition();
					pos.x = Cell.mCurrentFocusCell.mCellPosition.cell_x;
					pos.y = Cell.mCurrentFocusCell.mCellPosition.cell_y;
					Framework.getFramework().gotoManage(View.FOCUS_LEFT,
							pos);
				}
			}

			@Override
			public void OnKeyDown() {

			}
		});

		// Cells exist before any data arrives, and a null result or an error leaves them as
		// created.
		mLayout.init(mPosition, EntryPool.Entry_Recommend);

		mContext = getActivity().getApplicationContext();
		Query.entry(mContext, EntryPool.Entry_Recommend, new IEntryCallback() {

			@Override
			public void png(CacheType type, String entry_id) {

			}

			@Override
			public boolean interrupted() {
				return false;
			}

			@Override
			public void error(int error_id, String error_description) {
			}

			@Override
			public void data(String entry_id, List<EntryRes> data) {
				if (data != null) {
					mDataRes = data;
					mLayout.refresh(data);
				}
			}

		});

		return view;
	}

	/**
	 * 根据切换方向和坐标，让距离最近的Cell获得焦点
	 */
	public void requestDirectionFocus(SwitchPosition position, int beforeDirectionCode) {

		int target_x = 0;
		int target_y = 0;

		// A switch that came in moving left aims past the grid's right edge at the incoming y, and
		// one moving right aims at x 0; any other code, including the -1 set on hide, does
		// nothing.
		switch (beforeDirectionCode) {
		case View.FOCUS_LEFT:

			target_x = (CellConfig.getInstance(getActivity()).CELL_NUM_X + 1)
					* CellConfig.getInstance(getActivity()).cell_width;
			target_y = (int) position.y;
			if (mLayout != null && mLayout.getCellList() != null) {
				Cell focusToCell = null;
				// A cell must be strictly closer to the target than the layout origin is; on a tie
				// the earlier cell in column-major order keeps focus.
				int distance = target_x * target_x + target_y * target_y;
				for (Cell cell : mLayout.getCellList()) {

					int temp = ((cell.mCellPosition.cell_x - target_x) * (cell.mCellPosition.cell_x - target_x)
							+ (cell.mCellPosition.cell_y - target_y) * (cell.mCellPosition.cell_y - target_y));
					if (temp < distance) {
						distance = temp;
						focusToCell = cell;
					}
				}
				if (focusToCell != null) {
					focusToCell.requestFocus();
				}
			}

			break;
		case View.FOCUS_RIGHT:
			int length = (CellConfig.getInstance(getActivity()).CELL_NUM_X + 1)
					* CellConfig.getInstance(getActivity()).cell_width;
			target_x = 0;
			target_y = (int) position.y;
			if (mLayout != null && mLayout.getCellList() != null) {
				Cell focusToCell = null;
				// The starting bound reuses the far-right length, so any cell within that radius
				// of (0, y) can win.
				int distance = length * length + target_y * target_y;
				for (Cell cell : mLayout.getCellList()) {
					int temp = (cell.mCellPosition.cell_x - target_x) * (cell.mCellPosition.cell_x - target_x)
							+ (cell.mCellPosition.cell_y - target_y) * (cell.mCellPosition.cell_y - target_y);
					if (temp < distance) {
						distance = temp;
						focusToCell = cell;
					}
				}
				if (focusToCell != null) {
					focusToCell.requestFocus();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pending switch position and direction, read when the page is shown and cleared when it is
	 * hidden.
	 */
	public SwitchPosition mCellPosition = null;
	public int direction;

	@Override
	public void onHiddenChanged(boolean hidden) {

		if (hidden) {
			mCellPosition = null;
			direction = -1;
		}
		else {
			if (mCellPosition != null) {
				requestDirectionFocus(mCellPosition, direction);
			}

			Download.setDownloadEvent(mLayout);
			mLayout.refreshView();
			// Reports each entry to the recommend page to UMeng analytics.
			UMeng.EnterRecommendPage(getActivity(),
					UMeng.getMarketPackageName(), UMeng.getMarketVersionCode(getActivity()));
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Skips the refresh while another fragment is current.
		if (Framework.getFramework().isCurrentFragment(this)) {
			Download.setDownloadEvent(mLayout);
			mLayout.refreshView();
		}

		super.onResume();
	}

}
