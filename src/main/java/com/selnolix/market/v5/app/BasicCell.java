/*
 * Base grid cell that turns D-pad key presses into focus moves. On focus gain it tells its parent
 * layout which cell is current. On a key-down, it checks whether the cell sits on that edge of the
 * grid, as decided by the CellConfig or, for down and right, also by the parent layout. At an edge
 * it hands the key to the OnKeyDirectionListener. Otherwise CellFinder picks the next clickable
 * view in that direction inside the same parent, and that view gets focus. onKey returns true only
 * when the key is handled this way.
 */
package com.selnolix.market.v5.app;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.cell.Cell;
import com.selnolix.market.v5.cell.CellConfig;
import com.selnolix.market.v5.cell.CellFinder;
import com.selnolix.market.v5.cell.CellPosition;

public class BasicCell extends Cell {
    /**
     * Receives keys that leave the grid; when null, an edge key is not consumed and onKey returns
     * false.
     */
    private OnKeyDirectionListener mDirectionListener;
    /**
     * Told about each focus gain and asked whether this cell is on the bottom or right edge; both
     * uses allow null.
     */
    private BasicCellLayout mParent = null;

    public BasicCell(Context context, CellPosition position, OnKeyDirectionListener listener, BasicCellLayout parent, CellConfig config) {
        super(context, position, config);
        this.mDirectionListener = listener;
        this.mParent = parent;
        // Set default state image
        mRoot.setBackgroundResource(R.drawable.typecell_unf);
        // 将mImage从mRoot上移除
        mRoot.removeView(mImage);
    }

    /**
     * Clicks do nothing at this level.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * when the cell go into focus, the BasicCellLayout is told which cell has focus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus loss does not clear the parent's record, so getCurrentFocusCell keeps returning
        // the last cell that had focus.
        if (hasFocus&&mParent != null) {
            mParent.setCurrentFocusCell(this);
        }
        super.onFocusChange(v, hasFocus);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Key-up events return false at once, so each press is acted on only once, on its down
        // event.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        View next = null;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            // The top and left edges are decided by the config alone; the bottom and right checks
            // below also ask the parent layout.
            if (mCellConfig != null && mCellConfig.isTopCell(mCellPosition.info)) {
                if (null != mDirectionListener) {
                    mDirectionListener.OnKeyUp();
                    return true;
                }
            } else {
                // The search runs among the siblings in v's parent, so v must sit inside a
                // ViewGroup.
                next = CellFinder.getInstance().findNextClickable((ViewGroup) v.getParent(), v, FOCUS_UP);
                if (next != null) {
                    next.requestFocus();
                    return true;
                }
            }
            break;

        case KeyEvent.KEYCODE_DPAD_DOWN:
            // The cell counts as bottom-edge if either the config or the parent layout says so.
            if ((mCellConfig != null && mCellConfig.isBottomCell(mCellPosition.info)) || (mParent != null && mParent.isBottomCell(mCellPosition))) {
                if (null != mDirectionListener) {
                    mDirectionListener.OnKeyDown();
                    return true;
                }
            } else {
                next = CellFinder.getInstance().findNextClickable((ViewGroup) v.getParent(), v, FOCUS_DOWN);
                if (next != null) {
                    next.requestFocus();
                    return true;
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (mCellConfig != null && mCellConfig.isLeftCell(mCellPosition.info)) {
                if (null != mDirectionListener) {
                    mDirectionListener.OnKeyLeft();
                    return true;
                }
            } else {
                next = CellFinder.getInstance().findNextClickable((ViewGroup) v.getParent(), v, FOCUS_LEFT);
                if (next != null) {
                    next.requestFocus();
                    return true;
                }
            }
            break;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if ((mCellConfig != null && mCellConfig.isRightCell(mCellPosition.info)) || (mParent != null && mParent.isRightCell(mCellPosition))) {
                if (null != mDirectionListener) {
                    mDirectionListener.OnKeyRight();
                    return true;
                }
            } else {
                next = CellFinder.getInstance().findNextClickable((ViewGroup) v.getParent(), v, FOCUS_RIGHT);
                if (next != null) {
                    next.requestFocus();
                    return true;
                }
            }
            break;
        }
        // Reached for other keys, for an edge with no listener, and when no next clickable view
        // exists.
        return false;
    }

    /**
     * Get page num
     * 
     * @return the parent layout's page number, or -1 if the parent is not a BasicCellLayout
     */
    private int getPageNum() {
        int pageNum = -1;
        if (getParent() instanceof BasicCellLayout) {
            BasicCellLayout layout = (BasicCellLayout) getParent();
            pageNum = layout.getPageNum();
        }
        return pageNum;
    }

}
