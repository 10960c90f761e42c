package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavalor.offer.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Code items {CodeID, CodeValue} of a popup list; the one whose CodeID the map holds for this
 * list's type is marked.
 */
public class OptionAdapter extends JsonAdapter {
	/**
	 * The map is the caller's and is keyed by list type, so one map can hold the choices of
	 * several lists.
	 */
	final HashMap<Integer, String> map;
	final int type;

	public OptionAdapter(Context context, JSONArray jsonArray, HashMap<Integer, String> map, int type) {
		super(context, jsonArray, R.layout.item_option);
		this.map = map;
		this.type = type;
	}

	@Override
	void bind(View view, JSONObject row) {
		// With no entry for this type the lookup is null, and no row is marked.
		boolean selected = row.optString("CodeID").equals(map.get(type));
		TextView tv = (TextView) view.findViewById(R.id.tv_option);
		tv.setText(row.optString("CodeValue"));
		tv.setTextColor(context.getResources().getColor(selected ? R.color.color_green : R.color.black));
		view.findViewById(R.id.iv_select).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}
}
