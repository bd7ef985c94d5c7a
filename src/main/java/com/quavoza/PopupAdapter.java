/*
 * Supplies the Google Maps info window for markers. It inflates one view in the constructor and
 * reuses it for every marker. Both adapter callbacks refill that view through render, setting the
 * marker's title and snippet and hiding the icon. Because getInfoWindow returns a non-null view,
 * Maps uses it as the whole window.
 */
package com.quavoza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class PopupAdapter implements GoogleMap.InfoWindowAdapter {



	private View popup = null;
	Activity context;

	PopupAdapter(Activity context, LayoutInflater inflater) {
		this.context = context;

		if (popup == null) {
			popup = inflater.inflate(R.layout._info_window, null);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoContents(Marker marker) {
		render(marker, popup);
		return popup;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		render(marker, popup);
		return popup;
	}

	private void render(Marker marker, View view) {
		// The snippet must be non-null. split always returns at least one element, so index 0
		// exists even when the snippet has no '#'.
		String[] splitSnippet = marker.getSnippet().split("#");
		Slog.d(marker.getSnippet());
		String id = splitSnippet[0];
		int visibilitySpecifier = View.GONE;

		View icon = view.findViewById(R.id.icon);
		icon.setVisibility(visibilitySpecifier);

		TextView title = (TextView) popup.findViewById(R.id.title);
		title.setText(marker.getTitle());
		TextView snippit = (TextView) popup.findViewById(R.id.snippet);
		snippit.setText(marker.getSnippet());
	}
}
