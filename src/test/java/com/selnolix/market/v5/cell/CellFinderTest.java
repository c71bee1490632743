package com.selnolix.market.v5.cell;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CellFinderTest {
	private FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

	/**
	 * A clickable view laid out at the given bounds in the shared parent.
	 */
	private View cell(int l, int t, int r, int b) {
		View v = new View(parent.getContext());
		v.setClickable(true);
		parent.addView(v);
		v.layout(l, t, r, b);
		return v;
	}

	@Test
	public void movesToTheNearestClickableCellThatWay() {
		// a spans two columns of row 0; row 1 holds c, d, e under it and under b.
		View a = cell(0, 0, 210, 100), b = cell(220, 0, 320, 100);
		View c = cell(0, 110, 100, 210), d = cell(110, 110, 210, 210), e = cell(220, 110, 320, 210);
		CellFinder f = CellFinder.getInstance();
		// Worked: d spans 110–210 and a spans 0–210, so up from d reaches a; left from e, d is
		// nearer than c.
		assertSame(b, f.findNextClickable(parent, a, View.FOCUS_RIGHT));
		assertSame(a, f.findNextClickable(parent, d, View.FOCUS_UP));
		assertSame(d, f.findNextClickable(parent, e, View.FOCUS_LEFT));
		assertSame(e, f.findNextClickable(parent, b, View.FOCUS_DOWN));
		// Nothing lies left of c or right of e, so both give null.
		assertNull(f.findNextClickable(parent, c, View.FOCUS_LEFT));
		assertNull(f.findNextClickable(parent, e, View.FOCUS_RIGHT));
		// With e not clickable, down from b goes to the nearest cell below though it shares no column.
		e.setClickable(false);
		assertSame(d, f.findNextClickable(parent, b, View.FOCUS_DOWN));
	}
}
