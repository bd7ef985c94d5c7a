/*
 * Shows an array of TravelInfoObject entries as rows with the entry's title, the icon hidden, and
 * the entry's tag set on the row for the one shared click listener.
 */
package com.quavoza.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavoza.R;

public class MyArrayAdapterTravelInfo extends ArrayAdapter<TravelInfoObject> {
		int layoutResourceId;    
		Context context;
		TravelInfoObject data[] = null;

		View.OnClickListener onClickListener;

		public MyArrayAdapterTravelInfo(Context context, int layoutResourceId, TravelInfoObject[] data, View.OnClickListener onClickListener) {
			super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.onClickListener = onClickListener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView; context must be an Activity,
		// or the cast throws ClassCastException.
		View row = ((Activity)context).getLayoutInflater().inflate(R.layout.row_bus_station, parent, false);

		TextView txtName = (TextView)row.findViewById(R.id.textview);
		row.findViewById(R.id.icon).setVisibility(View.GONE);

		TravelInfoObject object = data[position];
		txtName.setText(object.title);
		
		row.setTag(object.tag);
		row.setOnClickListener(onClickListener);
		
		
		return row;
		}
}
