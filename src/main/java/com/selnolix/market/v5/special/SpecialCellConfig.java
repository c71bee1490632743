/*
 * Grid settings for special pages: a lazily created shared instance fixing a 4-column, 2-row grid
 * and reading cell sizes and paddings from dimension resources. It also builds cell infos with one
 * slot per cell and decides which cells count as the right column.
 */
package com.selnolix.market.v5.special;

import android.content.Context;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.cell.CellConfig;
import com.selnolix.market.v5.cell.CellPosition;

import java.util.ArrayList;

public class SpecialCellConfig extends CellConfig
{
	private static SpecialCellConfig mCellConfigInstance = null;
	
	/**
	 * Returns the shared instance, creating it on the first call; the context passed first is the
	 * one kept.
	 */
	public static SpecialCellConfig getInstance(Context context)
	{
		if(mCellConfigInstance == null)
		{
			synchronized (SpecialCellConfig.class) 
			{
				mCellConfigInstance = new SpecialCellConfig(context);
			}
		}
		
		return mCellConfigInstance;
	}
	
	
	protected SpecialCellConfig(Context context)
	{
		mContext = context;
		init();
	}
	
	private void init()
	{
		this.CELL_NUM_X = 4;
		CELL_NUM_Y = 2;
		
		// Without a context the sizes and paddings are not read from resources.
		if(mContext != null)
		{
			cell_width = (int) mContext.getResources().getDimension(R.dimen.typecell_width);
			cell_height = (int) mContext.getResources().getDimension(R.dimen.typecell_height);
			cellpadding_width = (int) mContext.getResources().getDimension(R.dimen.typecellmargin_width);
			cellpadding_height = (int) mContext.getResources().getDimension(R.dimen.typecellmargin_height);
			celllayout_padding_left = (int)mContext.getResources().getDimension(R.dimen.special_celllayout_padding_left);
			celllayout_padding_top = (int)mContext.getResources().getDimension(R.dimen.special_celllayout_padding_top);
		}
	}
	
	@Override
	public ArrayList<CellPosition> getCellPositionList(Info[] commendPosition)
	{
		ArrayList<CellPosition> cellPositionList = null;
		
		if (null == cellPositionList || cellPositionList.size() == 0) 
		{
			synchronized (SpecialCellConfig.class) 
			{
				// Turns the infos into a commend list, then into positions through the base class,
				// holding the class lock.
				cellPositionList = getCellPositionList(getCommendList(commendPosition));
			}
		}
		
		return cellPositionList;
	}
	
	public static CellConfig.Info[] getCellInfo(int cellnum)
	{
		if(cellnum > 0)
		{
			// Info i spans i to i, so each cell gets its own slot; a cellnum of 0 or less gives
			// null.
			CellConfig.Info[] infos = new CellConfig.Info[cellnum];
			
			for(int i = 0;i < cellnum;i++ ) 
			{
				infos[i] = new CellConfig.Info(i,i);
			}
			
			return infos;
		}
		
		return null;
	}
	
	@Override
	public boolean isRightCell(Info info)
	{
		// The right column means end equals CELL_NUM_X - 1, which is 3 for this grid.
		return info != null && info.end == (CELL_NUM_X - 1);
	}
}
