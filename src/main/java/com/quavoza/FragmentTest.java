/*
 * Shows the billing-details layout and relays clicks to the host activity: onCreateView keeps the
 * activity as a HomeClickListener, and onClick passes the clicked view's tag, as a string, to it.
 */
package com.quavoza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentTest extends Fragment implements View.OnClickListener {

	public static final String ARG_PLANET_NUMBER = "planet_number";

	private HomeClickListener iHomeClickListener;

	public interface HomeClickListener {
		public void onHomeClick(String tag);
	}

	public FragmentTest() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_buy_billing_details, container, false);
		// The host activity must implement HomeClickListener, as MainActivity does.
		iHomeClickListener = (HomeClickListener) getActivity();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The listener is set only in onCreateView, so this works only after the view is created;
		// a view with no tag throws NullPointerException here.
		iHomeClickListener.onHomeClick(v.getTag().toString());
		return;
	}

}
