/*
 * Backs an expandable list from two arrays: mGroups holds the group titles and mChildren[g] holds
 * the child texts of group g, so both must have one row per group. Every row, group or child, is a
 * new 64 px high TextView made by getTextView, with children indented further than groups.
 */
package com.drataza.smslibrary;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * Groups and their children as plain text rows. A child view is a TextView showing the child
 * text, which the screens read as the category.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private String[] mGroups;
	private String[][] mChildren;

	public MyExpandableListAdapter(Context context, String[] groups, String[][] children) {
		mContext = context;
		mGroups = groups;
		mChildren = children;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return mChildren[groupPosition][childPosition];
	}

	/**
	 * Child ids restart at 0 in each group, so they are only unique within one group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return mChildren[groupPosition].length;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// convertView is not reused, so a fresh view is built on every call. Children get 72 px of
		// left padding against 48 px for groups, so they sit 24 px further in.
		TextView textView = getTextView(72);
		textView.setText(mChildren[groupPosition][childPosition]);
		return textView;
	}

	public Object getGroup(int groupPosition) {
		return mGroups[groupPosition];
	}

	public int getGroupCount() {
		return mGroups.length;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		TextView textView = getTextView(48);
		textView.setText(mGroups[groupPosition]);
		return textView;
	}

	private TextView getTextView(int paddingLeft) {
		// FILL_PARENT width and a fixed 64 px height. setPadding also works in pixels, so neither
		// the height nor the indents scale with screen density.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 64);
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(paddingLeft, 0, 0, 0);
		return textView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return true;
	}
}
