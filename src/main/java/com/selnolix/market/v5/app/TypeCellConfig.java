/*
 * Supplies grid settings for category pages: a shared instance with a fixed 4 by 4 grid, cell
 * sizes and paddings read from dimension resources, and a helper that builds one Info per cell for
 * a page of a given size. TypeActivity reads the grid size from the instance and turns
 * getCellInfo's array into cell positions through getCellPositionList.
 */
package com.selnolix.market.v5.app;

import android.content.Context;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.cell.CellConfig;
import com.selnolix.market.v5.cell.CellPosition;

import java.util.ArrayList;

public class TypeCellConfig extends CellConfig {

	private static TypeCellConfig mCellConfigInstance = null;

	/**
	 * The first call builds the instance and later calls return it, ignoring their context;
	 * TypeActivity passes the application context.
	 */
	public static TypeCellConfig getInstance(Context context) {
		if (null == mCellConfigInstance) {
			synchronized (TypeCellConfig.class) {
				mCellConfigInstance = new TypeCellConfig(context);
			}
		}
		return mCellConfigInstance;
	}

	protected TypeCellConfig(Context context) {
		mContext = context;
		init();
	}

	private void init() {
		CELL_NUM_X = 4;
		CELL_NUM_Y = 4;
		// With a null context only the grid counts are set, and the sizes keep the base class
		// values.
		if (mContext != null) {
			cell_width = (int) mContext.getResources().getDimension(R.dimen.typecell_width);
			cell_height = (int) mContext.getResources().getDimension(R.dimen.typecell_height);
			cellpadding_width = (int) mContext.getResources().getDimension(R.dimen.typecellmargin_width);
			cellpadding_height = (int) mContext.getResources().getDimension(R.dimen.typecellmargin_height);
			celllayout_padding_left = (int) mContext.getResources()
					.getDimension(R.dimen.typecelllayout_padding_left);
			celllayout_padding_top = (int) mContext.getResources().getDimension(R.dimen.typecelllayout_padding_top);
		}
	}

	@Override
	public ArrayList<CellPosition> getCellPositionList(Info[] commendPosition) {
		ArrayList<CellPosition> cellPositionList = null;
		if (null == cellPositionList || cellPositionList.size() == 0) {
			synchronized (TypeCellConfig.class) {
				// Converts the Info array with the base class's getCommendList and passes the
				// result to the list-based overload.
				cellPositionList = getCellPositionList(getCommendList(commendPosition));
			}
		}
		return cellPositionList;
	}
	/**
	 * Example: 3 gives Info(0,0), Info(1,1), Info(2,2); zero or fewer gives null, and
	 * TypeActivity.init then skips the page's setup.
	 */
	public static Info[] getCellInfo(int cellnum){
		if(cellnum>0){
			Info[] infos = new Info[cellnum];
			for(int i=0;i<cellnum;i++){
				infos[i] = new Info(i,i);
			}
			return infos;
		}else{
			return null;
		}
	}
}
