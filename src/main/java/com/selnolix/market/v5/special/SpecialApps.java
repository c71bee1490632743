/*
 * Lays out a special's commodities as pages of app cells in a horizontal scroll view, with
 * prev/next arrows and page indicator icons. setView must supply the views first; initData then
 * computes the page count, inflates one BasicCellLayout per page into mRoot and fills each page's
 * cells from its slice of the list. Left and Right key events from any cell reach
 * TypeOnKeyDirectionListener, which moves focus to the matching cell on the neighbouring page and
 * scrolls there. mCurrentPage tracks the page shown and drives the arrow visibility, while Up
 * sends focus to the install button.
 */
package com.selnolix.market.v5.special;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.app.AppsCell;
import com.selnolix.market.v5.app.BasicCellLayout;
import com.selnolix.market.v5.app.OnKeyDirectionListener;
import com.selnolix.market.v5.app.TypeCellConfig;
import com.selnolix.market.v5.cell.Cell;
import com.selnolix.market.v5.cell.CellConfig;
import com.selnolix.market.v5.cell.CellPosition;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.special.SpecialRes;
import com.selnolix.market.v5.frame.Framework;

import java.util.ArrayList;
import java.util.List;

public class SpecialApps 
{
	private Button mInstallButton;
	private TextView mTitle;
	private TextView mAppsNum;
	private ImageView mPrevPage;
	private ImageView mNextPage;
	private HorizontalScrollView mScrollView;
	private LinearLayout mRoot;

	/**
	 * Commodity list from the last initData; refreshCells slices it page by page.
	 */
	private List<CommodityRes> mTypeDatalist;
	
	private SpecialCellConfig mCellConfig = null;
	
	private ArrayList<BasicCellLayout> mCellLayoutList = new ArrayList<BasicCellLayout>();

	private int mCurrentPage = 0;
	/**
	 * Overwritten by initData with the commodity count before any page is built.
	 */
	private int mTotalTypeNum = 60;
	private int mPageNum = 0;
	private int mTotal_per_page = 0;
	private Activity mActivity;
	private Context mContext;
	/**
	 * Replaced for each page in addCellLayout; the cells built by init capture whichever listener
	 * is current at that moment.
	 */
	private OnKeyDirectionListener mDirectionListener = null;
	private ArrayList<ImageView> mPageNumList = new ArrayList<ImageView>();

	private String mId = null;
	private Cell mCurrentCell = null;

	public SpecialApps(Context context) 
	{
		mActivity = (Activity) context;
		mContext = context;
		// Shared config built from the application context.
		mCellConfig = SpecialCellConfig.getInstance(context.getApplicationContext());

		// Cells per page as columns times rows; initCells and refreshCells split the list by this
		// count.
		mTotal_per_page = mCellConfig.getCellXNum()* mCellConfig.getCellYNum();
	}

	public void setView(HorizontalScrollView view, LinearLayout layout, ImageView prev, ImageView next, Button installButton)
	{
		this.mScrollView = view;
		this.mRoot = layout;
		this.mPrevPage = prev;
		this.mNextPage = next;
		this.mInstallButton = installButton;
	}

	public void initData(SpecialRes res)
	{
		try 
		{
			mTypeDatalist = res.getCommodity();
			// initCells reads mTotalTypeNum, so the count must be set before the call.
			mTotalTypeNum = res.getCommodity().size();
			
			initCells();
			
			// With one page or none, both arrows are hidden.
			if (mPageNumList.size() <= 1)
			{
				this.mPrevPage.setVisibility(View.INVISIBLE);
				this.mNextPage.setVisibility(View.INVISIBLE);
			}
			
			// Fills every page; each call copies the list and takes that page's slice.
			for(int i = 0; i < mPageNumList.size(); i++)
			{
				refreshCells(i);
			}
		} 
		catch (Exception e) 
		{
			
		}
	}

	private void addCellLayout(int cellnum,int pagenum)
	{
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.typecelllayout, null);

		BasicCellLayout layout = (BasicCellLayout) v.findViewById(R.id.typecelllayout);

		// Stored in the field before init, because init passes mDirectionListener to every
		// AppsCell it creates for this page.
		mDirectionListener = new TypeOnKeyDirectionListener();
		layout.setOnKeyDirectionListener(mDirectionListener);

		layout.setCellConfig(mCellConfig);

		init(cellnum, layout);

		v.setLayoutParams(new ViewGroup.LayoutParams((int) mContext.getResources()
								.getDimension(R.dimen.typecelllayout_width),
						(int) mContext.getResources().getDimension(R.dimen.typecelllayout_height)));

		layout.setPageNum(pagenum);
		
		mCellLayoutList.add(layout);
		
