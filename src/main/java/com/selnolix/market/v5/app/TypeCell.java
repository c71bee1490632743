/*
 * Draws one category tile: a poster image and a white name label, placed from dimension resources
 * inside the cell's root view and backed by a CategoryRes item. Construction builds both child
 * views and then loads the icon, taking it from the cache when present or else queuing a download
 * whose callback swaps the image in on the UI thread. Gaining focus shrinks and shifts the icon
 * and label by the ratio of the padded cell size to the full size, and losing focus restores them.
 * A click opens AppsActivity with the item's id and name.
 */
package com.selnolix.market.v5.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.market.data.ICacheCallback;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.cell.CellConfig;
import com.selnolix.market.v5.cell.CellPosition;
import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.category.CategoryRes;

import java.util.ArrayList;
import java.util.List;

public class TypeCell extends BasicCell {

	// view
	ImageView mIcon = null;
	TextView mTitle = null;
	private boolean mSetIconflag = false;
	private CategoryRes mRes;

	/**
	 * context must be an Activity, because the cast for setBackgroundImage happens outside that
	 * method's try; mRes is set before initChild because the label reads its name.
	 */
	public TypeCell(Context context, CellPosition p, OnKeyDirectionListener listener, BasicCellLayout parent,
			CellConfig config, CategoryRes res) {
		super(context, p, listener, parent, config);
		this.mRes = res;
		initChild();
		setBackgroundImage((Activity) context);
	}

	private void initChild() {
		mIcon = new ImageView(mContext);
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
				(int) mContext.getResources().getDimension(R.dimen.typecellicon_width),
				(int) mContext.getResources().getDimension(R.dimen.typecellicon_height));
		mIcon.setLayoutParams(l);
		mIcon.setX(mContext.getResources().getDimension(R.dimen.typecellicon_margin_left));
		mIcon.setY(mContext.getResources().getDimension(R.dimen.typecellicon_margin_top));
		// Shown until setBackgroundImage replaces it.
		mIcon.setImageResource(R.drawable.default_poster);
		mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		mRoot.addView(mIcon);

		mTitle = new TextView(mContext);
		FrameLayout.LayoutParams l1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mTitle.setLayoutParams(l1);
		if (null != mRes)
			mTitle.setText(mRes.getName());
		mTitle.setTextSize(mContext.getResources().getDimension(R.dimen.typecelltitle_size));
		mTitle.setX(mContext.getResources().getDimension(R.dimen.typecelltitle_margin_left));
		mTitle.setY(mContext.getResources().getDimension(R.dimen.typecelltitle_margin_top));
		mTitle.setTextColor(Color.WHITE);
		mRoot.addView(mTitle);
	}

	@Override
	public void onFocusChange(View v, boolean flag) {
		super.onFocusChange(v, flag);
		if (flag) {
			// 放大图标和文本
			float root_scalex = (mCellPosition.cell_width - cell_padding_focus * 2) * scalex / mCellPosition.cell_width;
			float root_scaley = (mCellPosition.cell_height - cell_padding_focus * 2) * scaley / mCellPosition.cell_height;
			mIcon.setScaleX(root_scalex / scalex);
			mTitle.setScaleX(root_scalex / scalex);
			mIcon.setScaleY(root_scalex / scaley);
			mTitle.setScaleY(root_scalex / scaley);
			// Offsets are scaled by the same ratio and shifted by the focus padding, so the
			// children move along with their shrunk size.
			mIcon.setX(mContext.getResources().getDimension(R.dimen.typecellicon_margin_left) * root_scalex);
			mIcon.setY(mContext.getResources().getDimension(R.dimen.typecellicon_margin_top) * root_scalex
					- cell_padding_focus);
			mTitle.setX(mContext.getResources().getDimension(R.dimen.typecelltitle_margin_left) - cell_padding_focus);
			mTitle.setY(mContext.getResources().getDimension(R.dimen.typecelltitle_margin_top) * root_scalex
					- cell_padding_focus);

		} else {
			// 恢复形态
			mIcon.setScaleX(1.0f);
			mTitle.setScaleX(1.0f);
			mIcon.setScaleY(1.0f);
			mTitle.setScaleY(1.0f);
			mIcon.setX(mContext.getResources().getDimension(R.dimen.typecellicon_margin_left));
			mIcon.setY(mContext.getResources().getDimension(R.dimen.typecellicon_margin_top));
			mTitle.setX(mContext.getResources().getDimension(R.dimen.typecelltitle_margin_left));
			mTitle.setY(mContext.getResources().getDimension(R.dimen.typecelltitle_margin_top));
		}
		// Redraws the cell with the new child scales and positions.
		invalidate();
	}

	@Override
	public void onClick(View v) {
		startAppsActivity();
	}

	private void startAppsActivity() {
		Intent i = new Intent(mContext, AppsActivity.class);
		// Extras are added only for a non-null item, so AppsActivity can receive neither type_id
		// nor type_title.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 传递type的id和title
		if (mRes != null) {
			i.putExtra("type_id", mRes.getID());
			i.putExtra("type_title", mRes.getName());
		}
		mContext.startActivity(i);
	}

	public void setBackgroundImage(final Activity activity) {
		try {
			// A null mRes throws here and the catch swallows it, leaving the default poster.
			if (mRes.getIconURL() != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A cached icon is shown at once; otherwise a one-item download is queued,
						// and its png callback posts back to the UI thread before touching the
						// image view.
						if (Cache.isExist(CacheType.CATEGORY, mRes.getID())) {
							mIcon.setImageBitmap(Cache.getBitmapFromCache(CacheType.CATEGORY, mRes.getID()));
							mSetIconflag = true;
						} else {
							List<CacheItem> list = new ArrayList<CacheItem>();
							CacheItem item = new CacheItem();
							item.mType = CacheType.CATEGORY;
							item.mID = mRes.getID();
							item.mURL = mRes.getIconURL();
							list.add(item);
							Cache.start(CacheType.CATEGORY, list, new ICacheCallback() {
								@Override
								public void png(final CacheType type, final String id) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											mIcon.setImageBitmap(Cache.getBitmapFromCache(type, id));
											mSetIconflag = true;
										}
									});
								}

								@Override
								public boolean interrupted() {
									return false;
								}
							});
						}
					}
				});
			} else {
				// Without an icon URL a bundled image is shown, and mSetIconflag stays false to
				// mark that no downloaded icon is in place.
				mIcon.setImageBitmap(BitmapTools.getBitmap(mContext, R.drawable.commodity_icon));
				mSetIconflag = false;
				requestLayout();
			}

		} catch (Exception e) {

		}
	}

}
