/*
 * Lists stored job searches by their title; it starts with no array, so it shows no rows until
 * setJsonArray supplies one.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavalor.offer.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stored job searches, each shown by its title.
 */
public class HistoryAdapter extends JsonAdapter {
	public HistoryAdapter(Context context) {
		super(context, null, R.layout.item_history);
	}

	/**
	 * Only swaps the array; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	@Override
	void bind(View view, JSONObject row) {
		((TextView) view.findViewById(R.id.tv_history)).setText(row.optString("title"));
	}
}
