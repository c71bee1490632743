/*
 * Inflates the special layout to reach its WaitView. It checks that showWaitView shows only the
 * first child, a spinner, and that setErrorDescription hides the spinner and shows the given text
 * in the second child.
 */
package com.selnolix.market.v5.wait;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnolix.market.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaitViewTest {

	@Test
	public void anErrorStopsTheSpinnerAndShowsItsText() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		View special = LayoutInflater.from(activity).inflate(R.layout.special, null);
		WaitView wait = (WaitView) special.findViewById(R.id.special_wait);
		// Children are taken by index, so the test relies on the layout order: spinner first, text
		// second.
		View spinner = wait.getChildAt(0);
		TextView text = (TextView) wait.getChildAt(1);
		wait.showWaitView();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(View.GONE, text.getVisibility());
		wait.setErrorDescription("no network");
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals("no network", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
	}
}
