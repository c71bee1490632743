/*
 * Shows the apps of one category as vertically stacked pages of focusable cells, moved through
 * with up and down keys. onCreate works out the page size from the cell grid and asks for the
 * first page. Its reply supplies the total count, from which initCells builds one cell layout, and
 * one page icon when there are several pages, for each page. Every page change, including the
 * first, requests that page's items again and fills its cells, wiring each cell to open the item's
 * detail. A page index means the same in mCurrentPage, in mCellLayoutList positions and in
 * mPageNumList positions.
 */
package com.selnolix.market.v5.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnolix.market.data.Query;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.cell.Cell;
import com.selnolix.market.v5.cell.CellConfig;
import com.selnolix.market.v5.cell.CellPosition;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.ICommoditySummaryCallback;
import com.selnolix.market.v5.frame.Framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppsActivity extends Activity {
    private LinearLayout mRoot = null;
    private LinearLayout mPageNumLayout = null;
    private ScrollView mScrollView = null;
    private TextView mTitle = null;
    private TextView mAppsNum = null;
    /**
     * Holds one layout per page in page order, so index i is page i; navigation, scrolling and
     * refresh all rely on this.
     */
    private ArrayList<BasicCellLayout> mCellLayoutList = new ArrayList<>();
    /**
     * Total item count; the starting value is replaced by the server's total before any page is
     * built.
     */
    private int mTotalTypeNum = 60;
    private int mPageNum = 0;
    /**
     * Cells per page, columns times rows of the cell grid; also the page size sent with each
     * query.
     */
    private int mTotal_per_page = 0;
    private TypeCellConfig mCellConfig = null;
    /**
     * Replaced by a fresh listener for every page added, just before that page's cells are created
     * with it.
     */
    private OnKeyDirectionListener mDirectionListener = null;
    private ArrayList<ImageView> mPageNumList = new ArrayList<>();
    private String mId = null;
    /**
     * Background bitmap kept so onDestroy can recycle it.
     */
    private Bitmap bp = null;
    private int mCurrentPage = 0;
    private List<CommodityRes> mTypeDatalist = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps);
        // A failure loading the background is swallowed so the activity still opens without it.
        try {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame);
            this.bp = BitmapTools.getBitmap(this, R.drawable.frame_bg);
            frameLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), this.bp));
        } catch (Exception e) {
        }
        this.mRoot = (LinearLayout) findViewById(R.id.root);
        this.mPageNumLayout = (LinearLayout) findViewById(R.id.pagenum_layout);
        this.mScrollView = (ScrollView) findViewById(R.id.scrollview);
        this.mTitle = (TextView) findViewById(R.id.app_title);
        this.mAppsNum = (TextView) findViewById(R.id.app_num);
        this.mCellConfig = TypeCellConfig.getInstance(getApplicationContext());
        // Must be set before startLoading, which uses it as the query page size; e.g. a 4 by 3
        // grid gives 12.
        this.mTotal_per_page = this.mCellConfig.getCellXNum() * this.mCellConfig.getCellYNum();
        startLoading();
    }

    /**
     * Inflates one page, gives it its cells and listener, sizes it from dimension resources and
     * appends it to both mCellLayoutList and mRoot, so calls must come in page order.
     */
    private void addCellLayout(int cellnum, int pagenum) {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.typecelllayout, null);
        BasicCellLayout layout = (BasicCellLayout) view.findViewById(R.id.typecelllayout);
        // The listener has to exist before init, because init hands mDirectionListener to every
        // cell it creates.
        this.mDirectionListener = new TypeOnKeyDirectionListener();
        layout.setOnKeyDirectionListener(this.mDirectionListener);
        layout.setCellConfig(this.mCellConfig);
        init(cellnum, layout);
        view.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.typecelllayout_width), (int) getResources().getDimension(R.dimen.typecelllayout_height)));
        layout.setPageNum(pagenum);
        this.mCellLayoutList.add(layout);
        this.mRoot.addView(view);
    }

    /**
     * Moves focus between pages; left and right do nothing here.
     */
    class TypeOnKeyDirectionListener extends OnKeyDirectionListener {

        @Override
        public void OnKeyLeft() {
        }

        @Override
        public void OnKeyRight() {
        }

        @Override
        public void OnKeyUp() {
            // On the first page no cell is found and ScrollToPage ignores -1, so the key does
            // nothing there.
            Cell cell = AppsActivity.this.getUpLayoutCell();
            if (cell != null) {
                cell.requestFocus();
            }
            AppsActivity.this.ScrollToPage(AppsActivity.this.mCurrentPage - 1);
        }

        @Override
        public void OnKeyDown() {
            // On the last page no cell is found and ScrollToPage ignores the out-of-range index.
            Cell cell = AppsActivity.this.getDownLayoutCell();
            if (cell != null) {
                cell.requestFocus();
            }
            AppsActivity.this.ScrollToPage(AppsActivity.this.mCurrentPage + 1);
        }
    }

    /**
     * Builds one AppsCell per grid position that TypeCellConfig gives for num cells; when it gives
     * no info the layout gets no cells at all.
     */
    private void init(int num, BasicCellLayout layout) {
        CellConfig.Info[] info = TypeCellConfig.getCellInfo(num);
        if (info != null) {
            ArrayList<CellPosition> positionlist = this.mCellConfig.getCellPositionList(info);
            layout.setCellPositionList(positionlist);
            ArrayList<Cell> cellList = new ArrayList<>();
            if (positionlist != null) {
                Iterator<CellPosition> it = positionlist.iterator();
                while (it.hasNext()) {
                    cellList.add(new AppsCell(getApplicationContext(), it.next(), this.mDirectionListener, layout, this.mCellConfig));
                }
            }
            layout.init(cellList);
        }
    }

    /**
     * Searches the previous page only from page 1 onward and only while the current page has a
     * focused cell.
     */
    private Cell getUpLayoutCell() {
        Cell cell = null;
        if (this.mCurrentPage > 0) {
            BasicCellLayout layout = this.mCellLayoutList.get(this.mCurrentPage);
            BasicCellLayout prelayout = this.mCellLayoutList.get(this.mCurrentPage - 1);
            Cell curCell = layout.getCurrentFocusCell();
            if (curCell != null) {
                cell = getUpLayoutCell(curCell.mCellPosition.info, prelayout);
            }
        }
        return cell;
    }

    // Finds the cell in the same column on the bottom row of the given page.
    private Cell getUpLayoutCell(CellConfig.Info info, BasicCellLayout layout) {
        int x_num = this.mCellConfig.getCellXNum();
        int y_num = this.mCellConfig.getCellYNum();
        if (layout == null || layout.getCellList() == null || layout.getCellList().size() <= 0) {
            return null;
        }
        // Shifts the focused cell's start down by all rows but one; e.g. with 4 columns and 3
        // rows, a cell at start 2 maps to 2 + 2 * 4 = 10 on the previous page. Null if no cell has
        // that start.
        int start_pre = info.start + ((y_num - 1) * x_num);
        Iterator<Cell> it = layout.getCellList().iterator();
        while (it.hasNext()) {
            Cell cell = it.next();
            if (cell != null && cell.mCellPosition.info.start == start_pre) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Searches the next page only when one exists, using the focused cell of the current page.
     */
    private Cell getDownLayoutCell() {
        Cell cell = null;
        if (this.mCurrentPage < this.mPageNum - 1) {
            BasicCellLayout layout = this.mCellLayoutList.get(this.mCurrentPage);
            BasicCellLayout nextlayout = this.mCellLayoutList.get(this.mCurrentPage + 1);
            Cell curCell = layout.getCurrentFocusCell();
            if (curCell != null) {
                cell = getDownLayoutCell(curCell.mCellPosition.info, nextlayout);
            }
        }
        return cell;
    }

    // Finds the cell in the same column on the top row of the given page,
    // or its last cell if that page has fewer cells.
    private Cell getDownLayoutCell(CellConfig.Info info, BasicCellLayout layout) {
        int x_num = this.mCellConfig.getCellXNum();
        if (layout == null || layout.getCellList() == null || layout.getCellList().size() <= 0) {
            return null;
        }
        // Column of the focused cell; e.g. 4 columns and start 10 give column 2. If the next page
        // holds 2 cells or fewer, index 2 is missing and that page's last cell is used instead.
        int start_next = info.start % x_num;
        if (layout.getCellList().size() <= start_next) {
            return layout.getCellList().get(layout.getCellList().size() - 1);
        }
        Iterator<Cell> it = layout.getCellList().iterator();
        while (it.hasNext()) {
            Cell cell = it.next();
            if (cell != null && cell.mCellPosition.info.start == start_next) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Out-of-range indexes are ignored, leaving page and scroll unchanged. A valid move scrolls to
     * the layout's Y, marks its icon and re-requests that page's items through setPageIcon.
     */
    private void ScrollToPage(int num) {
        if (num < this.mPageNum && num >= 0) {
            this.mCurrentPage = num;
            this.mScrollView.smoothScrollTo(0, (int) this.mCellLayoutList.get(num).getY());
            setPageIcon(num);
        }
    }

    /**
     * A single page gets no icons, so mPageNumList stays empty and setPageIcon skips the selection
     * step.
     */
    private void addPageIcon(int pagenum) {
        if (pagenum > 1) {
            for (int i = 0; i < pagenum; i++) {
                ImageView icon = new ImageView(getApplicationContext());
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.typepageicon_size), (int) getResources().getDimension(R.dimen.typepageicon_size));
                icon.setLayoutParams(l);
                l.topMargin = (int) getResources().getDimension(R.dimen.typepageicon_margin);
                icon.setBackgroundResource(R.drawable.pageicon_selector);
                this.mPageNumLayout.addView(icon);
                this.mPageNumList.add(icon);
            }
        }
    }

    /**
     * Selects exactly the icon at pagenum and clears the rest; refreshCells still runs when no
     * icon exists for that page.
     */
    private void setPageIcon(int pagenum) {
        if (pagenum >= 0) {
            if (!(this.mPageNumList == null || pagenum >= this.mPageNumList.size())) {
                for (int i = 0; i < this.mPageNumList.size(); i++) {
                    if (i != pagenum) {
                        this.mPageNumList.get(i).setSelected(false);
                    } else {
                        this.mPageNumList.get(i).setSelected(true);
                    }
                }
            }
            refreshCells(pagenum);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Requests page 1 with mTotal_per_page items. The empty-list check stops pages being built
     * twice; clearAllViews empties the list so a later load can build them again.
     */
    protected void startLoading() {
        Intent intent = getIntent();
        if (intent != null) {
            this.mId = intent.getStringExtra("type_id");
        }
        if (this.mId != null && this.mCellLayoutList != null && this.mCellLayoutList.size() == 0) {
            Query.commodity_summary(getApplicationContext(), this.mId, 1, this.mTotal_per_page, new ICommoditySummaryCallback() {

                @Override
                public void data(final CategoryRes res) {
                    // Views are updated inside runOnUiThread, so the thread the callback arrives
                    // on does not matter.
                    AppsActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A null reply, or a call to error, leaves the screen without pages.
                            if (res != null) {
                                AppsActivity.this.mTypeDatalist = res.getCommodity();
                                AppsActivity.this.mTotalTypeNum = res.getTotal();
                                AppsActivity.this.mAppsNum.setText(AppsActivity.this.getString(R.string.main_apps_num, String.valueOf(AppsActivity.this.mTotalTypeNum)));
                                AppsActivity.this.initCells();
                            }
                        }
                    });
                }

                @Override
                public void error(int ret, String errDes) {
                }

                @Override
                public void png(CacheType type, String filename) {
                }

                @Override
                public boolean interrupted() {
                    return false;
                }
            });
        }
    }

    private void initCells() {
        // Rounds the page count up: 25 items at 12 per page give (25 + 12 - 1) / 12 = 3 pages.
        this.mPageNum = (this.mTotalTypeNum + this.mTotal_per_page) - 1;
        this.mPageNum /= this.mTotal_per_page;
        if (this.mTotalTypeNum > 0) {
            for (int i = 0; i < this.mPageNum; i++) {
                // Each page gets a full page of cells except the last, which gets the remainder;
                // for 25 items at 12 per page that is 12, 12 and 1.
                addCellLayout(this.mTotalTypeNum - (this.mTotal_per_page * i) > this.mTotal_per_page ? this.mTotal_per_page : this.mTotalTypeNum - (this.mTotal_per_page * i), i);
            }
        }
        addPageIcon(this.mPageNum);
        // Selecting page 0 also fetches its items, so cells are filled by a second query after the
        // first one only sized the pages.
        setPageIcon(0);
        setTitle();
        if (this.mCellLayoutList != null && this.mCellLayoutList.size() > 0) {
            // Gives the first cell of page 0 focus so key navigation has a starting point.
            this.mCellLayoutList.get(0).getChildAt(0).requestFocus();
        }
    }

    /**
     * Resets pages, icons and page count together so startLoading's empty-list check lets a fresh
     * load build pages again.
     */
    private void clearAllViews() {
        this.mCellLayoutList.clear();
        this.mRoot.removeAllViews();
        this.mPageNum = 0;
        this.mPageNumLayout.removeAllViews();
        this.mPageNumList.clear();
    }

    private void setTitle() {
        Intent i = getIntent();
        if (i != null) {
            this.mTitle.setText(i.getStringExtra("type_title"));
        }
    }

    /**
     * Asks for page pagenum + 1 and then, on the UI thread, fills the layout at index pagenum.
     */
    private void refreshCells(final int pagenum) {
        if (this.mId != null) {
            Query.commodity_summary(getApplicationContext(), this.mId, pagenum + 1, this.mTotal_per_page, new ICommoditySummaryCallback() {

                @Override
                public void data(final CategoryRes res) {
                    AppsActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            int to;
                            if (res != null) {
                                // Works on a shallow copy of the reply's list, so the clear below
                                // empties the copy and not the reply's own list.
                                ArrayList<CommodityRes> list = (ArrayList) ((ArrayList) res.getCommodity()).clone();
                                if (list != null && list.size() > 0) {
                                    // Slices from pagenum times the page size up to the smaller of
                                    // the next page boundary and the list size; e.g. page 1, 12
                                    // per page and 30 items give 12 to 24, while 20 items give 12
                                    // to 20.
                                    if ((pagenum + 1) * AppsActivity.this.mTotal_per_page > list.size()) {
                                        to = list.size();
                                    } else {
                                        to = (pagenum + 1) * AppsActivity.this.mTotal_per_page;
                                    }
                                    AppsActivity.this.refreshCells(list.subList(pagenum * AppsActivity.this.mTotal_per_page, to), AppsActivity.this.mCellLayoutList.get(pagenum));
                                    // Cleared only after the cells are refreshed, since subList is
                                    // a view backed by this copy.
                                    list.clear();
                                }
                            }
                        }
                    });
                }

                @Override
                public void error(int ret, String errDes) {
                }

                @Override
                public void png(CacheType type, String filename) {
                }

                @Override
                public boolean interrupted() {
                    return false;
                }
            });
        }
    }

    /**
     * Pairs cell i with item i up to the shorter of the two lists; cells beyond the items keep
     * their old content. Only AppsCell cells are filled and given a click listener.
     */
    private void refreshCells(List<CommodityRes> list, BasicCellLayout layout) {
        if (list != null && list.size() != 0 && layout != null) {
            ArrayList<Cell> celllist = layout.getCellList();
            if (celllist != null && celllist.size() > 0) {
                for (int i = 0; i < celllist.size() && i < list.size(); i++) {
                    Cell c = celllist.get(i);
                    if (c instanceof AppsCell) {
                        ((AppsCell) c).refreshView(this, list.get(i));
                        // Captured per cell so each click opens the detail of the item shown in
                        // that cell.
                        final CommodityRes res = list.get(i);
                        c.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Framework.showCommodityDetail(AppsActivity.this, res.mAppID);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registers this activity as the current one with Framework; any exception is
            // swallowed so resuming goes on.
            Framework.getFramework().setCurrentActivity(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        if (this.bp != null) {
            // Frees the background bitmap's memory before the activity goes away.
            this.bp.recycle();
        }
        super.onDestroy();
    }
}
