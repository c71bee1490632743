/*
 * Lays out RecommondCell tiles at the positions that the inherited cell config returns, fills them
 * with entry data by 1-based position, and relays download-service events to the tile that shows
 * the matching package. init creates the cell list, so it must run before refresh, refreshView or
 * any notify method. The direction listener is copied into cells only during init, so
 * setOnKeyDirectionListener has to be called first for the cells to receive it. Each notify method
 * stops at the first cell whose commodity package name equals the event's, so a second cell with
 * the same package is not updated.
 */
package com.selnolix.market.v5.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.selnolix.market.v5.app.OnKeyDirectionListener;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.entry.EntryRes;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskResult;
import com.selnolix.market.v5.service.DownloadEvent;

import java.util.ArrayList;
import java.util.List;

public class RecommondCellLayout extends CellLayout implements DownloadEvent {
    /**
     * Handed to each cell as init creates it; changing it later does not reach cells that already
     * exist.
     */
    private OnKeyDirectionListener mDirectionListener = null;
    
	public RecommondCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RecommondCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Applies each entry to the cell at its 1-based mPosition, then redraws that cell. Null or
	 * empty input, or a missing or empty cell list, makes this a no-op.
	 */
	public void refresh(List<EntryRes> res) {
		if (res == null)
			return;

		if (res.size() == 0)
			return;

		if (mCellList == null)
			return;

		if (mCellList.size() == 0)
			return;

		for (EntryRes r : res) {
			if (r == null)
				continue;
			
			// Positions past the end are skipped: with 6 cells, mPosition 7 is ignored while 6
			// maps to index 5.
			if(r.mPosition > mCellList.size())
				continue;
			
			int position = r.mPosition - 1;
			Cell c = mCellList.get(position);
			if (c == null)
				continue;
			if (c instanceof RecommondCell) {
				((RecommondCell) c).initEntryRes(r);
				((RecommondCell) c).refreshView();
			}
		}

	}

	@Override
	public void init(CellConfig.Info[] info, String screenID) {
		if(info==null)
			return;
		if(mCellConfig==null)
			return;
		
		// The config turns the info array into positions. A null result leaves the cell list
		// empty, but addCell is still called.
		mCellPositionList = mCellConfig.getCellPositionList(info);
		mCellList = new ArrayList<Cell>();
    	if (mCellPositionList != null) {
    		for (CellPosition p : mCellPositionList) {
    			RecommondCell c = new RecommondCell(mContext, p,
    					mCellConfig, this);
    			c.setId(screenID);
    			c.setOnKeyDirectionListener(mDirectionListener);
    			mCellList.add(c);
    		}
    	}
    	
    	addCell(mCellList);
	}
	
	
    public void setOnKeyDirectionListener(OnKeyDirectionListener l){
		mDirectionListener = l;
	}

	/**
	 * The task info from the result must be non-null; its package name is compared with each
	 * cell's commodity package.
	 */
	@Override
	public void notifyDownloadFinish(TaskResult res) {
		String packagename = res.getTaskInfo().getPackagename();
		
		for (Cell c : mCellList) {

			if (!(c instanceof RecommondCell))
				continue;

			CommodityRes comRes = ((RecommondCell) c).getCommodityRes();
			if (comRes != null && packagename != null) {
				if (packagename.equals(comRes.mPackageName)) {
					((RecommondCell)c).notifyDownloadFinish(res);
					// Only the first matching cell is notified; the same match-and-break pattern
					// repeats in the other notify methods.
					break;
				}
			}
		}		
	}

	@Override
	public void notifyDownloadStart(TaskInfo info) {
		Log.d("hyf", "notifyDownloadStart!!!!!");
		String packagename = info.getPackagename();
			
		for (Cell c : mCellList) {
			
			if (!(c instanceof RecommondCell))
				continue;

			CommodityRes comRes = ((RecommondCell) c).getCommodityRes();
			if (comRes != null && packagename != null) {
				if (packagename.equals(comRes.mPackageName)) {
					((RecommondCell)c).notifyDownloadStart(info);
					break;
				}
			}
		}		
	}

	@Override
	public void notifyError(TaskInfo info, int errCode, String errDes) {
		String packagename = info.getPackagename();
		for (Cell c : mCellList) {
			
			if (!(c instanceof RecommondCell))
				continue;

			CommodityRes comRes = ((RecommondCell) c).getCommodityRes();
			if (comRes != null && packagename != null) {
				if (packagename.equals(comRes.mPackageName)) {
					((RecommondCell)c).notifyError(info, errCode, errDes);
					break;
				}
			}
		}			
	}

	@Override
	public void notifyInstallFinish(String packagename, int id) {
		Log.d("hyf", "notifyInstallFinish!!!!!");
		
		for (Cell c : mCellList) {
			
			if (!(c instanceof RecommondCell))
				continue;
			
			CommodityRes comRes = ((RecommondCell) c).getCommodityRes();
			if (comRes != null && packagename != null) {
				if (packagename.equals(comRes.mPackageName)) {
					((RecommondCell)c).notifyInstallFinish(packagename, id);
					break;
				}
			}
		}			
	}

	@Override
	public void notifyUninstallFinish(String packagename, int id) {
		for (Cell c : mCellList) {
			
			if (!(c instanceof RecommondCell))
				continue;
			
			CommodityRes comRes = ((RecommondCell) c).getCommodityRes();
			if (comRes != null && packagename != null) {
				if (packagename.equals(comRes.mPackageName)) {
					((RecommondCell)c).notifyUninstallFinish(packagename, id);
					break;
				}
			}
		}		
	}

	@Override
	public void notifyTaskOperation(int op, TaskInfo info) {
		Log.d("hyf", "notifyTaskOperation = " + op);
		String packagename = info.getPackagename();
		for (Cell c : mCellList) {
			
			if (!(c instanceof RecommondCell))
				continue;

			CommodityRes comRes = ((RecommondCell) c).getCommodityRes();
			if (comRes != null && packagename != null) {
				if (packagename.equals(comRes.mPackageName)) {
					((RecommondCell)c).notifyTaskOperation(op, info);
					break;
				}
			}
		}		
	}
	
	/**
	 * Asks every RecommondCell to refresh its state; a null cell list leaves nothing to do.
	 */
	public void refreshView(){
		
		if(mCellList != null){
			for (Cell c : mCellList) {
				if (c instanceof RecommondCell) 
					((RecommondCell)c).refreshState();
			}
		}
		else
			return;
		
	}
}
