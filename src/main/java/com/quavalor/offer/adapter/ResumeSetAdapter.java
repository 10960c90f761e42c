package com.quavalor.offer.adapter;

import android.content.Context;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * The resume's visibility options {CodeID, CodeValue}, the chosen one marked.
 */
public class ResumeSetAdapter extends OptionAdapter {
	public ResumeSetAdapter(Context context, JSONArray jsonArray, String selectCodeId) {
		// Its own map, using the single key 0, holds the chosen CodeID.
		super(context, jsonArray, new HashMap<Integer, String>(), 0);
		setSelectCodeId(selectCodeId);
	}

	/**
	 * Call notifyDataSetChanged afterwards to redraw the marks.
	 */
	public void setSelectCodeId(String selectCodeId) {
		map.put(type, selectCodeId);
	}
}
