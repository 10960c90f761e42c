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

	public MaterialMailAutoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThreshold(1);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String name = text.toString().split("@", -1)[0];
		String[] mails = new String[DOMAINS.length];
		for (int i = 0; i < DOMAINS.length; i++) {
			mails[i] = name + "@" + DOMAINS[i];
		}
		setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_drop_mail, mails));
		super.performFiltering(text, keyCode);
	}
}
