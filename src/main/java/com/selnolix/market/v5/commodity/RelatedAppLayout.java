/*
 * Shows a vertical, scrolling list of commodity cells split into pages of mRowTotal cells, and
 * tracks which cell and page have focus. initCell computes a CellPosition for each index, creates
 * one CommodityCell per position and passes the list to addCell. addCell starts a new FrameLayout
 * page every mRowTotal cells and appends it to the container inside the ScrollView. Up and down
 * keys move mFocusPosition one cell at a time, and nextPage or prePage adjust mCurPage when focus
 * crosses a page edge; left and right keys go to the direction listener when one is set.
 * initCell(int) has to run before refreshCell, which reads mCount and mCellList.
 */
package com.selnolix.market.v5.commodity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.app.OnKeyDirectionListener;
import com.selnolix.market.v5.cell.CellPosition;
import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.CategoryType;
import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关应用布局
 */
public class RelatedAppLayout extends FrameLayout {
    protected Context mContext = null;
    protected CategoryRes mCategoryRes;
    protected FrameLayout mRoot;
    /**
     * One position per cell, at the same index as its cell in mCellList; each initCell call builds
     * the list anew.
     */
    protected ArrayList<CellPosition> mCellPositionList = null; // 单元位置
                                                                // 列表
    protected ArrayList<CommodityCell> mCellList = null; // 单元列表
    /**
     * One FrameLayout per group of mRowTotal cells, in container order; pages pile up across
     * initCell calls until clearCells empties the list.
     */
    protected ArrayList<FrameLayout> mPageList = null; // 页面列表
    protected int mCellWidth = 0;
    protected int mCellHeight = 0;
    protected int mCellPadding_X = 0;
    protected int mCellPadding_Y = 0;
    public int mRowTotal = 4; // 行的总数
    /**
     * Number of cells made by initCell(int); refreshCell loops up to this count.
     */
    protected int mCount = 0;
    /**
     * Set by setSize, rounded up from the cell count; mCurPage runs from 1 to this value.
     */
    protected int mPageCount = 1; // 页数
    protected int mCurPage = 1; // 当前页
    /**
     * Index into mCellList of the focused cell; RelatedCommodityFragment reads it with mRowTotal
     * to decide where a left key sends focus.
     */
    public int mFocusPosition = 0; // 焦点
    protected ScrollView mScrollParent;
    protected LinearLayout mContainer;

    protected OnKeyDirectionListener mDirectionListener;
    protected ICallBack mICallBack;

    /**
     * RelatedCommodityFragment supplies its host activity as this callback; the layout only stores
     * it and returns it from getCallBack.
     */
    public interface ICallBack {
        public void showSelectedAppDetail(CommodityCell cell);
    }

