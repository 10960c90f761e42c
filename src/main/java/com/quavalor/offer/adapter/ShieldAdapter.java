package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavalor.offer.R;

import org.json.JSONArray;

/**
 * The blocked companies, each with a delete control that hands its position to IDelete.
 */
public class ShieldAdapter extends BaseAdapter {

	public interface IDelete {
		void onDelete(int pos);
	}

	private Context context;
	private IDelete delete;
	private JSONArray jsonArray = new JSONArray();

	public ShieldAdapter(Context context, IDelete delete) {
		this.context = context;
		this.delete = delete;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shield, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_shield_item))
				.setText(jsonArray.optJSONObject(position).optString("CompanyName"));
		convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete.onDelete(position);
			}
		});
		return convertView;
	}
}
