/*
 * Adapts a list of header strings, plus a map from each header to its lines, for an
 * ExpandableListView. Counts and items are looked up by position through the header text. Both
 * kinds of row use a one-line platform layout whose text1 is filled by row.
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
 * FAQ questions as groups, each with its answers (children keyed by the question text).
 */
public class _ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> mHeaders;
	/**
	 * Every header must have an entry here, because the lists are read from this map directly by
	 * header text.
	 */
	private HashMap<String, List<String>> mChildren;
	private ExpandableListView mListView;

	public _ExpandableListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children, ExpandableListView listView) {
		mContext = context;
		mHeaders = headers;
		mChildren = children;
		mListView = listView;
	}

	@Override
	public int getGroupCount() {
		return mHeaders.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildren.get(mHeaders.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mHeaders.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(mHeaders.get(groupPosition)).get(childPosition);
	}

	/**
	 * Ids are positions, and hasStableIds is false to match, because a position changes whenever
	 * the lists change.
	 */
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
		return row(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
	}

	/**
	 * A view is inflated only when none is recycled. A reused view already has text1, so only its
	 * text is replaced.
	 */
	private View row(int layout, String text, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}

	/**
	 * The answer lines are display-only, so taps on them are not reported as child clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
