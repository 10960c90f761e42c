/*
 * Shows a two-level province and city list: JsonTreeAdapter supplies the groups and their "child"
 * arrays, and these bind methods only set each row's CodeValue text.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavalor.offer.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provinces {CodeID, CodeValue} with their cities in "child", each shown by its CodeValue.
 */
public class CityExplandableAdapter extends JsonTreeAdapter {
	public CityExplandableAdapter(Context context, JSONArray jsonArray) {
		super(context, jsonArray, R.layout.item_city, R.layout.item_selected_child);
	}

	/**
	 * isExpanded is ignored, so a province row looks the same whether open or closed.
	 */
	@Override
	void bindGroup(View view, JSONObject group, boolean isExpanded) {
		((TextView) view.findViewById(R.id.tv_city)).setText(group.optString("CodeValue"));
	}

	@Override
	void bindChild(View view, JSONObject group, JSONObject child) {
		((TextView) view.findViewById(R.id.tv_selected_child)).setText(child.optString("CodeValue"));
	}
}
