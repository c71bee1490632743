/*
 * Runs a D-pad driven search screen. onCreate finds the views and reads the per-page cell count
 * from SearchCellConfig, and onStart fetches hot keywords and related apps while none are held. A
 * search started from the button, a hot key or the launch intent replaces the result list and
 * rebuilds it as one BasicCellLayout per page, stacked in a ScrollView. Paging follows focus: the
 * up and down handlers look for the matching cell on the neighbouring page and scroll to it, and
 * setPage fills that page's cells from mSearchResultList. mCurrentPage, mPageNum, mCellLayoutList
 * and mSearchResultList are shared by all these paths and are rebuilt together whenever results
 * change.
 */
package com.selnolix.market.v5.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnolix.market.data.Query;
import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.app.AppsCell;
import com.selnolix.market.v5.app.BasicCell;
import com.selnolix.market.v5.app.BasicCellLayout;
import com.selnolix.market.v5.app.OnKeyDirectionListener;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.cell.Cell;
import com.selnolix.market.v5.cell.CellConfig;
import com.selnolix.market.v5.cell.CellPosition;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.search.ISearchCallback;
import com.selnolix.market.v5.data.search.ISearchKeyCallback;
import com.selnolix.market.v5.data.search.SearchKeyRes;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.messagebox.MessageBox;
import com.selnolix.market.v5.wait.WaitView;

import java.util.ArrayList;
import java.util.List;

public class Search extends Activity {
    public static final int MAX_SIZE = 12;
    /**
     * Number of hot key buttons per row. A row closes when it reaches this count, and the column
     * part of each button tag is the key index modulo this value.
     */
    private final int mRow = 4;
    private int mCount = 6;
    private ArrayList<HotKeyButton> mHotKeyList = new ArrayList<HotKeyButton>();
    /**
     * Set by onPause so onResume can tell a return to the screen from the first resume after
     * creation; only that first resume reads a keyword from the launch intent.
     */
    private boolean bPause = false;
    private LinearLayout mSearchResultContainer;
    private ScrollView mScrollView;
    /**
     * Index of the page ScrollToPage last moved to. The up and down handlers read it to find the
     * neighbouring page.
     */
    int mCurrentPage = 0;
    private ArrayList<BasicCellLayout> mCellLayoutList = new ArrayList<BasicCellLayout>();
    private TextView mResultNum;
    private ImageView mMorePage;
    private TextView mPagination;
    private LinearLayout mHotKeyDoor;
    /**
     * Count of result cells to lay out. The starting value is replaced by the result size in each
     * data callback before initCells runs.
     */
    private int mTotalCellNum = 9;
    private int mPageNum = 0;
    /**
     * Cells per result page, the product of the config's X and Y cell counts. Set in
     * initSearchResult and used both as the search request size and to slice results into pages.
     */
    private int mTotal_per_page = 0;
    private View.OnKeyListener mHotkeyKeyListener;
    private View.OnClickListener mHotkeyClickListener;
    /**
     * Number of hot keys passed to Query.searchkey.
     */
    private final int HOTKEY_SIZE = 8;
    private List<CommodityRes> mRelatedAppList;
    private EditText mSearchEdit;
    private Button mSearchBtn;
    private TextView mRelatedAppTitle;
    private SearchRelatedAppLayout mSearchRelatedApp;
    private WaitView mSearchRelatedWait;
    private WaitView mSearchResultWait;
    /**
     * Background bitmap created in initBackground and released in onDestroy.
     */
    private Bitmap bp;
    private SearchCellConfig mCellConfig = null;
    /**
     * Holds the listener of the most recently added page. addCellLayout sets it before initApps,
     * so each AppsCell on that page gets the same listener as its layout.
     */
    private OnKeyDirectionListener mDirectionListener = null;
    /**
     * Results of the last search. Each data callback replaces the list rather than appending to
     * it, and refreshCells slices it per page.
     */
    private List<CommodityRes> mSearchResultList = new ArrayList<CommodityRes>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // initBackground also finds the result wait view, so it has to run before anything shows
        // or hides that view.
        initBackground();
        initSearchInput();
        initRelatedApps();
        // Sets mTotal_per_page, which search requests and the page slicing both read.
        initSearchResult();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Related apps and hot keys are fetched only while none are held. If the callback delivers
        // a null list, the condition stays true and the next onStart asks again.
        if (mRelatedAppList == null || mRelatedAppList.size() == 0) {
            mSearchRelatedWait.setVisibility(View.VISIBLE);
            mSearchRelatedWait.showWaitView();
            Query.searchkey(this, 1, HOTKEY_SIZE, new ISearchKeyCallback() {
                @Override
                public boolean interrupted() {
                    return false;
                }

                @Override
                public void data(final SearchKeyRes keyRes, final List<CommodityRes> relateRes) {
                    // Each callback moves its work onto the UI thread through runOnUiThread
                    // because it changes views.
                    Search.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // 更新UI
                            mSearchRelatedWait.setVisibility(View.GONE);
                            mSearchRelatedWait.clearAnimation();
                            mRelatedAppList = relateRes;
                            if (mRelatedAppList != null) {
                                // Cells are created to match the number of related apps before
                                // their content is filled in.
                                mSearchRelatedApp.initCell(mRelatedAppList.size());
                                mSearchRelatedApp.refreshCell(mRelatedAppList);
                            }
                            // Runs even when relateRes is null; initHotkeys returns early by
                            // itself on a null keyRes.
                            initHotkeys(keyRes);
                        }
                    });
                }

