/*
 * Sets up a fixed 3 by 3 search-result grid whose cell size, spacing and padding come from
 * dimension resources. A single shared instance is created on the first request with the first
 * context given, and later contexts are ignored. Cell positions are rebuilt on every call from the
 * given slot list using the inherited helpers, and getCellInfo builds such a list for a plain run
 * of cells.
 */
package com.selnolix.market.v5.search;

import android.content.Context;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.cell.CellConfig;
import com.selnolix.market.v5.cell.CellPosition;

import java.util.ArrayList;

public class SearchCellConfig extends CellConfig {
    private static SearchCellConfig mCellConfigInstance = null;

    public static SearchCellConfig getInstance(Context context) {
        if (mCellConfigInstance == null) {
            synchronized (SearchCellConfig.class) {
                mCellConfigInstance = new SearchCellConfig(context);
            }
        }
        return mCellConfigInstance;
    }

    /**
     * Public, so callers can also build separate instances besides the shared one.
     */
    public SearchCellConfig(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        CELL_NUM_X = 3;
        CELL_NUM_Y = 3;

        // Without a context, the size fields keep whatever values the base class gives them.
        if (mContext != null) {
            // getDimension returns pixels as a float and the cast drops the fraction, so for
            // example 120.75 becomes 120.
            cell_width = (int) mContext.getResources().getDimension(R.dimen.searchcell_width);
            cell_height = (int) mContext.getResources().getDimension(R.dimen.searchcell_height);

            cellpadding_width = (int) mContext.getResources()
                    .getDimension(R.dimen.searchcellmargin_width);
            cellpadding_height = (int) mContext.getResources().getDimension(
                    R.dimen.searchcellmargin_height);

            celllayout_padding_left = (int) mContext.getResources().getDimension(
                    R.dimen.searchcelllayout_padding_left);

            celllayout_padding_top = (int) mContext.getResources().getDimension(
                    R.dimen.searchcelllayout_padding_top);
        }
    }

    @Override
    public ArrayList<CellPosition> getCellPositionList(CellConfig.Info[] commendPosition) {
        ArrayList<CellPosition> mCellPositionList = null;
        if (mCellPositionList == null || mCellPositionList.size() == 0) {
            synchronized (SearchCellConfig.class) {
                // The class lock serialises position building across all instances, the same lock
                // that guards creation of the shared instance.
                ArrayList<CellConfig.Info> mCellList = getCommendList(commendPosition);
                mCellPositionList = getCellPositionList(mCellList);
            }
        }
        return mCellPositionList;
    }

    /**
     * Example: getCellInfo(3) gives Info(0,0), Info(1,1) and Info(2,2); a count of zero or less
     * gives null rather than an empty array.
     */
    public static CellConfig.Info[] getCellInfo(int cellnum) {
        if (cellnum > 0) {
            CellConfig.Info[] infos = new CellConfig.Info[cellnum];
            for (int i = 0; i < cellnum; ++i) {
                infos[i] = new CellConfig.Info(i, i);
            }
            return infos;
        }
        return null;
    }
}
