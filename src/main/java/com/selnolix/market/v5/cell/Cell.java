/*
 * Focusable, clickable grid tile that inflates its content from R.layout.cell, sizes itself from
 * its CellPosition, and opens TypeActivity for its entry id when clicked. Gaining focus enlarges
 * and pads the tile and records it in the static mCurrentFocusCell, which the category pages read
 * when switching pages. D-pad keys move focus among sibling cells through CellFinder, and pressing
 * up from a top cell moves focus to the current navigation button.
 */
package com.selnolix.market.v5.cell;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.app.TypeActivity;
import com.selnolix.market.v5.frame.Framework;

public class Cell extends FrameLayout implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnKeyListener {

	/**
	 * Shared by every cell on every page: set on focus gain and reset to null on focus loss.
	 */
	public static Cell mCurrentFocusCell = null;
	public CellPosition mCellPosition = null;
	protected CellConfig mCellConfig = null;

	protected Context mContext;
	protected FrameLayout mRoot = null;
	protected ImageView mImage = null;
	protected int cell_padding_focus = 0;
	protected float scalex = 0;
	protected float scaley = 0;
	protected String mId = null;

	public Cell(Context context, CellPosition position, CellConfig config) {
		super(context);
		mContext = context;
		this.setFocusable(true);
		this.setClickable(true);
		this.setBackgroundResource(R.drawable.cell_selector);
		mCellPosition = position;

		this.setOnKeyListener(this);
		this.setOnClickListener(this);
		this.setOnFocusChangeListener(this);
		mRoot = (FrameLayout) LayoutInflater.from(mContext).inflate(
				R.layout.cell, null);
		cell_padding_focus = (int) getResources().getDimension(
				R.dimen.cellpadding_focus);
		mCellConfig = config;
		init(position);
	}

	protected void init(CellPosition position) {
		// With a null position the root view is never added, and mImage stays null.
		if (position != null) {
			LayoutParams para = new LayoutParams(position.cell_width,
					position.cell_height);
			this.setLayoutParams(para);
			this.addView(mRoot);
			this.requestLayout();

			mImage = (ImageView) findViewById(R.id.image);

		}
	}

	@Override
	public void onClick(View v) {
		clickMethod();
	}

	protected void clickMethod() {
		Intent i = new Intent(mContext, TypeActivity.class);
		// Starting an activity from a context that is not an Activity requires a new task, which
		// this flag provides.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("entry_id", mId);
		mContext.startActivity(i);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		float w = mCellPosition.cell_width, h = mCellPosition.cell_height;
		float ratio_x = (w + 2 * cell_padding_focus) / w;
		float ratio_y = (h + 2 * cell_padding_focus) / h;
		float scale = 1.05f;
		// The focus padding shrinks the content to w - 2*padding, so this scale restores the
		// content size and adds 5%. For w 200 and padding 10, scalex = 1.05*200/180 ≈ 1.167.
		scalex = scale * w / (w - 2 * cell_padding_focus);
		scaley = scale * h / (h - 2 * cell_padding_focus);

		if (hasFocus) {
			mCurrentFocusCell = this;
			// Brought to the front so the enlarged tile draws over its neighbours; the parent is
			// invalidated so the area around the tile repaints.
			v.bringToFront();

			v.setScaleX(scalex);
			v.setScaleY(scaley);
			v.setPadding(cell_padding_focus, cell_padding_focus,
					cell_padding_focus, cell_padding_focus);
			((ViewGroup) v.getParent()).invalidate();
			v.setPivotX(w / 2);
			v.setPivotY(h / 2);
		} else {
			v.setScaleX(1.0f);
			v.setScaleY(1.0f);
			v.setPadding(0, 0, 0, 0);
			((ViewGroup) v.getParent()).invalidate();
			mCurrentFocusCell = null;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down is handled. Arrow keys are consumed even when no next cell is found, so
		// the system's default focus search never runs for them.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			View focus = null;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				focus = CellFinder.getInstance().findNextClickable(
						(ViewGroup) v.getParent(), v, View.FOCUS_LEFT);
				if (focus != null)
					focus.requestFocus();
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				focus = CellFinder.getInstance().findNextClickable(
						(ViewGroup) v.getParent(), v, View.FOCUS_RIGHT);
				if (focus != null)
					focus.requestFocus();
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				// A top cell hands focus to the current navigation button. If there is none, focus
				// stays null and the key is still consumed, so focus does not move.
				if (mCellConfig != null
						&& mCellConfig.isTopCell(mCellPosition.info)) {
					View bt = Framework.getFramework().getNaviButtonManage()
							.getCurrentButtonFocus();
					if (bt != null) {
						bt.requestFocus();
						return true;
					}
				} else {
					focus = CellFinder.getInstance().findNextClickable(
							(ViewGroup) v.getParent(), v, View.FOCUS_UP);
				}
				if (focus != null)
					focus.requestFocus();
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				focus = CellFinder.getInstance().findNextClickable(
						(ViewGroup) v.getParent(), v, View.FOCUS_DOWN);
				if (focus != null)
					focus.requestFocus();
				return true;
			}
		}
		// Key-up events and non-arrow keys fall through to default handling.
		return false;
	}

	/**
	 * Overloads View.setId(int) rather than overriding it; the string is the entry_id extra sent
	 * to TypeActivity on click.
	 */
	public void setId(String entryId) {
		mId = entryId;
	}
}