		// Pages are appended in order, so an index in mCellLayoutList is both the page number and
		// the child position in mRoot.
		mRoot.addView(v);
	}

	private void init(int num,BasicCellLayout layout)
	{
		CellConfig.Info[] info = TypeCellConfig.getCellInfo(num);
		if(info != null)
		{
			ArrayList<CellPosition> positionlist = mCellConfig.getCellPositionList(info);

			layout.setCellPositionList(positionlist);
			
			ArrayList<Cell> cellList = new ArrayList<Cell>();
			
			if(positionlist != null)
			{
				for (CellPosition p : positionlist) 
				{
					AppsCell c = new AppsCell(mContext.getApplicationContext(), p, mDirectionListener,
							layout, mCellConfig);
					cellList.add(c);
				}
			}
			
			// The layout receives the new cells even when positionlist was null, in which case the
			// list is empty.
			layout.init(cellList);
		}
	}
	
	private Cell getLeftLayoutCell()
	{
		Cell currentCell = null;
		
		// The first page has nothing to its left, so null is returned there.
		if (mCurrentPage > 0) 
		{
			BasicCellLayout layout = mCellLayoutList.get(mCurrentPage);

			BasicCellLayout prelayout = mCellLayoutList.get(mCurrentPage - 1);

			Cell cell = layout.getCurrentFocusCell();
			
			if (cell != null) 
			{
				CellConfig.Info info = cell.mCellPosition.info;
				
				currentCell = getLeftLayoutCell(info, prelayout);
			}
		}

		return currentCell;
	}

	private Cell getLeftLayoutCell(CellConfig.Info info, BasicCellLayout layout) 
	{
		int x_num = mCellConfig.getCellXNum();
		int y_num = mCellConfig.getCellYNum();

		Cell currentCell = null;
		
		if (layout != null) 
		{
			if (layout.getCellList() != null && layout.getCellList().size() > 0) 
			{
				// Target start is info.start + x_num - 1: with 4 columns, a focused cell whose
				// start is 4 looks for the cell with start 7 on the previous page; no match gives
				// null.
				int start_pre = info.start + x_num - 1;
				for (Cell cell : layout.getCellList()) 
				{
					if (cell != null && cell.mCellPosition.info.start == start_pre) 
					{
						currentCell = cell;
						
						break;
					}
				}
			}
		}

		return currentCell;
	}

	private Cell getRightLayoutCell() 
	{
		Cell currentCell = null;
		
		// Only looks when a next page exists.
		if (mCurrentPage < mPageNum - 1) 
		{
			BasicCellLayout layout = mCellLayoutList.get(mCurrentPage);
			
			BasicCellLayout nextlayout = mCellLayoutList.get(mCurrentPage + 1);
			
			Cell cell = layout.getCurrentFocusCell();
			
			if (cell != null) 
			{
				CellConfig.Info info = cell.mCellPosition.info;
				
				currentCell = getRightLayoutCell(info, nextlayout);
			}
		}

		return currentCell;
	}

	private Cell getRightLayoutCell(CellConfig.Info info, BasicCellLayout layout) 
	{
		int x_num = mCellConfig.getCellXNum();
		int y_num = mCellConfig.getCellYNum();

		Cell currentCell = null;
		
		if (layout != null) 
		{
			if (layout.getCellList() != null && layout.getCellList().size() > 0) 
			{
				// Target start is info.start - x_num + 1: with 4 columns, start 7 maps to 4. If
				// the next page holds no more cells than that index, say 2 cells, its last cell is
				// used instead.
				int start_next = info.start - x_num + 1;
				
				if (layout.getCellList().size() <= start_next)
				{
					currentCell = layout.getCellList().get(layout.getCellList().size()-1);
				}
				else
				{
					for (Cell cell : layout.getCellList()) 
					{
						if (cell != null && cell.mCellPosition.info.start == start_next) 
						{
							currentCell = cell;
							
							break;
						}
					}
				}
			}
		}

		return currentCell;
	}
	
	private void ScrollToPage(int num) 
	{
		// Out-of-range pages are ignored, which makes Left on the first page and Right on the last
		// leave the scroll position unchanged.
		if (num >= mPageNum || num < 0) 
		{
			return;
		}

		mCurrentPage = num;

		BasicCellLayout v = mCellLayoutList.get(num);
		
		// The page's x offset inside the scroll content is the scroll target.
		int x = (int)v.getX();
		
		mScrollView.smoothScrollTo(x, 0);
		
		setPageIcon(num);
	}

	private void addPageIcon(int pagenum)
	{
		if(pagenum > 0)
		{
			for(int i = 0; i < pagenum ; i ++)
			{
				ImageView icon = new ImageView(mContext.getApplicationContext());
				
				// Icons are square, sized by typepageicon_size; the top margin is set on the
				// params after they are attached, before any layout pass.
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams((int)mContext.getResources().getDimension(R.dimen.typepageicon_size) ,(int)mContext.getResources().getDimension(R.dimen.typepageicon_size));
				
				icon.setLayoutParams(l);
				
				l.topMargin = (int)mContext.getResources().getDimension(R.dimen.typepageicon_margin);
				
				icon.setBackgroundResource(R.drawable.pageicon_selector);
				
				mPageNumList.add(icon);
			}
		}
	}

	
	private void setPageIcon(int pagenum) 
	{
		// Marks only the given page's icon selected; an out-of-range index leaves the selection as
		// it was but still updates the arrows below.
		if(pagenum >= 0 && mPageNumList != null && pagenum < mPageNumList.size())
		{
			for(int i = 0 ; i < mPageNumList.size(); i ++ )
			{
				if(i != pagenum)
				{
					mPageNumList.get(i).setSelected(false);
				}
				else
				{
					mPageNumList.get(i).setSelected(true);
				}
			}
		}
		
		// Prev is hidden on page 0 and next on the last page; page 0 shows next only when there is
		// more than one page.
		if (pagenum == 0)
		{
			this.mPrevPage.setVisibility(View.INVISIBLE);
			
			if (mPageNumList.size() > 1)
			{
				this.mNextPage.setVisibility(View.VISIBLE);
			}
		}
		else 
		{
			this.mPrevPage.setVisibility(View.VISIBLE);
			
			if (pagenum == mPageNumList.size() - 1)
			{
				this.mNextPage.setVisibility(View.INVISIBLE);
			}
			else
			{
				this.mNextPage.setVisibility(View.VISIBLE);
			}	
		}
		
	}
	
	private void initCells()
	{
		int cellnum = 0;
		
		// Ceiling division: with 8 cells per page and 18 items, (18 + 7) / 8 = 3 pages.
		mPageNum = (mTotalTypeNum + mTotal_per_page - 1) / mTotal_per_page;
		
		if(mTotalTypeNum > 0)
		{
			for(int i = 0; i < mPageNum; i ++)
			{
				// Full pages get mTotal_per_page cells and the last gets the remainder: for 18
				// items at 8 per page, 8, 8 and 2.
				cellnum = mTotalTypeNum - mTotal_per_page *i >  mTotal_per_page ? mTotal_per_page : mTotalTypeNum - mTotal_per_page *i ;
				
				addCellLayout(cellnum,i);
			}
		}

		// With zero pages no icons are added, and setPageIcon(0) only hides the prev arrow.
		addPageIcon(mPageNum);
		
		setPageIcon(0);
		
		if(mCellLayoutList != null && mCellLayoutList.size()>0)
		{
			// Initial focus goes to the first child of the first page.
			mCellLayoutList.get(0).getChildAt(0).requestFocus();
		}
	}

	private void clearAllViews()
	{
		mCellLayoutList.clear();
		
		mRoot.removeAllViews();
		
		mPageNum = 0;
		
		mPageNumList.clear();
	}

	private void refreshCells(int pagenum)
	{
		try 
		{
			// The cast requires the stored list to be an ArrayList; any exception here is caught
			// and that page keeps its unfilled cells.
			ArrayList<CommodityRes> list = (ArrayList<CommodityRes>) ((ArrayList<CommodityRes>)mTypeDatalist).clone();
			
			if(list != null && list.size() > 0)
			{
				// Slice end is capped at the list size: page 2 of 18 items at 8 per page covers
				// indices 16 up to 18.
				int to = (pagenum + 1)*mTotal_per_page > list.size()?list.size():(pagenum + 1)*mTotal_per_page;
				
				List<CommodityRes> tList = list.subList(mTotal_per_page * pagenum,to);
				
				refreshCells(tList,mCellLayoutList.get(pagenum));
				
				list.clear();
			}
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	private void refreshCells(List<CommodityRes> list, BasicCellLayout layout)
	{
		if(list==null || list.size() == 0 || layout==null)
		{
			return;
		}
		
		ArrayList<Cell> celllist = layout.getCellList();
		
		if(celllist!=null && celllist.size()>0)
		{
			// Stops at the shorter of the cell list and the item slice, so surplus cells stay as
			// built.
			for(int i = 0; i < celllist.size() && i < list.size() ; i ++)
			{
				Cell c = celllist.get(i);
				
				if(c instanceof AppsCell)
				{
					((AppsCell)c).refreshView(mActivity,list.get(i));
					
					// Captured by the click listener, which opens that commodity's detail by its
					// app id.
					final CommodityRes res = list.get(i);
					
					c.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v) 
						{
							Framework.showCommodityDetail(mContext, res.mAppID);
						}
					});
				}	
			}
		}

	}

	class TypeOnKeyDirectionListener extends OnKeyDirectionListener
	{

		@Override
		public void OnKeyDown() 
		{

		}

		@Override
		public void OnKeyLeft() 
		{
			// The neighbour cell is looked up before ScrollToPage changes mCurrentPage, since both
			// index pages from it.
			Cell cell = getLeftLayoutCell();
			
			if(cell != null)
			{
				cell.requestFocus();
			}	
			
			ScrollToPage(mCurrentPage - 1);	
		}

		@Override
		public void OnKeyRight() 
		{
			Cell cell =getRightLayoutCell();
			
			if(cell != null)
			{
				cell.requestFocus();
			}	
			
			ScrollToPage(mCurrentPage + 1);
		}

		@Override
		public void OnKeyUp() 
		{	
			try 
			{
				// Up from any cell goes to the install-all button.
				mInstallButton.requestFocus();
			} 
			catch (Exception e) 
			{
				
			}
		}
	}
}
