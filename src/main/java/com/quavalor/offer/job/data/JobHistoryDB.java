/*
 * Saves job-filter searches as rows of the offer_history table and reads them back as JSON. Each
 * method opens the database through JobHistoryDBHelper, runs one statement or query, and closes
 * the database before returning. No connection is kept between calls.
 */
package com.quavalor.offer.job.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位筛选历史
 */
public class JobHistoryDB {
	private JobHistoryDBHelper helper;

	public JobHistoryDB(Context context) {
		helper = new JobHistoryDBHelper(context);
	}

	public void addJobHistory(String title,String keyword, String city, String citycode, String function, String industry,
			String time,String selectArray) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Passing null for the INTEGER PRIMARY KEY `_id` lets SQLite assign the id, normally one
		// above the current largest.
		db.execSQL(
				"insert into offer_history(_id,title,key_word,city,citycode,function,industry,time,select_array) values(?,?,?,?,?,?,?,?,?)",
				new Object[] { null,title,keyword, city, citycode, function, industry, time,selectArray });
		db.close();
	}

	public JSONArray getJobHistory() {
		SQLiteDatabase db = helper.getWritableDatabase();
		JSONArray list = new JSONArray();
		// Ordering by `_id` descending lists the most recently added entries first, because ids
		// grow with each insert.
		Cursor c = db.rawQuery("select * from offer_history order by _id desc",
				null);
		while (c.moveToNext()) {
			try {
				JSONObject json = new JSONObject();
				// Column names are mapped to JSON keys: key_word becomes keyWord and citycode
				// becomes cityCode, while select_array keeps its name.
				json.put("title", c.getString(c.getColumnIndex("title")));
				json.put("keyWord", c.getString(c.getColumnIndex("key_word")));
				json.put("city", c.getString(c.getColumnIndex("city")));
				json.put("cityCode", c.getString(c.getColumnIndex("citycode")));
				json.put("function", c.getString(c.getColumnIndex("function")));
				json.put("industry", c.getString(c.getColumnIndex("industry")));
				json.put("time", c.getString(c.getColumnIndex("time")));
				json.put("select_array", c.getString(c.getColumnIndex("select_array")));
				list.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		c.close();
		db.close();
		return list;
	}
	public void delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row but keeps the table, so later inserts still work.
		db.execSQL("delete from offer_history");
		db.close();
	}
}
