/*
 * Base for the two-level JSON lists: each group is an object in jsonArray, and its children are
 * the objects in that group's "child" array. The count and getter calls read straight from the
 * array. getGroupView and getChildView inflate the group or child layout only when no recycled
 * view is offered, then pass the group and child objects to the subclass's bindGroup and
 * bindChild.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Groups of a JSONArray, each with its children in a "child" array (none until it is loaded).
 */
abstract class JsonTreeAdapter extends BaseExpandableListAdapter {
	protected final Context context;
	protected final JSONArray jsonArray;
	private final int groupLayout, childLayout;

	JsonTreeAdapter(Context context, JSONArray jsonArray, int groupLayout, int childLayout) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.groupLayout = groupLayout;
		this.childLayout = childLayout;
	}

	abstract void bindGroup(View view, JSONObject group, boolean isExpanded);

	abstract void bindChild(View view, JSONObject group, JSONObject child);

	@Override
	public int getGroupCount() {
		return jsonArray == null ? 0 : jsonArray.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group without a "child" array, such as a province whose cities are not loaded yet,
		// reports zero children, so expanding it shows nothing.
		JSONArray child = jsonArray.optJSONObject(groupPosition).optJSONArray("child");
		return child == null ? 0 : child.length();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return jsonArray.optJSONObject(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Expects the group to have a "child" array; the list asks only for positions below
		// getChildrenCount.
		return jsonArray.optJSONObject(groupPosition).optJSONArray("child").optJSONObject(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds is false, so ids are not kept across data
		// changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(groupLayout, parent, false);
		}
		bindGroup(convertView, jsonArray.optJSONObject(groupPosition), isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(childLayout, parent, false);
		}
		// The child comes through getChild, so it is the same object that getChild hands the list.
		bindChild(convertView, jsonArray.optJSONObject(groupPosition), (JSONObject) getChild(groupPosition, childPosition));
		return convertView;
	}
}
