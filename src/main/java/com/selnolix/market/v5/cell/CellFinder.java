package com.selnolix.market.v5.cell;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the cell a D-pad move goes to among the cells of one layout, by their laid-out bounds.
 */
public class CellFinder {
	private static CellFinder mInstance = new CellFinder();

	public static CellFinder getInstance() {
		return mInstance;
	}

	/**
	 * The clickable, shown child of parent next to current in direction (View.FOCUS_LEFT,
	 * FOCUS_RIGHT, FOCUS_UP or FOCUS_DOWN), or null when none lies wholly that way. A child that
	 * shares rows (or columns) with current beats one that does not; then the smaller gap wins,
	 * then the nearer centre across the move, then the earlier child.
	 */
	public View findNextClickable(ViewGroup parent, View current, int direction) {
		View best = null;
		long bestScore = Long.MAX_VALUE;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v == current || !v.isClickable() || v.getVisibility() != View.VISIBLE)
				continue;
			int gap, overlap, offset;
			switch (direction) {
			case View.FOCUS_LEFT:
				gap = current.getLeft() - v.getRight();
				break;
			case View.FOCUS_RIGHT:
				gap = v.getLeft() - current.getRight();
				break;
			case View.FOCUS_UP:
				gap = current.getTop() - v.getBottom();
				break;
			case View.FOCUS_DOWN:
				gap = v.getTop() - current.getBottom();
				break;
			default:
				// An unknown direction returns null as soon as any candidate is checked.
				return null;
			}
			// A negative gap means the child is not wholly on that side of current, for example
			// because it overlaps current.
			if (gap < 0)
				continue;
			if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
				overlap = Math.min(v.getBottom(), current.getBottom()) - Math.max(v.getTop(), current.getTop());
				offset = Math.abs((v.getTop() + v.getBottom()) - (current.getTop() + current.getBottom())) / 2;
			} else {
				overlap = Math.min(v.getRight(), current.getRight()) - Math.max(v.getLeft(), current.getLeft());
				offset = Math.abs((v.getLeft() + v.getRight()) - (current.getLeft() + current.getRight())) / 2;
			}
			// Bit 62 holds the no-overlap flag, the bits from 31 up hold the gap, and the low bits
			// hold the offset, so one comparison ranks in that order. For example, an overlapping
			// cell 500 px away beats a non-overlapping one 0 px away. On a tie the strict < keeps
			// the earlier child.
			long score = ((overlap > 0 ? 0L : 1L) << 62) + ((long) gap << 31) + offset;
			if (score < bestScore) {
				bestScore = score;
				best = v;
			}
		}
		return best;
	}
}
