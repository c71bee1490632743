/*
 * A page of grid cells that keeps its page number and the BasicCell that last gained focus, which
 * each BasicCell reports from onFocusChange. init takes the page's cell list and adds the cells,
 * and requestChildFocus moves focus to a cell by its position in that list.
 */
package com.selnolix.market.v5.app;

import android.content.Context;
import android.util.AttributeSet;

import com.selnolix.market.v5.cell.Cell;
import com.selnolix.market.v5.cell.CellLayout;

import java.util.ArrayList;

public class BasicCellLayout extends CellLayout {
    /**
     * Set by BasicCell when it gains focus and never cleared on blur.
     */
    private BasicCell mCurrentCell = null;
    protected TypeCellConfig mCellConfig = null;

    /**
     * Stays -1 until setPageNum is called.
     */
    private int mPageNum = -1;

    // listener
    private OnKeyDirectionListener mDirectionListener;

    public BasicCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public BasicCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * A null list is ignored and keeps the current cells; a non-null list replaces the stored list
     * and its cells are added.
     */
    public void init(ArrayList<Cell> cellList) {
        if (cellList != null) {
            mCellList = cellList;
            addCell(mCellList);
        }
    }

    /**
     * request focus on the cell at the given index
     */
    public void requestChildFocus(int index) {
        // An index at or past the list size does nothing.
        if (mCellList != null && mCellList.size() > index) {
            mCellList.get(index).requestFocus();
        }
    }

    public void setPageNum(int num) {
        mPageNum = num;
    }

    public int getPageNum() {
        return mPageNum;
    }

    public void setOnKeyDirectionListener(OnKeyDirectionListener l) {
        mDirectionListener = l;
    }

    public void setCurrentFocusCell(BasicCell cell){
        mCurrentCell = cell;
    }

    public BasicCell getCurrentFocusCell(){
        return mCurrentCell;
    }
}