    public RelatedAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // inflate with a non-null root attaches the layout to this view and returns that root, so
        // mRoot is this layout itself.
        mRoot = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.related_applayout, this);
        // initUI looks up the inflated children, so it has to follow the inflate.
        initUI();
    }

    public RelatedAppLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mRoot = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.related_applayout, this);
        initUI();
    }

    private void initUI() {
        mScrollParent = (ScrollView) findViewById(R.id.scrollParent);
        mContainer = (LinearLayout) findViewById(R.id.container);
        // 获得单元大小
        mCellWidth = (int) getResources().getDimension(R.dimen.commodity_cell_width);
        mCellHeight = (int) getResources().getDimension(R.dimen.commodity_cell_height);
        mCellPadding_X = (int) getResources().getDimension(R.dimen.commodity_cell_padding_x);
        mCellPadding_Y = (int) getResources().getDimension(R.dimen.commodity_cell_padding_y);
    }

    /**
     * 初始化回调
     * 
     * @param callback
     */
    public void setCallBack(ICallBack callback) {
        mICallBack = callback;
    }

    /**
     * 设置方向监听器
     * 
     * @param l
     */
    public void setDirectionListener(OnKeyDirectionListener l) {
        mDirectionListener = l;
    }

    /**
     * 获得回调
     * 
     * @return
     */
    public ICallBack getCallBack() {
        return mICallBack;
    }

    /**
     * 增加单元
     * 
     * @param list
     */
    protected void addCell(ArrayList<CommodityCell> list) {
        // A null list adds nothing. Index 0 always opens a page, so layout is set before any cell
        // reaches the else branch.
        if (list != null) {
            FrameLayout layout = null;
            for (int i = 0; i < list.size(); i++) {
                CommodityCell cell = list.get(i);
                // Cell i lands on page i / mRowTotal; with 4 rows, cells 0–3 fill the first page
                // and cell 4 opens the second.
                if (i % mRowTotal == 0) {
                    layout = new FrameLayout(mContext);
                    // Each page is getPageLength tall, so cells placed at their CellPosition
                    // offsets fit inside it.
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPageLength()));
                    layout.addView(cell);
                    mContainer.addView(layout);
                    if (mPageList == null) {
                        mPageList = new ArrayList<FrameLayout>();
                        mPageList.add(layout);
                    } else {
                        mPageList.add(layout);
                    }
                } else {
                    layout.addView(cell);
                }
            }
        }

    }

    public void initCell(int num) {
        // 设置大小
        setSize(num);
        mCount = num;
        // 布局单元位置
        mCellPositionList = new ArrayList<CellPosition>();
        for (int i = 0; i < num; i++) {
            CellPosition p = new CellPosition();
            p.cell_width = mCellWidth;
            p.cell_height = mCellHeight;
            p.cell_x = mCellPadding_X;
            // Y offset inside the page is the row (i % mRowTotal) times cell height plus gap, plus
            // one top gap; with height 100 and gap 10, i = 5 is row 1 and y = 1*110+10 = 120.
            // Every cell gets the same X gap.
            p.cell_y = (i % mRowTotal) * (mCellHeight + mCellPadding_Y) + mCellPadding_Y;
            mCellPositionList.add(p);
        }
        // 创建单元
        mCellList = new ArrayList<CommodityCell>();
        if (mCellPositionList.size() > 0) {
            for (int i = 0; i < mCellPositionList.size(); i++) {
                CellPosition p = mCellPositionList.get(i);
                CommodityCell c = new CommodityCell(mContext, this, p, i);
                mCellList.add(c);
            }
        }
        // addCell appends pages without removing earlier ones, so a second initCell without
        // clearCells leaves the old pages in the container.
        addCell(mCellList);

    }

    /**
     * 初始化单元
     * 
     * @param res
     */
    private void initCell(CategoryRes res) {
        // 设置大小
        setSize(res.getSize());
        // 布局单元位置
        mCellPositionList = new ArrayList<CellPosition>();
        // Same layout as initCell(int), but the count comes from res and each cell is built with
        // res.getCommodity(i); mCount is not set on this path.
        for (int i = 0; i < res.getSize(); i++) {
            CellPosition p = new CellPosition();
            p.cell_width = mCellWidth;
            p.cell_height = mCellHeight;
            p.cell_x = mCellPadding_X;
            p.cell_y = (i % mRowTotal) * (mCellHeight + mCellPadding_Y) + mCellPadding_Y;
            mCellPositionList.add(p);
        }
        // 创建单元
        mCellList = new ArrayList<CommodityCell>();
        if (mCellPositionList.size() > 0) {
            for (int i = 0; i < mCellPositionList.size(); i++) {
                CellPosition p = mCellPositionList.get(i);
                CommodityCell c = new CommodityCell(mContext, this, p, res.getCommodity(i), i);
                mCellList.add(c);
            }
        }
        addCell(mCellList);
    }

    /**
     * 刷新单元
     * 
     * @param res
     */
    public void refreshCell(List<CommodityRes> res) {
        try {
            // Cells 0..mCount-1 get the entry of res at the same index. If res holds fewer than
            // mCount entries, the IndexOutOfBoundsException from res.get is caught and printed,
            // leaving the earlier cells refreshed and the rest unchanged.
            if (res != null && mCellList != null && mCellList.size() > 0) {
                for (int i = 0; i < mCount; i++) {
                    mCellList.get(i).refreshView(res.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshCellIcon(String id) {
        // Every cell whose commodity app ID equals id updates its icon, so duplicate IDs are all
        // updated.
        if (mCellList != null) {
            for (CommodityCell cell : mCellList) {
                if (cell.getCommodity().mAppID.equals(id)) {
                    cell.setIconImage(id);
                }
            }
        }
    }

    /**
     * 清除单元
     */
    public void clearCells() {
        // Empties each page and then the container. mCellList, mCellPositionList and
        // mFocusPosition keep their values, so recycle can still reach the cells.
        if (mPageList != null) {
            for (FrameLayout layout : mPageList) {
                layout.removeAllViews();
            }
            mPageList.clear();
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    /**
     * 回收
     */
    public void recycle() {
        if (mCellList != null && mCellList.size() > 0) {
            for (CommodityCell cell : mCellList) {
                cell.recycleIcon();
            }
            // System.gc only asks the runtime for a collection.
            System.gc();
        }
    }

    /**
     * 设置大小
     * 
     * @param num
     */
    private void setSize(int num) {
        // Rounds up: 9 cells with 4 rows give 9/4+1 = 3 pages, 8 cells give 2 and 0 cells give 0.
        mPageCount = num % mRowTotal == 0 ? num / mRowTotal : num / mRowTotal + 1;
        // Places the scroll view at the top left, with its bottom edge at the height in
        // related_app_list_scroll_height.
        mScrollParent.layout(0, 0, -1, (int) mContext.getResources().getDimension(R.dimen.related_app_list_scroll_height));
    }

    /**
     * 获得当前页
     * 
     * @return
     */
    public int getCurPage() {
        return mCurPage;
    }

    /**
     * 下一页
     */
    public void nextPage() {
        // Runs after a down key has moved focus. Landing on the first cell of a page (a nonzero
        // multiple of mRowTotal) means focus entered the next page; e.g. 3 to 4 moves page 1 to 2.
        // mCurPage never passes mPageCount.
        if (mFocusPosition % mRowTotal == 0 && mFocusPosition > 0 && mFocusPosition < getCellSize()) {
            if (mCurPage < mPageCount) {
                mCurPage++;
            }
        }
    }

    public void prePage() {
        // Runs after an up key. Landing on the last cell of a page ((n+1) divisible by mRowTotal)
        // means focus went back a page; e.g. 4 to 3 moves page 2 to 1. mCurPage never drops below
        // 1.
        if (mFocusPosition != 0 && (mFocusPosition + 1) % mRowTotal == 0 && mFocusPosition > 0) {
            if (mCurPage > 1) {
                mCurPage--;
            }
        }
    }

    /**
     * 获得页面的长度
     * 
     * @return
     */
    private int getPageLength() {
        // Page height is mRowTotal cells, each with its gap, plus the top gap: with height 100 and
        // gap 10, 4*110+10 = 450.
        return mRowTotal * (mCellHeight + mCellPadding_Y) + mCellPadding_Y;
    }

    /**
     * 获得滚动的长度
     * 
     * @return
     */
    public int getScrollLength() {
        // One page of cells without the extra top gap, 440 in the same example.
        return mRowTotal * (mCellHeight + mCellPadding_Y);
    }

    /**
     * 获得指定位置单元位置
     * 
     * @param i
     * @return
     */
    public CellPosition getCellPositionAt(int i) {
        // A negative or out-of-range index, or no positions yet, gives null.
        return mCellPositionList != null && i > -1 && i < mCellPositionList.size() ? mCellPositionList.get(i) : null;
    }

    /**
     * 获得指定位置的单元
     * 
     * @param i
     * @return
     */
    public CommodityCell getCellAt(int i) {
        return mCellList != null && i > -1 && i < mCellList.size() ? mCellList.get(i) : null;
    }

    /**
     * 获得单元的宽度
     * 
     * @return
     */
    public int getCellWidth() {
        return mCellWidth;
    }

    /**
     * 设置单元的宽度
     * 
     * @param mCellWidth
     */
    public void setCellWidth(int mCellWidth) {
        this.mCellWidth = mCellWidth;
    }

    /**
     * 获得单元的高度
     * 
     * @return
     */
    public int getCellHeight() {
        return mCellHeight;
    }

    /**
     * 设置单元的高度
     * 
     * @param mCellHeight
     */
    public void setCellHeight(int mCellHeight) {
        this.mCellHeight = mCellHeight;
    }

    /**
     * 获得单元的个数
     * 
     * @return
     */
    public int getCellSize() {
        // 0 before any initCell call.
        return mCellList != null ? mCellList.size() : 0;
    }

    protected CategoryRes test() {
        // Replaces mCategoryRes with a new leaf category; createTestCommodity writes into it, so
        // this has to run first.
        mCategoryRes = new CategoryRes("", CategoryType.Leaf);
        return mCategoryRes;
    }

    private void createTestCommodity(int num) {
        // Fills a commodity with fixed sample values, with num appended to the name, version, date
        // and ID, and adds it to mCategoryRes.
        CommodityRes commodity = new CommodityRes();
        commodity.mAppName = "语音精灵4." + num + "///////////////////////";
        commodity.mGrade = 100;
        commodity.mCount = 40;
        commodity.mPrice = 0;
        commodity.mAuthor = "科大讯飞";
        commodity.mUpgradeType = "娱乐休闲";
        commodity.mDownloadNum = 100;
        commodity.mVersionName = "4.6.1" + num;
        commodity.mUpdateDate = "2015/04/0" + num;
        commodity.mSize = 36;
        commodity.mDescription = "一款强大的语音软件一款强大的语音软件";
        commodity.mPackageName = "com.iflytek.xiri";
        commodity.mAppID = "11" + num;
        mCategoryRes.putCommodity(commodity);
    }

    /**
     * 滚动到指定页
     * 
     * @param pageNum
     */
    public void scrollTo(int pageNum) {
        // pageNum is a 0-based index into mPageList, while mCurPage counts from 1; values out of
        // range do nothing. Scrolls smoothly to the page's Y in the container.
        if (pageNum >= 0 && pageNum < mPageCount) {
            int y = (int) mPageList.get(pageNum).getY();
            mScrollParent.smoothScrollTo(0, y);
        }
    }

    /* 自定义按键方向监听事件分发 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up and down presses return true even when focus cannot move, e.g. up at cell 0.
        boolean bool = true;
        // Key releases and other actions go to the normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            View focus = null;
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mFocusPosition > 0) {
                    if (mFocusPosition > 0) {
                        // The index changes before prePage runs, because prePage tests the new
                        // index.
                        mFocusPosition--;
                        focus = getCellAt(mFocusPosition);
                    }
                    prePage();
                    if (focus != null) {
                        focus.requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Nothing happens at the last cell. With no cells, size-1 is -1: the outer test
                // passes, the inner one fails and focus stays at 0.
                if (mFocusPosition != getCellSize() - 1) {
                    if (mFocusPosition < getCellSize() - 1) {
                        mFocusPosition++;
                        focus = getCellAt(mFocusPosition);
                    }
                    nextPage();
                    if (focus != null) {
                        focus.requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right are consumed when a listener is set; without one they go to the
                // normal dispatch.
                if (mDirectionListener != null) {
                    mDirectionListener.OnKeyLeft();
                } else {
                    bool = super.dispatchKeyEvent(event);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mDirectionListener != null) {
                    mDirectionListener.OnKeyRight();
                } else {
                    bool = super.dispatchKeyEvent(event);
                }
                break;
            default:
                bool = super.dispatchKeyEvent(event);
                break;
            }
        } else {
            bool = super.dispatchKeyEvent(event);
        }
        return bool;
    }

    /**
     * 设置最后一个单元获得焦点
     */
    public void setLastCellFocus() {
        // Clamps the stored index to 0..getCellSize()-1 and refocuses that cell. With no cells
        // this sets -1, getCellAt returns null and no cell gets focus.
        if (mFocusPosition < 0) {
            mFocusPosition = 0;
        } else if (mFocusPosition > getCellSize() - 1) {
            mFocusPosition = getCellSize() - 1;
        }
        CommodityCell c = getCellAt(mFocusPosition);
        if (c != null) {
            c.requestFocus();
        }
    }

}
