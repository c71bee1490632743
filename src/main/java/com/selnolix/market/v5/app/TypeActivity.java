/*
 * Shows a category's entries as vertically stacked pages of grid cells, with a row of page icons
 * marking the page in view. onCreate reads the grid size from TypeCellConfig and starts a category
 * query. Each data callback asks for any further page and then, on the UI thread, rebuilds every
 * page through initCells, addCellLayout and init, creating one TypeCell per loaded item. Up and
 * down key events reaching TypeOnKeyDirectionListener pick the matching cell on the neighbouring
 * page, focus it and scroll there. mCurrentPage, mPageNum and mCellLayoutList are shared by the
 * rebuild, navigation and scroll code, so key handling relies on pages having been built first.
 */
package com.selnolix.market.v5.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.selnolix.market.v5.data.category.ICategoryCallback;
import com.selnolix.market.v5.frame.Framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TypeActivity extends Activity {
	/**
	 * Message code that makes mMainHandler rebuild all pages.
	 */
	private final static int REFRESH_VIEW = 1;

	// model
	private List<CategoryRes> mTypeDatalist;

	// view
	private LinearLayout mRoot, mPageNumLayout;
	private ScrollView mScrollView;
	private TextView mTitle;
	private int mCurrentPage = 0;
	private ArrayList<BasicCellLayout> mCellLayoutList = new ArrayList<BasicCellLayout>();

	// control
	private int mTotalTypeNum = 60;// 总的栏目数，默认是60
	private int mPageNum = 0;// 数据可以显示总的页数，根据cellnum_x * cellnum_y和栏目数算出
	private int mTotal_per_page = 0;// 每页显示cell总数，默认是cellnum_x * cellnum_y
	private int mAskedPage = 1;// 已请求的栏目页
	private TypeCellConfig mCellConfig = null;
	private OnKeyDirectionListener mDirectionListener = null;

	private ArrayList<ImageView> mPageNumList = new ArrayList<ImageView>();
	private String mId = null;
	private String mName = null;
	/**
	 * Kept so onDestroy can recycle the frame background bitmap.
	 */
	private Bitmap bp = null;

	/**
	 * Rebuilds all pages on the main thread when a REFRESH_VIEW message arrives; other codes only
	 * reach the default handling.
	 */
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				initCells();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type);
		// The background load is wrapped so that a failure leaves the frame without its bitmap
		// while the rest of onCreate still builds the view.
		try {
			FrameLayout bg = (FrameLayout) findViewById(R.id.frame);
			bp = BitmapTools.getBitmap(this, R.drawable.frame_bg);
			bg.setBackgroundDrawable(new BitmapDrawable(getResources(), bp));
		} catch (Exception e) {
		}
		mRoot = (LinearLayout) findViewById(R.id.root);
		mPageNumLayout = (LinearLayout) findViewById(R.id.pagenum_layout);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mCellConfig = TypeCellConfig.getInstance(this.getApplicationContext());
		// Page size sent to the server and used for paging; with the 4 by 4 grid from
		// TypeCellConfig it is 16.
		mTotal_per_page = mCellConfig.getCellXNum() * mCellConfig.getCellYNum();
		mTitle = (TextView) findViewById(R.id.type_title);
		startLoading();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void startLoading() {
		// get data
		Intent intent = getIntent();
		if (null != intent) {
			// Either extra may be absent; mId then stays null and is passed to the query as it is,
			// and the title keeps its layout text.
			mId = intent.getStringExtra("entry_id");
			mName = intent.getStringExtra("entry_name");
			if (null != mName)
				mTitle.setText(mName);
		}
		// Asks for page 1 with one page worth of items, then for each later page up to the
		// server's total; the items loaded (res.getSize()) set the page count.
		Query.category(getApplicationContext(), mId, 1, mTotal_per_page, new ICategoryCallback() {
			public void png(CacheType type, String id) {

			}

			public boolean interrupted() {
				return false;
			}

			public void error(int ret, String errDes) {
			}

			public void data(final CategoryRes res) {
				// Example: with 16 per page and 37 items on the server, sizes 16 and 32 ask for
				// pages 2 and 3, and a size of 37 stops. The mAskedPage check keeps a page from
				// being requested twice, and passing this callback chains the requests.
				if (null != res && res.getSize() < res.getTotal() && res.getSize() / mTotal_per_page + 1 > mAskedPage) {
					mAskedPage = res.getSize() / mTotal_per_page + 1;
					Query.category(getApplicationContext(), mId, mAskedPage, mTotal_per_page, this);
				}
				// Every callback, partial ones included, rebuilds all pages from the latest size
				// and list, so the grid grows as pages arrive and focus goes back to the first
				// cell.
				runOnUiThread(new Runnable() {
					public void run() {
						if (null != res) {
							mTotalTypeNum = res.getSize();
							mTypeDatalist = res.getCategory();
							initCells();
						}
					}
				});
			}
		});
	}

	private void initCells() {
		// init cells
		mRoot.removeAllViews();
		mCellLayoutList.clear();
		mPageNumLayout.removeAllViews();
		mPageNumList.clear();
		// set max cellnum data
		int total_per_page = mCellConfig.getCellXNum() * mCellConfig.getCellYNum();
		// Ceiling division: 37 items at 16 per page give (37 + 15) / 16 = 3 pages.
		mPageNum = (mTotalTypeNum + total_per_page - 1) / total_per_page;
		if (mTotalTypeNum > 0) {
			for (int i = 0; i < mPageNum; i++) {
				// Every page but the last gets a full page of cells, and the last gets the
				// remainder, here 16, 16 and 5.
				addCellLayout(mTotalTypeNum - i * total_per_page > total_per_page ? total_per_page
						: mTotalTypeNum - i * total_per_page, i);// 添加页面，cellnum为每个页面显示个数
			}
		}
		addPageIcon(mPageNum);// 添加页面标志
		setPageIcon(0);
		// first focus
		if (null != mCellLayoutList && mCellLayoutList.size() > 0)
			mCellLayoutList.get(0).getChildAt(0).requestFocus();
	}

	/**
	 * Inflates one page, wires its key listener and grid config, fills it through init and appends
	 * it below the earlier pages; pagenum is zero-based.
	 */
	private void addCellLayout(int cellnum, int pagenum) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.typecelllayout, null);
		BasicCellLayout layout = (BasicCellLayout) v.findViewById(R.id.typecelllayout);
		// A new listener is made for each page and stored before init runs, because init hands
		// mDirectionListener to every TypeCell it creates.
		mDirectionListener = new TypeOnKeyDirectionListener();
		layout.setOnKeyDirectionListener(mDirectionListener);
		layout.setCellConfig(mCellConfig);
		init(cellnum, layout, pagenum);
		// The page is inflated without a parent, so its size is set here from dimension resources.
		v.setLayoutParams(new ViewGroup.LayoutParams((int) TypeActivity.this.getResources().getDimension(
				R.dimen.typecelllayout_width), (int) TypeActivity.this.getResources().getDimension(
				R.dimen.typecelllayout_height)));
		layout.setPageNum(pagenum);
		mCellLayoutList.add(layout);
		mRoot.addView(v);
	}

	/**
	 * TypeCellConfig turns num into cell positions, and the i-th cell takes item total_per_page *
	 * pagenum + i from the loaded list.
	 */
	private void init(int num, BasicCellLayout layout, int pagenum) {
		// init CellPosition
		CellConfig.Info[] info = TypeCellConfig.getCellInfo(num);
		int total_per_page = mCellConfig.getCellXNum() * mCellConfig.getCellYNum();
		if (null != info) {
			ArrayList<CellPosition> positionlist = mCellConfig.getCellPositionList(info);
			layout.setCellPositionList(positionlist);
			// init Cell
			ArrayList<Cell> cellList = new ArrayList<Cell>();
			CellPosition p;
			TypeCell c;
			if (null != positionlist) {
				for (int i = 0; i < positionlist.size(); i++) {
					p = positionlist.get(i);
					// Cells are created only when the list holds the whole page; page 2 with 5
					// cells at 16 per page needs 37 items, otherwise the page is initialised with
					// no cells.
					if (null != mTypeDatalist && mTypeDatalist.size() >= total_per_page * pagenum + num) {
						// get Data
						c = new TypeCell(TypeActivity.this, p, mDirectionListener, layout, mCellConfig,
								mTypeDatalist.get(total_per_page * pagenum + i));
						// add cell
						cellList.add(c);
					}
				}
			}
			layout.init(cellList);
		}
	}

	/**
	 * Null on the first page or when the current page has no focused cell.
	 */
	private Cell getUpLayoutCell() {
		Cell cell = null;
		if (mCurrentPage > 0) {
			BasicCellLayout layout = mCellLayoutList.get(mCurrentPage);
			BasicCellLayout prelayout = mCellLayoutList.get(mCurrentPage - 1);
			Cell curCell = layout.getCurrentFocusCell();
			if (null != curCell) {
				CellConfig.Info info = curCell.mCellPosition.info;
				cell = getUpLayoutCell(info, prelayout);
			}
		}
		return cell;
	}

	private Cell getUpLayoutCell(CellConfig.Info info, BasicCellLayout layout) {
		int x_num = mCellConfig.getCellXNum();
		int y_num = mCellConfig.getCellYNum();
		// An empty or missing page gives null, so the key handler moves no focus.
		if (null == layout || null == layout.getCellList() || layout.getCellList().size() <= 0) {
			return null;
		} else {
			// 根据cell_now的info，查找上一页中要获取焦点的cell引用
			int start_pre = info.start + (y_num - 1) * x_num;
			// Target is the bottom row of the previous page, same column: in a 4 by 4 grid, start
			// 2 gives 2 + 3 * 4 = 14. With no cell at that start the result is null.
			for (Cell cell : layout.getCellList()) {
				if (null != cell && cell.mCellPosition.info.start == start_pre) {
					return cell;
				}
			}
		}
		return null;
	}

	/**
	 * Null on the last page or when the current page has no focused cell.
	 */
	private Cell getDownLayoutCell() {
		Cell cell = null;
		if (mCurrentPage < mPageNum - 1) {
			BasicCellLayout layout = mCellLayoutList.get(mCurrentPage);
			BasicCellLayout nextlayout = mCellLayoutList.get(mCurrentPage + 1);
			Cell curCell = layout.getCurrentFocusCell();
			if (null != curCell) {
				CellConfig.Info info = curCell.mCellPosition.info;
				cell = getDownLayoutCell(info, nextlayout);
			}
		}
		return cell;
	}

	private Cell getDownLayoutCell(CellConfig.Info info, BasicCellLayout layout) {
		int x_num = mCellConfig.getCellXNum();
		int y_num = mCellConfig.getCellYNum();
		if (null == layout || null == layout.getCellList() || layout.getCellList().size() <= 0) {
			return null;
		} else {
			// 根据cell_now的info，查找下一页中要获取焦点的cell引用
			int start_next = info.start % x_num;
			// Target is the top row of the next page, same column: start 14 in a 4-wide grid gives
			// 14 % 4 = 2. A next page with 2 or fewer cells yields its last cell instead.
			if (layout.getCellList().size() <= start_next) {
				return layout.getCellList().get(layout.getCellList().size() - 1);
			}
			for (Cell cell : layout.getCellList()) {
				if (null != cell && cell.mCellPosition.info.start == start_next) {
					return cell;
				}
			}
		}
		return null;
	}

	/**
	 * Out-of-range numbers are ignored, so up on the first page or down on the last leaves the
	 * page and its icon unchanged.
	 */
	private void ScrollToPage(int num) {
		if (num < mPageNum && num >= 0) {
			mCurrentPage = num;
			// getY is the page's top within the stacked pages, so it serves as the scroll offset.
			int y = (int) mCellLayoutList.get(num).getY();
			mScrollView.smoothScrollTo(0, y);
			setPageIcon(num);
		}
	}

	private void addPageIcon(int pagenum) {
		// A single page gets no icons, which also turns setPageIcon into a no-op.
		if (pagenum > 1) {
			for (int i = 0; i < pagenum; i++) {
				ImageView icon = new ImageView(this.getApplicationContext());
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams((int) this.getResources().getDimension(
						R.dimen.typepageicon_size), (int) this.getResources().getDimension(
						R.dimen.typepageicon_size));
				icon.setLayoutParams(l);
				l.topMargin = (int) this.getResources().getDimension(R.dimen.typepageicon_margin);
				icon.setBackgroundResource(R.drawable.pageicon_selector);
				mPageNumLayout.addView(icon);
				mPageNumList.add(icon);
			}
		}
	}

	private void setPageIcon(int pagenum) {
		// Exactly the icon at pagenum is selected, so the selector drawable highlights the current
		// page.
		if (pagenum >= 0 && null != mPageNumList && pagenum < mPageNumList.size()) {
			for (int i = 0; i < mPageNumList.size(); i++) {
				if (i != pagenum) {
					mPageNumList.get(i).setSelected(false);
				} else {
					mPageNumList.get(i).setSelected(true);
				}
			}
		}
	}

	class TypeOnKeyDirectionListener extends OnKeyDirectionListener {
		@Override
		public void OnKeyLeft() {
		}

		@Override
		public void OnKeyRight() {
		}

		@Override
		public void OnKeyUp() {
			// Focus is moved before scrolling because getUpLayoutCell reads mCurrentPage, which
			// ScrollToPage then changes.
			Cell cell = getUpLayoutCell();
			if (null != cell)
				cell.requestFocus();
			ScrollToPage(mCurrentPage - 1);// 上一页
		}

		@Override
		public void OnKeyDown() {
			// Same ordering as OnKeyUp: the lookup must see the page being left.
			Cell cell = getDownLayoutCell();
			if (null != cell)
				cell.requestFocus();
			ScrollToPage(mCurrentPage + 1);// 下一页
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Registers this activity with the framework on each resume; any failure there is
			// ignored.
			Framework.getFramework().setCurrentActivity(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// A failed load in onCreate leaves bp null and nothing to recycle.
		if (null != bp)
			bp.recycle();
		super.onDestroy();
	}
}
