/*
 * Shows one commodity as a focusable, clickable tile with a name, icon, rating and download status
 * area, placed at absolute x and y from a CellPosition inside a RelatedAppLayout. Construction
 * inflates the tile layout and runs init, which sizes and positions the cell, reads dimensions and
 * binds the child views; refreshView then fills in the commodity data. Download-service callbacks
 * each post their view changes to the UI thread through the hosting Activity and lock on the cell
 * while applying them. The context must be an Activity and the parent a RelatedAppLayout, or the
 * constructor casts fail.
 */
package com.selnolix.market.v5.commodity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolix.market.data.ICacheCallback;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.cell.CellPosition;
import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskResult;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.DownloadEvent;

import java.util.ArrayList;
import java.util.List;

public class CommodityCell extends FrameLayout implements View.OnClickListener,
		View.OnFocusChangeListener, DownloadEvent {

	protected Context mContext;
	protected Activity mActivity;
	protected final int DURATION = 100;
	protected CellPosition mCellPosition = null;
	protected FrameLayout mRoot = null;
	protected int cell_padding_focus_x = 0;
	protected int cell_padding_focus_y = 0;
	protected int left_part_margin = 0;
	protected int right_part_padding = 0;
	/**
	 * Focus scale factors, recomputed on every focus change in onFocusChange.
	 */
	protected float scalex = 0;
	protected float scaley = 0;
	protected int mWidth = 0;
	protected int mHeight = 0;
	protected int mNum = -1;
	private Bitmap mIconBitmap;
	protected ProgressThread mTimer = null;
	protected CommodityRes mCommodity;

	/**
	 * Supplies the click callback and receives a scroll request when this cell gains focus.
	 */
	protected RelatedAppLayout mParent;

	public CommodityCell(Context context, FrameLayout parent,
			CellPosition cellposition, int cellNum) {

		super(context);
		mContext = context;
		mActivity = (Activity) context;
		mParent = (RelatedAppLayout) parent;
		mNum = cellNum;
		mCellPosition = cellposition;
		// Inflated without a parent; init attaches it to this cell.
		mRoot = (FrameLayout) LayoutInflater.from(mContext).inflate(
				R.layout.commodity_cell, null);
		init(cellposition);
	}

	public CommodityCell(Context context, FrameLayout parent,
			CellPosition cellposition, CommodityRes com, int cellNum) {

		super(context);
		mCommodity = com;
		mContext = context;
		mActivity = (Activity) context;
		mParent = (RelatedAppLayout) parent;
		mNum = cellNum;
		mCellPosition = cellposition;
		mRoot = (FrameLayout) LayoutInflater.from(mContext).inflate(
				R.layout.commodity_cell, null);
		init(cellposition);
	}

	protected void init(CellPosition p) {

		setFocusable(true);
		setClickable(true);
		setOnClickListener(this);
		setOnFocusChangeListener(this);
		setBackgroundResource(R.drawable.cell_selector);

		// mRoot is added only when p is non-null. findViewByID searches this cell's children, so
		// it finds the inflated views only in that case.
		if (p != null) {
			LayoutParams para = new LayoutParams(p.cell_width, p.cell_height);
			this.setLayoutParams(para);
			this.addView(mRoot);
			this.setX(p.cell_x);
			this.setY(p.cell_y);
		}
		// The int casts truncate these dimensions to whole pixels.
		cell_padding_focus_x = (int) getResources().getDimension(
				R.dimen.commodity_cell_padding_focus_x);
		cell_padding_focus_y = (int) getResources().getDimension(
				R.dimen.commodity_cell_padding_focus_y);
		left_part_margin = (int) getResources().getDimension(
				R.dimen.commodity_cell_left_margin);
		right_part_padding = (int) getResources().getDimension(
				R.dimen.commodity_cell_right_padding);
		mWidth = (int) getResources().getDimension(R.dimen.commodity_cell_width);
		mHeight = (int) getResources().getDimension(R.dimen.commodity_cell_height);
		findViewByID();
	}

	public void onClick(View v) {
		// Hands this cell to the parent's callback to show the selected app's detail.
		mParent.mICallBack.showSelectedAppDetail(this);
	}

	public void onFocusChange(View v, boolean hasFocus) {

		float cellWidth = mCellPosition.cell_width;
		float cellHeight = mCellPosition.cell_height;

		float enLarge = 1.05f;
		// The scale is chosen so the content, shrunk by the focus padding on both sides, still
		// appears 5% larger. For example, a 200-pixel-wide cell with padding 10 gives 200 × 1.05 /
		// 180 ≈ 1.167. mCellPosition must be non-null here.
		scalex = cellWidth * enLarge / (cellWidth - 2 * cell_padding_focus_x);
		scaley = cellHeight * enLarge / (cellHeight - 2 * cell_padding_focus_y);
		if (hasFocus == true) {

			mParent.scrollTo((mParent.getCurPage() - 1));
			// Moves the cell to the end of the parent's drawing order so the enlarged tile paints
			// over its neighbours, and the parent is invalidated because the scaled cell draws
			// outside its own bounds.
			v.bringToFront();
			v.setScaleX(scalex);
			v.setScaleY(scaley);
			v.setPadding(cell_padding_focus_x, cell_padding_focus_y,
					cell_padding_focus_x, cell_padding_focus_y);
			FrameLayout left = (FrameLayout) this.findViewById(R.id.leftPart);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) getResources()
					.getDimension(R.dimen.commodity_cell_icon_width), (int) getResources()
					.getDimension(R.dimen.commodity_cell_icon_height));
			// The focused layout uses fixed pixel margins and padding, while the unfocused branch
			// restores the dimension-resource values that init read.
			lp.setMargins(35, 20, 35, 35);
			left.setLayoutParams(lp);
			LinearLayout right = (LinearLayout) this.findViewById(R.id.rightPart);
			right.setPadding(0, 40, 0, 0);
			
			// A TextView set to marquee scrolls its text only while selected, so selection follows
			// focus.
			mViewHolder.mAppName.setSelected(true);
			
			((ViewGroup) v.getParent()).invalidate();
		} else {

			v.setScaleX(1.0f);
			v.setScaleY(1.0f);
			v.setPadding(0, 0, 0, 0);
			FrameLayout left = (FrameLayout) this.findViewById(R.id.leftPart);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) getResources()
					.getDimension(R.dimen.commodity_cell_icon_width), (int) getResources()
					.getDimension(R.dimen.commodity_cell_icon_height));
			lp.setMargins(left_part_margin, left_part_margin, left_part_margin,
					left_part_margin);
			left.setLayoutParams(lp);
			LinearLayout right = (LinearLayout) this.findViewById(R.id.rightPart);
			right.setPadding(0, right_part_padding, 0, 0);

			mViewHolder.mAppName.setSelected(false);
			((ViewGroup) v.getParent()).invalidate();
		}
	}

	/**
	 * Holds the child views that findViewByID looks up once, so later updates skip repeated
	 * searches.
	 */
	static class ViewHolder {
		TextView mAppName;
		ImageView mIcon;
		Score mScore;
		ProgressBar mProgress;
		TextView mDownloadState;
		LinearLayout mDownloadDoor;
	}

	private ViewHolder mViewHolder = new ViewHolder();

	private void findViewByID() {

		mViewHolder.mAppName = (TextView) findViewById(R.id.name);
		mViewHolder.mIcon = (ImageView) findViewById(R.id.bgImg);
		mViewHolder.mScore = (Score) findViewById(R.id.rating);
		mViewHolder.mDownloadDoor = (LinearLayout) findViewById(R.id.commodity_download_door);
		mViewHolder.mDownloadState = (TextView) findViewById(R.id.commodity_state);
		mViewHolder.mProgress = (ProgressBar) findViewById(R.id.progressBar);
		
		// The progress bar takes its height from the outHeight that BitmapTools.getSize reports
		// for the foreground drawable. Its layout params must be LinearLayout ones or the cast
		// throws.
		BitmapFactory.Options bo = BitmapTools.getSize(mContext, R.drawable.progress_fg);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mViewHolder.mProgress.getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = bo.outHeight;
		mViewHolder.mProgress.setLayoutParams(lp);	
	}

	public void refreshView(CommodityRes com) {

		// A null commodity is stored but leaves the current views unchanged.
		mCommodity = com;
		if (mCommodity != null) {

			setData();
		}
	}

	private void setData() {

		// Any exception stops the update silently, so fields after the failing step keep their old
		// values.
		try {
			mViewHolder.mAppName.setText(mCommodity.mAppName);
			setIconImage();
			// A count of zero or less is written back as 1 in the shared CommodityRes, so the
			// average grade never divides by zero; with a count of 0 the rating becomes the grade
			// itself.
			if (mCommodity.mCount <= 0)
				mCommodity.mCount = 1;
			mViewHolder.mScore.setRating(mCommodity.mGrade / mCommodity.mCount);
			mViewHolder.mScore.setVisibility(View.VISIBLE);
			mViewHolder.mProgress.setProgress(0);
		} catch (Exception e) {

		}
	}

	private void setDownloadState(int state) {
		try {
			// Maps a task state to the status text. Pause and download show their own strings,
			// queue and error share the wait text, and any other state hides the status area.
			switch (state) {
			case TaskState.STATE_PAUSE:
				mViewHolder.mDownloadState.
					setText(mContext.getString(R.string.commodity_cell_pause));
				mViewHolder.mDownloadDoor.setVisibility(View.VISIBLE);
				break;
			case TaskState.STATE_DOWNLOAD:
				mViewHolder.mDownloadState.
					setText(mContext.getString(R.string.commodity_detail_installing));
				mViewHolder.mDownloadDoor.setVisibility(View.VISIBLE);
				break;
			case TaskState.STATE_QUEUE:		
			case TaskState.STATE_ERROR:
				mViewHolder.mDownloadState.
					setText(mContext.getString(R.string.commodity_cell_wait));
				mViewHolder.mDownloadDoor.setVisibility(View.VISIBLE);
				break;
			default:
				mViewHolder.mDownloadDoor.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void checkDownloadState() {
		try {
			IDownloadService ds = Download.getIDownloadService();
			// The commodity's app ID doubles as the download task ID. A null commodity or a
			// non-numeric ID throws, the exception is ignored, and the display stays as it was.
			int taskID = Integer.parseInt(mCommodity.mAppID);
			int status = ds.getTaskState(taskID);
			setDownloadState(status);
		} catch (Exception e) {

		}
	}

	public void setIconImage() {
		try {
			// With an icon URL, only a bitmap already in the cache is shown, and a cache miss
			// leaves the icon untouched; without a URL the bundled default icon is used.
			if (mCommodity.mIconURL != null) {
				if (Cache.isExist(CacheType.COMMODITY, mCommodity.mAppID)) {
					mIconBitmap = Cache.getBitmapFromCache(
							CacheType.COMMODITY, mCommodity.mAppID);
					mViewHolder.mIcon.setImageBitmap(mIconBitmap);
				}
			} else {
				mIconBitmap = BitmapTools.getBitmap(mContext,
						R.drawable.commodity_icon);
				mViewHolder.mIcon.setImageBitmap(mIconBitmap);
			}
		} catch (Exception e) {
		}
	}
	
	public void setIconImage(String ID) {	

			// The cache is checked with the given ID, while a miss requests one download keyed by
			// the commodity's own app ID and icon URL.
			if (Cache.isExist(CacheType.COMMODITY, ID)) {
				mIconBitmap = Cache.getBitmapFromCache(
						CacheType.COMMODITY, ID);
				mViewHolder.mIcon.setImageBitmap(mIconBitmap);
			} else {

				List<CacheItem> CacheList = new ArrayList<CacheItem>();
				CacheItem cache = new CacheItem();
				cache.mType = CacheType.COMMODITY;
				cache.mID = mCommodity.mAppID;
				cache.mURL = mCommodity.mIconURL;
				CacheList.add(cache);
				Cache.start(CacheType.COMMODITY, CacheList, new ICacheCallback() {

					public boolean interrupted() {
						// Never asks the cache loader to stop.
						return false;
					}

					public void png(final CacheType type, final String id) {

						// The bitmap is read and set on the UI thread through the Activity; a null
						// bitmap keeps the current icon.
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
									mIconBitmap = Cache.getBitmapFromCache(type, id);
									if (mIconBitmap != null)
										mViewHolder.mIcon.setImageBitmap(mIconBitmap);
							}
						});
					}
				});
			}
		}

	@Override
	public void notifyDownloadFinish(TaskResult res) {
		// Shows the install text and a full progress bar once the download ends.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (CommodityCell.this) {
					try {
						mViewHolder.mDownloadState
								.setText(mContext.getString(R.string.commodity_cell_install));
						mViewHolder.mProgress.setProgress(100);

					} catch (Exception e) {
				
					}
				}
			}
		});
	}

	@Override
	public void notifyDownloadStart(TaskInfo info) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (CommodityCell.this) {
					try {
						// A new download starts at 0 and makes the status area visible.
						mViewHolder.mProgress.setProgress(0);
						mViewHolder.mDownloadState.setText("0%");
						mViewHolder.mDownloadDoor.setVisibility(View.VISIBLE);
					} catch (Exception e) {

					}
				}
			}
		});
	}

	@Override
	public void notifyError(TaskInfo info, final int errCode, final String errDes) {
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (CommodityCell.this) {
					try {

						// Error codes -100 and -61 hide the status area; any other code shows the
						// same wait text as a queued task.
						if(errCode != -100
								&& errCode != -61){						
							setDownloadState(TaskState.STATE_QUEUE);
						}
						else{
							mViewHolder.mDownloadDoor.setVisibility(View.INVISIBLE);
						}

					} catch (Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void notifyInstallFinish(final String packagename, final int id) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (CommodityCell.this) {
					try {
						// Install and uninstall both just hide the status area.
						mViewHolder.mDownloadDoor.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void notifyUninstallFinish(final String packagename, final int id) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (CommodityCell.this) {
					try {
						mViewHolder.mDownloadDoor.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void notifyTaskOperation(int op, TaskInfo info) {

		// Add and stop both show the wait text, delete hides the status area, and other operations
		// are ignored. The switch itself runs on the calling thread.
		switch (op) {

		case TaskState.TASK_OP_ADD:
		case TaskState.TASK_OP_STOP:
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					synchronized (CommodityCell.this) {
						try {
							setDownloadState(TaskState.STATE_QUEUE);
						} catch (Exception e) {
							
						}
					}
				}
			});
			break;
		case TaskState.TASK_OP_DELETE:
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					synchronized (CommodityCell.this) {
						try {
							mViewHolder.mDownloadDoor.setVisibility(View.INVISIBLE);
							
						} catch (Exception e) {
							
						}
					}
				}
			});
			break;
		default:
			break;
		}

	}

	/**
	 * 刷新进度
	 * */
	public void refreshProgress(float pg) {
		try {
			// Updates only while the cell is shown and, unlike the notify methods, does not post
			// to the UI thread. pg is truncated, so 42.9 shows as 42 and "42%".
			if (this.isShown()) {
				mViewHolder.mProgress.setProgress((int) pg);
				mViewHolder.mDownloadState.setText((int) pg + "%");
			}
		} catch (Exception e) {
			
		}
	}

	public CommodityRes getCommodity() {
		return mCommodity;
	}
	
	public void recycleIcon() {
		try {

			if (mIconBitmap != null) {
				// Frees the bitmap through BitmapTools and clears the field, so a second call does
				// nothing.
				BitmapTools.free(mIconBitmap);
				Log.d("fragment", "clear icon " + mIconBitmap.toString());
				mIconBitmap = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
