package com.quavalor.offer.service;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store: on a change it puts the code of the newest received message into the field
 * it was given.
 */
public class SmsContentUtil extends ContentObserver {
	/**
	 * A code is the first run of 4 to 8 digits in the body. For example, "code 123456, valid 5
	 * min" gives 123456; a run of 10 digits gives its first 8.
	 */
	private static final Pattern CODE = Pattern.compile("\\d{4,8}");
	private final Activity activity;
	private final EditText editText;

	public SmsContentUtil(Activity activity, Handler handler, EditText editText) {
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Only the newest message is read, because rows are sorted by date descending. Column 0 is
		// "body".
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		// A null cursor leaves the field unchanged.
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			Matcher m = CODE.matcher(cursor.getString(0));
			if (m.find()) {
				editText.setText(m.group());
			}
		}
		cursor.close();
	}
}
