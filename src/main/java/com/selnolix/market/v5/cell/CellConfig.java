/*
 * Lays out cells on a fixed 6-column by 3-row grid: one shared instance loads pixel sizes from
 * dimension resources and turns arrays of Info spans into pixel rectangles. getCellPositionList
 * copies and sorts the spans column by column with CELL_POSITION, then getCellPosition converts
 * each span's start and end slot indices into x, y, width and height. The edge tests and
 * getWidth/getHeight reuse the same slot arithmetic, and all sizes stay 0 unless init ran with a
 * non-null context.
 */
package com.selnolix.market.v5.cell;

import android.content.Context;

import com.selnolix.market.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 配置文件，存放Cell的相关信息
 */
public class CellConfig {

	// 单例模式
	private static CellConfig mCellConfigInstance = null;

	/**
	 * A rectangle of grid slots from slot index start (top-left) to slot index end (bottom-right),
	 * with slots counted row by row across CELL_NUM_X columns.
	 */
	public static class Info {
		public int start;
		public int end;

		public Info(int x, int y) {
			start = x;
			end = y;
		}
	}

	/**
	 * 比较recommand的坐标，从小到大排列
	 */
	public Comparator<Info> CELL_POSITION = new Comparator<Info>() {
		public int compare(Info lhs, Info rhs) {
			int flag = 1;
			// Both coordinates come from start alone, as the column (start % CELL_NUM_X) and the row
			// (start / CELL_NUM_X); with a 6x3 grid, start 8 gives x = 2 and y = 1.
			int a_x = lhs.start % CELL_NUM_X;
			int a_y = lhs.start / CELL_NUM_X;
			int b_x = rhs.start % CELL_NUM_X;
			int b_y = rhs.start / CELL_NUM_X;
			// Sorts by column first, then by row within a column, so start 8 (column 2) comes
			// before start 3 (column 3); a lhs in a later column, or lower in the same column,
			// keeps flag 1.
			if (a_x <= b_x) {
				if (a_x < b_x)
					flag = -1;

				/**
				 * 此处x一样，再比较y
				 */
				if (a_x == b_x && a_y <= b_y) {
					if (a_y < b_y)
						flag = -1;
					else
						flag = 0;
				}
			}

			return flag;
		}
	};

	// cell的x,y方向的个数
	protected int CELL_NUM_X;
	protected int CELL_NUM_Y;

	protected int cell_width = 0;
	protected int cell_height = 0;

	protected int cellpadding_width = 0;

	public int cellpadding_height = 0;
	protected int celllayout_padding_left = 0;
	protected int celllayout_padding_top = 0;

	protected CellConfig() {

	}

	protected CellConfig(Context context) {
		mContext = context;
		init();
	}

	/**
	 * Every call returns the same instance, and only the context from the first call is used.
	 */
	public static CellConfig getInstance(Context context) {
		if (mCellConfigInstance == null) {
			synchronized (CellConfig.class) {
				mCellConfigInstance = new CellConfig(context);
			}
		}
		return mCellConfigInstance;
	}

	private void init() {
		CELL_NUM_X = 6;
		CELL_NUM_Y = 3;

		if (mContext != null) {
			// 加载相关配置文件
			cell_width = (int) mContext.getResources().getDimension(R.dimen.cell_width);
			cell_height = (int) mContext.getResources().getDimension(R.dimen.cell_height);

			cellpadding_width = (int) mContext.getResources().getDimension(R.dimen.cellmargin_width);
			cellpadding_height = (int) mContext.getResources().getDimension(R.dimen.cellmargin_height);

			celllayout_padding_left = (int) mContext.getResources().getDimension(R.dimen.celllayout_padding_left);
			celllayout_padding_top = (int) mContext.getResources().getDimension(R.dimen.celllayout_padding_top);
		}
	}

	protected Context mContext;

