/*
 * Feeds an ExpandableListView from a list of ExpandListGroup objects, each carrying its
 * ExpandListChild rows. Counts and items are read from that list on every call. Group and child
 * views are inflated once and then reused with only their label text reset, and positions serve as
 * ids.
 */
package com.dalbebex.tej;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ExpandListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * This is the caller's own list, not a copy, so later edits to it show up the next time the
	 * view queries the adapter.
	 */
	private ArrayList<ExpandListGroup> groups;

	public ExpandListAdapter(Context context, ArrayList<ExpandListGroup> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws NullPointerException if the group's items were never set, since ExpandListGroup
		// leaves them null.
		return groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child position is used, so child 2 of group 0 and child 2 of group 5 both get
		// id 2.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.expandlist_group_item, parent, false);
		}
		TextView tv = (TextView) view.findViewById(R.id.tvGroup);
		tv.setText(((ExpandListGroup) getGroup(groupPosition)).getName());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
			ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.expandlist_child_item, parent, false);
		}
		TextView tv = (TextView) view.findViewById(R.id.tvChild);
		tv.setText(((ExpandListChild) getChild(groupPosition, childPosition)).getName());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
