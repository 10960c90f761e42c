/*
 * Lists blocked companies by CompanyName and gives each row's delete control a listener that
 * reports the row position to the IDelete passed in; the adapter removes nothing itself.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.offer.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The blocked companies, each with a delete control that hands its position to IDelete.
 */
public class ShieldAdapter extends JsonAdapter {

	public interface IDelete {
		void onDelete(int pos);
	}

	private IDelete delete;

	public ShieldAdapter(Context context, IDelete delete) {
		// Starts with an empty array, so no rows show until setJsonArray is called.
		super(context, new JSONArray(), R.layout.item_shield);
		this.delete = delete;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	@Override
	void bind(View view, JSONObject row) {
		((TextView) view.findViewById(R.id.tv_shield_item)).setText(row.optString("CompanyName"));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The listener is set again on every getView, so a recycled row reports its current
		// position, not the one it was first made for.
		view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete.onDelete(position);
			}
		});
		return view;
	}
}
