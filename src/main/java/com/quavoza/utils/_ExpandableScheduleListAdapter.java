/*
 * Builds the rows of an expandable departure list: one ScheduleItemView per departure and one
 * two-line row per price option. Price options are looked up by the departure's id. Each
 * departure's view is built once and cached by position, because its enabled state also decides
 * whether its options can be picked. All rows are judged against one time value, taken when the
 * adapter is built.
 */
package com.quavoza.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * FragmentResults' departures as groups, each shown by a ScheduleItemView, with its price options
 * (children keyed by the departure id) as the rows a user picks. A tap on a departure expands it;
 * a tap on a price option reaches FragmentResults' child click listener, unless ScheduleItemView
 * has disabled the departure (sold out, too few seats or already left).
 */
public class _ExpandableScheduleListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<GsonSuperClass> mDepartures;
	/**
	 * Keyed by departure id; a departure with no entry has no options.
	 */
	private HashMap<Integer, PriceOptionGson[]> mPriceOptions;
	private ExpandableListView mListView;
	/**
	 * One slot per departure, sized at construction, so the departure list must keep its size
	 * while this adapter is in use.
	 */
	private ScheduleItemView[] mGroupViews;
	/**
	 * Taken once per adapter and handed to every ScheduleItemView, so all departures are compared
	 * against the same instant.
	 */
	private long mNycMillis = new AppUtils().setNycDateTime();
	private AppUtils au = new AppUtils();

	public _ExpandableScheduleListAdapter(Context context, List<GsonSuperClass> departures, HashMap<Integer, PriceOptionGson[]> priceOptions, ExpandableListView listView) {
		mContext = context;
		mDepartures = departures;
		mPriceOptions = priceOptions;
		mListView = listView;
		mGroupViews = new ScheduleItemView[departures.size()];
	}

	@Override
	public int getGroupCount() {
		return mDepartures.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		PriceOptionGson[] options = mPriceOptions.get(mDepartures.get(groupPosition).id);
		// A missing entry counts as zero options.
		return options == null ? 0 : options.length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDepartures.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mPriceOptions.get(mDepartures.get(groupPosition).id)[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is ignored: each position keeps its own ScheduleItemView, so a row's state
		// survives scrolling and isChildSelectable can read it.
		if (mGroupViews[groupPosition] == null) {
			// The leg only matters to ScheduleItemView's own click, which is taken off so that a
			// tap expands the departure instead.
			ScheduleItemView row = new ScheduleItemView(mContext, mDepartures.get(groupPosition), false, mNycMillis);
			row.setOnClickListener(null);
			row.setClickable(false);
			mGroupViews[groupPosition] = row;
		}
		return mGroupViews[groupPosition];
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		PriceOptionGson option = (PriceOptionGson) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(option.title + "  $" + au.formatPrice(option.price));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(option.description);
		// Example: for a departure whose ScheduleItemView is disabled, both lines are drawn
		// disabled and the row can't be selected.
		boolean selectable = isChildSelectable(groupPosition, childPosition);
		convertView.findViewById(android.R.id.text1).setEnabled(selectable);
		convertView.findViewById(android.R.id.text2).setEnabled(selectable);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Builds the group view if it doesn't exist yet, then reads its enabled state; the null
		// views are never used, because that path creates the row directly.
		return getGroupView(groupPosition, false, null, null).isEnabled();
	}
}
