/*
 * Rebuilds the suggestion list on every filter pass: the text before the first @ is joined to each
 * entry of DOMAINS, and the adapter's own filter then narrows that list against the full input.
 */
package com.sky.widget.material.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.quavalor.offer.R;

/**
 * A mail field that offers the common mail domains after the name typed so far.
 */
public class MaterialMailAutoEditText extends AutoCompleteTextView {
	private static final String[] DOMAINS = { "qq.com", "163.com", "126.com", "sina.com", "sohu.com", "gmail.com",
			"hotmail.com", "yahoo.com" };
	private final ArrayAdapter<String> mails;

	public MaterialMailAutoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThreshold(1);
		mails = new ArrayAdapter<String>(context, R.layout.item_drop_mail);
		setAdapter(mails);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String name = text.toString().split("@", -1)[0];
		// Cleared first so only addresses built from the current name remain.
		mails.clear();
		for (String domain : DOMAINS) {
			mails.add(name + "@" + domain);
		}
		super.performFiltering(text, keyCode);
	}
}
