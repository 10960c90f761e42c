/*
 * Opens offer_history.db at version 1 and creates the offer_history table when the database is
 * first created. onUpgrade is empty, so raising the version leaves existing tables and rows
 * unchanged.
 */
package com.quavalor.offer.job.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JobHistoryDBHelper extends SQLiteOpenHelper {

	public JobHistoryDBHelper(Context context) {
		super(context, "offer_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE table IF NOT EXISTS offer_history (_id  INTEGER PRIMARY KEY,title varchar(100),key_word varchar(100),citycode varchar(100),"
				+ "city varchar(200),function varchar(500),industry varchar(500),time varchar(200),select_array varchar(1000))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
