package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavalor.offer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The job filter's groups {groupname, groupcode} with their code items in "child". The map holds,
 * by groupcode, the chosen item as a JSON string {code, value}: the group shows its value (else its
 * "select", "不限") and the chosen child is marked.
 */
public class FilterExplandableAdapter extends JsonTreeAdapter {
	private final HashMap<String, String> map;

	public FilterExplandableAdapter(Context context, JSONArray jsonArray, HashMap<String, String> map) {
		super(context, jsonArray, R.layout.item_filter_group, R.layout.item_filter_child);
		this.map = map;
	}

	/**
	 * Gives an empty object when nothing is stored or the string is not valid JSON. Both then read
	 * as no choice.
	 */
	private JSONObject selected(JSONObject group) {
		String s = map.get(group.optString("groupcode"));
		try {
			return s == null ? new JSONObject() : new JSONObject(s);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	@Override
	void bindGroup(View view, JSONObject group, boolean isExpanded) {
		((TextView) view.findViewById(R.id.tvName_label)).setText(group.optString("groupname"));
		((TextView) view.findViewById(R.id.tv_select)).setText(selected(group).optString("value", group.optString("select")));
		// The arrow turns 90 degrees while expanded.
		view.findViewById(R.id.iv_arrow).setRotation(isExpanded ? 90 : 0);
	}

	@Override
	void bindChild(View view, JSONObject group, JSONObject child) {
		// With no choice the code is null, and no CodeID equals null, so no child is marked.
		boolean on = child.optString("CodeID").equals(selected(group).optString("code", null));
		((TextView) view.findViewById(R.id.tv_filter_item)).setText(child.optString("CodeValue"));
		view.findViewById(R.id.iv_select).setVisibility(on ? View.VISIBLE : View.INVISIBLE);
	}
}