	/**
	 * Sorts a new list and leaves the caller's array order unchanged; a null array gives null, and
	 * an empty array gives an empty list.
	 */
	protected ArrayList<Info> getCommendList(Info[] commendPosition) {
		ArrayList<Info> cellInfoList = null;
		if (commendPosition != null) {
			cellInfoList = new ArrayList<CellConfig.Info>();
			for (int i = 0; i < commendPosition.length; i++) {
				cellInfoList.add(commendPosition[i]);
			}

			Collections.sort(cellInfoList, CELL_POSITION);
		}
		return cellInfoList;
	}

	/**
	 * A null or empty input gives null, not an empty list.
	 */
	protected ArrayList<CellPosition> getCellPositionList(ArrayList<Info> cellInfoList) {
		ArrayList<CellPosition> cellPositionList = null;
		if (cellInfoList != null && cellInfoList.size() != 0) {
			cellPositionList = new ArrayList<CellPosition>();

			for (Info info : cellInfoList) {
				CellPosition cellPosition = getCellPosition(info);
				if (cellPosition != null) {
					cellPositionList.add(cellPosition);
				}
			}
		}

		return cellPositionList;
	}

	protected CellPosition getCellPosition(Info info) {
		CellPosition cellPosition = null;
		if (info != null) {
			cellPosition = new CellPosition();
			// For Info(2, 9), start is column 2, row 0 and end is column 3, row 1, so x is the
			// left padding plus 2 * (cell_width + cellpadding_width), width is 2 * cell_width +
			// cellpadding_width and height is 2 * cell_height + cellpadding_height; rows wrap
			// modulo CELL_NUM_Y, so start 18 lands on row 0.
			cellPosition.cell_x = celllayout_padding_left + (info.start % CELL_NUM_X) * (cell_width + cellpadding_width);
			cellPosition.cell_y = celllayout_padding_top + ((info.start / CELL_NUM_X) % CELL_NUM_Y)
					* (cell_height + cellpadding_height);
			cellPosition.cell_width = cell_width + (((info.end % CELL_NUM_X) - (info.start % CELL_NUM_X)))
					* (cell_width + cellpadding_width);
			cellPosition.cell_height = cell_height + ((((info.end / CELL_NUM_X) % CELL_NUM_Y) - ((info.start / CELL_NUM_X) % CELL_NUM_Y)))
					* (cell_height + cellpadding_height);
			cellPosition.info = info;
		}

		return cellPosition;
	}

	public ArrayList<CellPosition> getCellPositionList(Info[] p) {
		ArrayList<CellPosition> cellPositionList = null;
		// cellPositionList is a local set to null just above, so this branch always runs and the
		// list is rebuilt on every call.
		if (cellPositionList == null || cellPositionList.size() == 0) {
			synchronized (CellConfig.class) {
				cellPositionList = getCellPositionList(getCommendList(p));
			}
		}

		return cellPositionList;
	}

	/**
	 * The top and left tests read start, while the bottom and right tests read end, and the bottom
	 * test uses end's row without the modulo that getCellPosition applies.
	 */
	public boolean isTopCell(Info info) {
		return (info != null && info.start / CELL_NUM_X == 0);
	}

	public boolean isBottomCell(Info info) {
		return info != null && info.end / CELL_NUM_X == CELL_NUM_Y - 1;
	}

	public boolean isLeftCell(Info info) {
		return info != null && info.start % CELL_NUM_X == 0;
	}

	public boolean isRightCell(Info info) {
		return info != null && info.end % CELL_NUM_X == CELL_NUM_X - 1;
	}

	/**
	 * Pixel extent of x adjacent cells with x - 1 gaps between them; getWidth(2) equals the width
	 * getCellPosition gives a two-column span.
	 */
	public int getWidth(int x) {
		return +cell_width * x + (x - 1) * cellpadding_width;
	}

	public int getHeight(int y) {

		return +cell_height * y + (y - 1) * cellpadding_height;
	}

	public int getCellXNum() {
		return CELL_NUM_X;
	}

	public int getCellYNum() {
		return CELL_NUM_Y;
	}
}
