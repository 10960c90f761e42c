package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavalor.offer.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rows of OfferDateFragment's pickers: code items by CodeValue, resumes (flag 1) by ResumeName.
 */
public class DateAdapter extends JsonAdapter {
	/**
	 * 1 shows ResumeName, and any other value shows CodeValue.
	 */
	private final int flag;

	public DateAdapter(Context context, JSONArray jsonArray, int flag) {
		super(context, jsonArray, R.layout.item_date);
		this.flag = flag;
	}

	@Override
	void bind(View view, JSONObject row) {
		((TextView) view.findViewById(R.id.tv_date)).setText(row.optString(flag == 1 ? "ResumeName" : "CodeValue"));
	}
}
