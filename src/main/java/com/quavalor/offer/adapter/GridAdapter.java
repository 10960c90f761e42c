/*
 * Fills grid cells from a JSON array of companies, each cell showing the picture that
 * ImageLoaderUtil loads from the row's CompanyPreview2 value.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quavalor.base.util.ImageLoaderUtil;
import com.quavalor.offer.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The companies of a job fair, each shown by its picture (CompanyPreview2).
 */
public class GridAdapter extends JsonAdapter {
	public GridAdapter(Context context, JSONArray jsonArray) {
		super(context, jsonArray, R.layout.item_grid_image);
	}

	@Override
	void bind(View view, JSONObject row) {
		ImageLoaderUtil.displayImage(row.optString("CompanyPreview2"), (ImageView) view.findViewById(R.id.iv_image));
	}
}
