package com.selnolix.market.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.market.v5.wait.WaitView;

/**
 * Shown in the frame's container while the market starts up; the first switch to a page hides it.
 */
public class WaitFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each call builds a new WaitView with no attribute set, so a recreated fragment starts in
		// the waiting state again.
		WaitView wait = new WaitView(getActivity(), null);
		wait.showWaitView();
		wait.setDescription(getString(R.string.main_loading));
		return wait;
	}
}
