/*
 * Base for the single-layout list adapters: it counts and returns the objects of a JSONArray, and
 * hands each reused or newly inflated row view, with its object, to the subclass's bind.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rows of a JSONArray, each drawn from one layout by bind.
 */
abstract class JsonAdapter extends BaseAdapter {
	protected final Context context;
	/**
	 * Not final so subclasses can swap in a new array; a null array counts as zero rows.
	 */
	protected JSONArray jsonArray;
	private final int layout;

	JsonAdapter(Context context, JSONArray jsonArray, int layout) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.layout = layout;
	}

	abstract void bind(View view, JSONObject row);

	@Override
	public int getCount() {
		return jsonArray == null ? 0 : jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject gives null for a position past the end or for an element that is not an
		// object.
		return jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		bind(convertView, jsonArray.optJSONObject(position));
		return convertView;
	}
}