                @Override
                public void error(int ret, final String errDes) {
                    Search.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            MessageBox.CommonTitleMessageBox(Search.this, "", errDes);
                            mSearchRelatedWait.setVisibility(View.GONE);
                            mSearchRelatedWait.clearAnimation();
                        }
                    });
                }

                @Override
                public void png(CacheType type, final String id) {
                    Search.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Passes the id to the related-apps layout so it can redraw the
                            // matching icon.
                            mSearchRelatedApp.refreshCellIcon(id);
                        }
                    });
                }
            });
        }
    }

    protected void test() {
    }

    protected void initSearchResult() {
        mSearchResultContainer = (LinearLayout) findViewById(R.id.container);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mResultNum = (TextView) findViewById(R.id.search_size);
        mMorePage = (ImageView) findViewById(R.id.more_apps);
        mPagination = (TextView) findViewById(R.id.pageNum);

        mCellConfig = SearchCellConfig.getInstance(getApplicationContext());
        // Example: a config 3 cells across and 2 down gives 6 cells per page.
        mTotal_per_page = mCellConfig.getCellXNum() * mCellConfig.getCellYNum();
    }

    private void initCells() {
        // Ceiling division. With 9 results and 6 per page, (9 + 6 - 1) / 6 = 2 pages, and the loop
        // below gives the first page 6 cells and the last 9 - 6 = 3. With no results this is 0 and
        // no layout is added.
        mPageNum = (mTotalCellNum + mTotal_per_page - 1) / mTotal_per_page;
        if (mTotalCellNum > 0) {
            for (int i = 0; i < mPageNum; i++) {
                addCellLayout(
                        (mTotalCellNum - mTotal_per_page * i > mTotal_per_page) ? mTotal_per_page
                                : (mTotalCellNum - mTotal_per_page * i), i);
            }
        }
        // initPage shows the total page count. setPage(0) then overwrites the counter text and
        // fills the first page's cells, or shows 0 of 0 when there are no pages.
        initPage(mPageNum);
        setPage(0);
        setTitle();
        // 第一个获取焦点
        if (mCellLayoutList != null && mCellLayoutList.size() > 0) {
            // The first child of the first page gets focus and is recorded as that layout's focus
            // cell. The up, down and hot key handlers read this recorded cell later.
            BasicCellLayout layout = mCellLayoutList.get(0);
            BasicCell c = (BasicCell) mCellLayoutList.get(0).getChildAt(0);
            layout.setCurrentFocusCell(c);
            c.requestFocus();
        }
    }

    private void initPage(int pagenum) {
        // The more-pages marker shows only when a second page exists. A page count of 0 is
        // displayed as 1.
        if (pagenum > 1) {
            mMorePage.setVisibility(View.VISIBLE);
        } else {
            mMorePage.setVisibility(View.INVISIBLE);
        }
        int i = (pagenum > 0) ? pagenum : 1;
        mPagination.setText(String.format(this.getResources().getString(R.string.page_num),
                1,
                i));
    }

    private void setPage(int pagenum) {
        if (mPageNum > 0) {
            if (pagenum >= 0) {
                // On the last page the marker is hidden because nothing follows.
                if (pagenum + 1 == mPageNum) {
                    mMorePage.setVisibility(View.INVISIBLE);
                } else {
                    mMorePage.setVisibility(View.VISIBLE);
                }
                mPagination.setText(String.format(this.getResources().getString(R.string.page_num),
                        pagenum + 1,
                        mPageNum));
                // Cells are refilled each time a page is shown, including when ScrollToPage
                // returns to a page already visited.
                refreshCells(pagenum);
            }
        } else {
            mMorePage.setVisibility(View.INVISIBLE);
            mPagination.setText(String.format(this.getResources().getString(R.string.page_num),
                    0, 0));
        }

    }

    private void setTitle() {
        // The title is formatted from the result count and the text currently in the input, so it
        // shows whatever the field holds when the results arrive.
        if (mSearchResultList != null) {
            mResultNum.setText(String.format(this.getResources().getString(
                    R.string.search_result_title),
                    mSearchResultList.size(), mSearchEdit.getText().toString()));
        }
    }

    /**
     * Inflates one page container, wires its direction listener and config, and creates its cells.
     * It then sizes the container from dimension resources and appends it to both mCellLayoutList
     * and the scroll container.
     */
    private void addCellLayout(int cellnum, int pagenum) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 将布局加载到动态显示的区域
        View v = inflater.inflate(R.layout.typecelllayout, null);
        BasicCellLayout layout = (BasicCellLayout) v.findViewById(R.id.typecelllayout);
        // A new listener is made for each page. It is stored in the field because initApps passes
        // the field to every AppsCell it creates.
        mDirectionListener = new SearchOnKeyDirectionListener();
        layout.setOnKeyDirectionListener(mDirectionListener);
        layout.setCellConfig(mCellConfig);
        // Cells have to exist before the page is sized and added to the container.
        initApps(cellnum, layout);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.searchcelllayout_width),
                (int) getResources().getDimension(R.dimen.searchcelllayout_height)));
        // Layouts are appended in page order, so the index in mCellLayoutList equals the page
        // number that the paging code passes to get().
        layout.setPageNum(pagenum);
        mCellLayoutList.add(layout);
        mSearchResultContainer.addView(v);
    }

    private void initApps(int num, BasicCellLayout layout) {
        // SearchCellConfig decides the cell positions for this many cells. When it returns null,
        // layout.init is never called and the page gets no cells.
        CellConfig.Info[] info = SearchCellConfig.getCellInfo(num);
        if (info != null) {
            ArrayList<CellPosition> positionlist = mCellConfig.getCellPositionList(info);

            layout.setCellPositionList(positionlist);
            ArrayList<Cell> cellList = new ArrayList<Cell>();
            if (positionlist != null) {
                for (CellPosition p : positionlist) {
                    AppsCell c = new AppsCell(getApplicationContext(), p,
                            mDirectionListener, layout, mCellConfig);
                    cellList.add(c);
                }
            }
            layout.init(cellList);
        }
    }

    /**
     * Handles D-pad moves that leave the edge of a result page. Up and down cross to the
     * neighbouring page and scroll to it, right goes to the related apps, and left does nothing.
     */
    class SearchOnKeyDirectionListener extends OnKeyDirectionListener {

        @Override
        public void OnKeyUp() {
            // Looks in the previous page for the cell in the same column of its bottom row.
            // Returns null on the first page or when no cell matches.
            Cell cell = getUpLayoutCell();
            if (cell != null) {
                cell.requestFocus();
            } else {
                // With no cell above, focus goes to the first hot key, or to the input when there
                // are no hot keys.
                if (mHotKeyList != null && mHotKeyList.size() > 0) {
                    mHotKeyList.get(0).requestFocus();
                } else {
                    mSearchEdit.requestFocus();
                }
            }
            // Scrolls after moving focus. On page 0, ScrollToPage rejects -1, so the view stays
            // where it is.
            ScrollToPage(mCurrentPage - 1);
        }

        @Override
        public void OnKeyLeft() {
        }

        @Override
        public void OnKeyDown() {
            // When the next page has no matching cell, no focus request is made here.
            Cell cell = getDownLayoutCell();
            if (cell != null) {
                cell.requestFocus();
            }
            // The scroll to the next page happens whether or not a cell was found. On the last
            // page, ScrollToPage rejects the index.
            ScrollToPage(mCurrentPage + 1);
        }

        @Override
        public void OnKeyRight() {
            mSearchRelatedApp.setLastCellFocus();
        }

    }

    /**
     * Fills the given page's layout from its slice of mSearchResultList. Nothing happens when
     * there are no results.
     */
    private void refreshCells(int pagenum) {
        if (mSearchResultList != null && mSearchResultList.size() > 0) {
            // End index of this page's slice, capped at the list size. Example: with 9 results and
            // 6 per page, page 1 gives subList(6, 9).
            int i = (pagenum + 1) * mTotal_per_page > mSearchResultList.size() ?
                    mSearchResultList.size()
                            : (pagenum + 1) * mTotal_per_page;
            refreshCells(mSearchResultList
                    .subList(mTotal_per_page * pagenum, i), mCellLayoutList.get(pagenum));
        }
    }

    private void refreshCells(List<CommodityRes> list, BasicCellLayout layout) {
        if (list == null || list.size() == 0 || layout == null) {
            return;
        }
        // 更新显示内容
        ArrayList<Cell> celllist = layout.getCellList();
        if (celllist != null && celllist.size() > 0) {
            // Cells and items are paired by index, up to the shorter of the two lists.
            for (int i = 0; i < celllist.size() && i < list.size(); i++) {
                Cell c = celllist.get(i);
                if (c instanceof AppsCell) {
                    ((AppsCell) c).refreshView(this, list.get(i));
                    // The item is captured per cell, so a click opens the detail screen for the
                    // app shown in that cell. The listener is replaced on each refresh.
                    final CommodityRes res = list.get(i);
                    c.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Framework.showCommodityDetail(Search.this, res.mAppID);
                        }
                    });
                }
            }
        }
    }

    /**
     * Finds the cell to focus when moving up out of the current page.
     */
    private Cell getUpLayoutCell() {
        Cell cell = null;
        if (mCurrentPage > 0) {
            // Needs the focus cell recorded on the current layout. Without one there is no column
            // to match, and null is returned.
            final BasicCellLayout layout = mCellLayoutList.get(mCurrentPage);
            final BasicCellLayout prelayout = mCellLayoutList.get(mCurrentPage - 1);
            Cell c = layout.getCurrentFocusCell();
            if (c != null) {
                CellConfig.Info info = c.mCellPosition.info;
                cell = getUpLayoutCell(info, prelayout);
            }
        }
        return cell;
    }

    private Cell getUpLayoutCell(CellConfig.Info info, BasicCellLayout prelayout) {
        int x_num = mCellConfig.getCellXNum();
        int y_num = mCellConfig.getCellYNum();
        if (prelayout != null && prelayout.getCellList() != null
                && prelayout.getCellList().size() > 0) {
            // Finds the same column in the bottom row of the previous page. With 4 cells across
            // and 2 rows, a start of 1 maps to 1 + (2 - 1) * 4 = 5. Returns null when no cell on
            // that page has this start.
            int start_pre = info.start + (y_num - 1) * x_num;
            for (Cell cell : prelayout.getCellList()) {
                if (cell != null && cell.mCellPosition.info.start == start_pre) {
                    return cell;
                }
            }
            return null;
        }
        return null;
    }

    private Cell getDownLayoutCell() {
        Cell cell = null;
        // Searches only when a later page exists; on the last page null is returned.
        if (mCurrentPage < mPageNum - 1) {
            final BasicCellLayout layout = mCellLayoutList.get(mCurrentPage);
            final BasicCellLayout nextlayout = mCellLayoutList.get(mCurrentPage + 1);
            Cell c = layout.getCurrentFocusCell();
            if (c != null) {
                CellConfig.Info info = c.mCellPosition.info;
                cell = getDownLayoutCell(info, nextlayout);
            }
        }
        return cell;
    }

    private Cell getDownLayoutCell(CellConfig.Info info, BasicCellLayout nextlayout) {
        int x_num = mCellConfig.getCellXNum();
        int y_num = mCellConfig.getCellYNum();
        if (nextlayout != null && nextlayout.getCellList() != null
                && nextlayout.getCellList().size() > 0) {
            // Column of the focused cell, matched against the top row of the next page. With 4
            // across, a start of 6 gives 6 % 4 = 2.
            int start_next = info.start % x_num;
            // If the next page holds too few cells to reach that column, its last cell is used
            // instead. Example: a page of 2 cells for column 2 returns its second cell.
            if (nextlayout.getCellList().size() <= start_next) {
                return nextlayout.getCellList().get(nextlayout.getCellList().size() - 1);
            }
            for (Cell cell : nextlayout.getCellList()) {
                if (cell != null && cell.mCellPosition.info.start == start_next) {
                    return cell;
                }
            }
            return null;
        }
        return null;
    }

    private void ScrollToPage(int num) {
        // Out-of-range pages are ignored, which stops scrolling before the first page and after
        // the last.
        if (num < mPageNum && num >= 0) {
            mCurrentPage = num;
            // The scroll target is the layout's Y position inside the scroll container.
            int y = (int) (mCellLayoutList.get(num).getY());
            mScrollView.smoothScrollTo(0, y);
            // setPage also refills that page's cells and updates the page counter.
            setPage(num);
        }
    }

    /**
     * initBackground.
     */
    protected void initBackground() {
        try {
            mSearchResultWait = (WaitView) findViewById(R.id.search_result_wait);
            // Kept in bp so onDestroy can free it. Any exception in this method is swallowed.
            bp = BitmapTools.getBitmap(this, R.drawable.frame_bg, Bitmap.Config.ARGB_8888);
            LinearLayout lbg = (LinearLayout) findViewById(R.id.rootLayout);
            lbg.setBackgroundDrawable(new BitmapDrawable(getResources(), bp));
        } catch (Exception ex) {
        }
    }

    /**
     * 初始化search输入
     */
    private void initSearchInput() {
        try {
            mSearchEdit = (EditText) findViewById(R.id.search_edit);
            final RelativeLayout inputLayout = (RelativeLayout) findViewById(R.id.input_layout);
            // The input starts with the focused background. The focus listener below switches it
            // to null_bg when focus leaves the input.
            inputLayout.setBackgroundResource(R.drawable.search_item_focus);

            mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // 设置输入状态
                        inputLayout.setBackgroundResource(R.drawable.search_item_focus);
                        mSearchEdit.requestFocus();
                    } else {
                        inputLayout.setBackgroundResource(R.drawable.null_bg);
                    }
                }
            });

            mSearchEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events are handled here. Returning true consumes the key, so
                    // the default focus search does not run.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // 按键方式
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                // 只有存在热门搜索时
                                if (mHotKeyList.size() == 0) {
                                    // Without hot keys, down goes to the first result cell, or
                                    // nowhere when there are no results. The key is consumed
                                    // either way.
                                    if (mSearchResultList.size() > 0) {
                                        BasicCellLayout cellLayout = mCellLayoutList.get(0);
                                        cellLayout.getChildAt(0).requestFocus();
                                    }
                                } else {
                                    mHotKeyList.get(0).requestFocus();
                                }
                                return true;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                mSearchBtn.requestFocus();
                                return true;
                            default:
                                return false;
                        }
                    }
                    return false;
                }
            });

            mSearchBtn = (Button) findViewById(R.id.search_button);
            mSearchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyword = mSearchEdit.getText().toString();
                    // An empty input starts no search and shows no wait view.
                    if (!keyword.equals("")) {
                        mSearchResultWait.setVisibility(View.VISIBLE);
                        mSearchResultWait.showWaitView();
                        search(keyword);
                    }
                }
            });
            mSearchBtn.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // 按键方式
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                // 只有存在热门搜索时
                                if (mHotKeyList.size() == 0) {
                                    if (mSearchResultList.size() > 0) {
                                        BasicCellLayout cellLayout = mCellLayoutList.get(0);
                                        cellLayout.getChildAt(0).requestFocus();
                                    }
                                    return true;
                                }
                                // When hot keys exist, the key is not consumed: this falls through
                                // to return false and the system's focus search picks the next
                                // view.
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                mSearchRelatedApp.setLastCellFocus();
                                return true;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                mSearchEdit.requestFocus();
                                return true;
                            default:
                                return false;
                        }
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
        }
    }

    private void search(String keyword) {
        // Asks for page 1 with one page's worth of results. The reply replaces everything built
        // from the previous search.
        Query.search(this, keyword, 1, mTotal_per_page, new ISearchCallback() {
            @Override
            public boolean interrupted() {
                return false;
            }

            @Override
            public void data(final List<CommodityRes> res) {
                Search.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新UI
                        mSearchResultContainer.removeAllViews();
                        mCellLayoutList.clear();
                        mSearchResultList.clear();
                        mSearchResultWait.setVisibility(View.GONE);
                        mSearchResultWait.clearAnimation();
                        mSearchResultList = res;
                        // initCells reads this count to work out the page count.
                        mTotalCellNum = mSearchResultList.size();
                        setTitle();
                        // Reports the keyword in the input and the result count to the analytics
                        // wrapper.
                        UMeng.SearchResult(Search.this, mSearchEdit.getText().toString(), mTotalCellNum, UMeng.getMarketPackageName(), UMeng.getMarketVersionCode(Search.this));
                        initCells();
                    }
                });
            }

            @Override
            public void error(int ret, final String errDes) {
                Search.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MessageBox.CommonTitleMessageBox(Search.this, "", errDes);
                            mSearchResultWait.setVisibility(View.GONE);
                            mSearchResultWait.clearAnimation();
                        } catch (Exception ex) {
                        }
                    }
                });
            }

            @Override
            public void png(CacheType type, String id) {
            }

        });
    }

    private void initHotkeys(SearchKeyRes keyRes) {
        try {
            mHotKeyDoor = (LinearLayout) findViewById(R.id.search_hotkey_door);
            // 去掉左右边框
            mHotKeyDoor.setClipChildren(false);
            int width = (int) getResources().getDimension(R.dimen.hotkey_width);
            int height = (int) getResources().getDimension(R.dimen.hotkey_height);

            // The clipping setting applies even when there are no keys. A null result stops here,
            // before the removals below, so earlier hot keys stay in place.
            if (keyRes == null) {
                return;
            }
            // a later onStart builds the keys anew: the rows, the list and the listener's row count
            mHotKeyDoor.removeAllViews();
            mHotKeyList.clear();
            mHotkeyKeyListener = null;
            // k counts down the keys left to place, i is the key index, and r counts the rows
            // created so far.
            int k = keyRes.getSize();
            int i = 0;
            int r = 0;
            int padding_right = (int) getResources().getDimension(R.dimen.hotkey_padding_right);
            LinearLayout layout = null;
            LinearLayout.LayoutParams p = null;
            while (k > 0) {
                // 换行
                if (layout == null) {
                    layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    // 去掉左右边框
                    layout.setClipChildren(false);
                    p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Negative top margins pull the rows upward: -10 for the first row and -5 for
                    // each later row.
                    if (r < 1) {
                        p.setMargins(0, -10, 0, 0);
                    } else {
                        p.setMargins(0, -5, 0, 0);
                    }
                    layout.setLayoutParams(p);
                    mHotKeyDoor.addView(layout);
                    // r is raised when a row is created, before its buttons are tagged, so row
                    // numbers in tags start at 1. For example, six keys get the tags 10, 11, 12,
                    // 13, 20 and 21.
                    r++;
                }
                HotKeyButton hotkey = new HotKeyButton(this);
                hotkey.setDrawingCacheEnabled(true);
                hotkey.setText(keyRes.get(i).mKeyWord);
                // tag holds row and column as two digits
                hotkey.setTag(r + "" + i % mRow);
                p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                p.setMargins(0, 0, -5, 0);
                hotkey.setLayoutParams(p);
                layout.addView(hotkey);
                mHotKeyList.add(hotkey);
                i++;
                k--;
                // A row closes after mRow buttons, so the column i % mRow stays in step with the
                // row.
                if (layout != null && layout.getChildCount() == mRow) {
                    layout = null;
                }
            }
            // 设置监听
            for (HotKeyButton hb : mHotKeyList) {
                hb.setOnClickListener(getHotkeyClickListener());
                // The listener is built once per set of keys and cached, so rowMax and rowTotal
                // are fixed by the first call. Here they are mRow and the final row count.
                hb.setOnKeyListener(getHotKeyOnKeyListener(mRow, r));
            }
        } catch (Exception ex) {
        }
    }

    private View.OnKeyListener getHotKeyOnKeyListener(final int rowMax, final int rowTotal) {
        if (mHotkeyKeyListener == null) {
            mHotkeyKeyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Row and column are read back one character each, so this parsing expects
                        // single-digit rows and columns.
                        String cur_tag = ((HotKeyButton) v).getTag();
                        int row = Integer.parseInt(cur_tag.substring(0, 1));
                        int col = Integer.parseInt(cur_tag.substring(1, 2));
                        // 按键方式
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                int next_row = 0;
                                int next_col = 0;
                                // 寻找下一行对应位置
                                HotKeyButton next = null;
                                // Scans all keys for the one directly below: the next row, same
                                // column.
                                for (HotKeyButton bt : mHotKeyList) {
                                    String next_tag = bt.getTag().toString();
                                    next_row = Integer.parseInt(next_tag.substring(0, 1));
                                    next_col = Integer.parseInt(next_tag.substring(1, 2));
                                    if (next_row == row + 1 && col == next_col) {
                                        next = bt;
                                        break;
                                    }
                                }
                                if (next != null) {
                                    next.requestFocus();
                                } else {
                                    // Rows in tags start at 1, so rowTotal - 1 is the
                                    // second-to-last row. With six keys in rows 1 and 2, down from
                                    // tag 12 finds no 22 and jumps to the last key, 21, while down
                                    // from row 2 goes on to the results.
                                    if (row == rowTotal - 1) {
                                        mHotKeyList.get(mHotKeyList.size() - 1).requestFocus();
                                        return true;
                                    } else {
                                        // With no results, the key is consumed and focus stays on
                                        // the hot key.
                                        if (mSearchResultList.size() == 0) {
                                            return true;
                                        }
                                        // 获取focus节点
                                        if (mCellLayoutList != null && mCellLayoutList.size() > 0) {
                                            BasicCellLayout layout = mCellLayoutList.get(0);
                                            // Returns to the cell last focused on the first page,
                                            // or to that page's first child if none was recorded.
                                            BasicCell c = layout.getCurrentFocusCell();
                                            if (c != null) {
                                                c.requestFocus();
                                            } else {
                                                layout.getChildAt(0).requestFocus();
                                            }
                                        }
                                    }
                                }
                                return true;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                // Right from the last column moves to the related apps. From any
                                // other column the case falls through to default, returns false
                                // and lets the system move focus.
                                int lastCol = rowMax - 1;
                                if (col == lastCol) {
                                    mSearchRelatedApp.setLastCellFocus();
                                    return true;
                                }
                            default:
                                return false;
                        }
                    }
                    return false;
                }
            };
        }
        return mHotkeyKeyListener;
    }

    private View.OnClickListener getHotkeyClickListener() {
        // A single click listener is shared by all hot keys and built only once.
        if (mHotkeyClickListener == null) {
            mHotkeyClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String key = ((HotKeyButton) v).getText();
                        // The key's text goes into the input first, so the title set when results
                        // arrive shows this keyword.
                        mSearchEdit.setText(key);
                        String keyword = mSearchEdit.getText().toString();
                        if (!keyword.equals("")) {
                            mSearchResultWait.setVisibility(View.VISIBLE);
                            mSearchResultWait.showWaitView();
                            // Uses the same request and result handling as search(), except that
                            // the analytics call uses the key text and an error only hides the
                            // wait view, with no message box.
                            Query.search(Search.this, keyword, 1, mTotal_per_page,
                                    new ISearchCallback() {
                                        @Override
                                        public boolean interrupted() {
                                            return false;
                                        }

                                        @Override
                                        public void data(final List<CommodityRes> res) {
                                            Search.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 更新UI
                                                    mSearchResultContainer.removeAllViews();
                                                    mCellLayoutList.clear();
                                                    mSearchResultList.clear();
                                                    mSearchResultWait.setVisibility(View.GONE);
                                                    mSearchResultWait.clearAnimation();
                                                    mSearchResultList = res;
                                                    mTotalCellNum = mSearchResultList.size();
                                                    setTitle();
                                                    UMeng.SearchResult(Search.this, key, mTotalCellNum, UMeng.getMarketPackageName(), UMeng.getMarketVersionCode(Search.this));
                                                    initCells();
                                                }
                                            });
                                        }

                                        @Override
                                        public void error(int ret, final String errDes) {
                                            Search.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    mSearchResultWait.setVisibility(View.GONE);
                                                    mSearchResultWait.clearAnimation();
                                                }
                                            });

                                        }

                                        @Override
                                        public void png(CacheType type, String id) {
                                        }

                                    });
                        }
                    } catch (Exception ex) {
                    }
                }
            };
        }
        return mHotkeyClickListener;
    }

    private void initRelatedApps() {
        mRelatedAppTitle = (TextView) findViewById(R.id.recommend_title);
        mSearchRelatedApp = (SearchRelatedAppLayout) findViewById(R.id.recommend_apps);
        mSearchRelatedWait = (WaitView) findViewById(R.id.search_related_wait);
        // Receives D-pad moves that leave the related-apps panel. Only left is acted on.
        mSearchRelatedApp.setDirectionListener(new OnKeyDirectionListener() {

            @Override
            public void OnKeyUp() {
            }

            @Override
            public void OnKeyRight() {

            }

            @Override
            public void OnKeyLeft() {
                // leaving the first column goes to the search input
                int lastFocus = mSearchRelatedApp.mFocusPosition;
                int row = mSearchRelatedApp.mRowTotal;
                // Example: with mRowTotal 3, focus positions 0, 3 and 6 leave remainder 0 and go
                // to the input. Any position also goes to the input while no result pages exist.
                if (lastFocus % row == 0 || mCellLayoutList == null
                        || mCellLayoutList.size() <= 0) {
                    mSearchEdit.requestFocus();
                } else {
                    // Otherwise focus goes to the focused cell of the page in view. If there is
                    // none, it goes to the last hot key, and failing that to the input.
                    BasicCellLayout layout = mCellLayoutList.get(mCurrentPage);
                    Cell cell = layout.getCurrentFocusCell();
                    if (cell != null) {
                        cell.requestFocus();
                    } else {
                        if (mHotKeyList != null && mHotKeyList.size() > 0) {
                            mHotKeyList.get(mHotKeyList.size() - 1).requestFocus();
                        } else {
                            mSearchEdit.requestFocus();
                        }
                    }
                }
            }

            @Override
            public void OnKeyDown() {

            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down closes the screen and consumes the event. All other keys go through
        // normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            getCurrentFocus();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    this.finish();
                    return true;

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapTools.free(bp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registers this screen as the framework's current activity on every resume. A failure
            // here is ignored.
            Framework.getFramework().setCurrentActivity(this);
        } catch (Exception ignore) {
        }
        // Only the first resume after creation reads the launch intent; a resume after a pause
        // just clears the flag.
        if (bPause) {
            bPause = false;
        } else {
            try {
                String ret[] = new String[2];
                // checkBootMode fills ret, and for the KEY boot type ret[0] holds the keyword.
                BootType bootType = Bootmode.checkBootMode(getIntent(), ret);
                switch (bootType) {
                    case KEY:
                        String keyword = ret[0];
                        // A null or empty keyword starts nothing. Otherwise the input is filled
                        // before the search so the result title shows the keyword.
                        if (!(
                                keyword == null ||
                                        keyword.equals(""))) {
                            mSearchResultWait.setVisibility(View.VISIBLE);
                            mSearchResultWait.showWaitView();
                            mSearchEdit.setText(keyword);
                            search(keyword);
                        }
                        break;
                    default:
                }
            } catch (Exception ex) {
            }
        }

    }

}
