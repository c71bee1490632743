/*
 * Holds Cell children built from a CellConfig and places each one at its precomputed pixel
 * rectangle. setCellConfig must be called before init, which asks the config for its sorted
 * positions and creates one Cell per position; onLayout then pairs the two lists by index.
 */
package com.selnolix.market.v5.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 管理Cell的layout
 */

public class CellLayout extends FrameLayout {
	protected Context mContext = null;
	protected CellConfig mCellConfig = null;
	protected ArrayList<CellPosition> mCellPositionList = null;
	protected ArrayList<Cell> mCellList = null;

	public CellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	protected void addCell(ArrayList<Cell> cellList) {
		if (cellList != null) {
			for (Cell cell : cellList) {
				addView(cell);
			}
		}
	}

	public void setCellConfig(CellConfig cellConfig) {
		this.mCellConfig = cellConfig;
	}

	public void setCellPositionList(ArrayList<CellPosition> cellPositionList) {
		this.mCellPositionList = cellPositionList;
	}

	/**
	 * Does nothing when p or the config is null, and every Cell it creates gets the same id.
	 */
	public void init(CellConfig.Info[] p, String id) {
		if (p != null) {
			if (mCellConfig != null) {
				mCellPositionList = mCellConfig.getCellPositionList(p);

				mCellList = new ArrayList<Cell>();
				if (mCellPositionList != null) {
					for (CellPosition cellPosition : mCellPositionList) {
						Cell cell = new Cell(mContext, cellPosition, mCellConfig);
						cell.setId(id);
						mCellList.add(cell);
					}
				}

				addCell(mCellList);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The given bounds are ignored and super.onLayout isn't called; cell i goes to position i,
		// so a list passed to setCellPositionList must match mCellList in size and order.
		if (mCellList != null && mCellPositionList != null) {
			for (int i = 0; i < mCellPositionList.size(); i++) {
				CellPosition cellPosition = mCellPositionList.get(i);
				mCellList.get(i).layout(cellPosition.cell_x, cellPosition.cell_y,
						cellPosition.cell_x + cellPosition.cell_width, cellPosition.cell_y + cellPosition.cell_height);
			}
		}
	}

	public ArrayList<Cell> getCellList() {
		return mCellList;
	}

	/**
	 * True when no position's bottom edge lies lower than p's, so every cell level with the lowest
	 * one counts; false for a null p or no positions.
	 */
	public boolean isBottomCell(CellPosition p) {
		if (mCellPositionList != null && p != null && mCellPositionList.size() > 0) {

			for (CellPosition cp : mCellPositionList) {
				if (p.cell_y + p.cell_height < cp.cell_y + cp.cell_height) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The same test as isBottomCell, applied to right edges.
	 */
	public boolean isRightCell(CellPosition p) {
		if (mCellPositionList != null && p != null && mCellPositionList.size() > 0) {

			for (CellPosition cp : mCellPositionList) {
				if (p.cell_x + p.cell_width < cp.cell_x + cp.cell_width) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

}
